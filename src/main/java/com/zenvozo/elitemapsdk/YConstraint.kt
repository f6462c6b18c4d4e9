package com.zenvozo.elitemapsdk

/**
 * Where a control stands along the height of the map view, and how far in from that edge.
 *
 * @property sourceInset the inset the control was given; [inset] may move it, such as above a
 * sliding panel
 */
class YConstraint(val position: YPosition, val sourceInset: Int = 0) {

    enum class YPosition { top, middle, bottom }

    /**
     * Starts at sourceInset; setting it back to sourceInset undoes any shift.
     */
    var inset: Int = sourceInset
}
