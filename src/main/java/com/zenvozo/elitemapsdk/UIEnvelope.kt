package com.zenvozo.elitemapsdk

/**
 * A rectangle in pixels of the map view, from its top left to its bottom right corner.
 */
data class UIEnvelope(val topLeft: UIPoint, val bottomRight: UIPoint) {
    /**
     * Negative when the corners are swapped; e.g. from x 10 to x 30 is 20 wide.
     */
    val width: Int
        get() = bottomRight.x - topLeft.x

    val height: Int
        get() = bottomRight.y - topLeft.y
}
