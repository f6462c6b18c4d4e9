/*
 * Part of the stand-in for the modified slidinguppanel library (see SlidingUpPanelLayout.java): the
 * app imports smoothSlideTo as a top-level function of the library's package; it hands the call on
 * to the layout's own smoothSlideTo.
 */
package com.sothree.slidinguppanel

fun SlidingUpPanelLayout.smoothSlideTo(slideOffset: Float, velocity: Int): Boolean =
    this.smoothSlideTo(slideOffset, velocity)
