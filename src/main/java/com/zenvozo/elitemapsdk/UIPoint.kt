package com.zenvozo.elitemapsdk

/**
 * A point in pixels of the map view.
 */
data class UIPoint(val x: Int, val y: Int)
