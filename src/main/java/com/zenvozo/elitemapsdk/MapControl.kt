package com.zenvozo.elitemapsdk

/**
 * A control that shows a view of its own over the map, such as a button.
 */
abstract class MapControl(xPosition: XConstraint.XPosition, yPosition: YConstraint.YPosition) :
    ConstrainedControl(xPosition, yPosition)
