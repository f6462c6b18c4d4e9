package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.view

import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Background of the geometry info callout; a subclass draws its shape with its own paints, which
 * carry the colours and alpha it was made with.
 */
abstract class CalloutDrawable : Drawable() {

    /** The paints keep the alpha they were made with. */
    override fun setAlpha(alpha: Int) {}

    /**
     * Colour filters are ignored as well; each paint keeps its own colours.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * Reported as translucent whatever the paints hold.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
