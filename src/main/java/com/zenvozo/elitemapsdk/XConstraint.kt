package com.zenvozo.elitemapsdk

/**
 * Where a control stands across the map view, and how far in from that edge.
 *
 * @property sourceInset the inset the control was given; [inset] may move it, such as above a
 * sliding panel
 */
class XConstraint(val position: XPosition, val sourceInset: Int = 0) {

    enum class XPosition { left, middle, right }

    /**
     * Starts at sourceInset; setting it back to sourceInset undoes any shift.
     */
    var inset: Int = sourceInset
}
