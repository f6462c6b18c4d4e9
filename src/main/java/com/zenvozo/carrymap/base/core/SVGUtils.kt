package com.zenvozo.carrymap.base.core

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.zenvozo.ade.core.ADE

object SVGUtils {

    /**
     * Draws the drawable resource (vector or bitmap) into a bitmap of its own size; a drawable
     * without a size is drawn at 48 dp.
     */
    @JvmStatic
    fun getBitmap(drawableRes: Int): Bitmap {
        val context = ADE.getContext()
        // A resource without a drawable throws here instead of returning an empty bitmap.
        val drawable = ContextCompat.getDrawable(context, drawableRes)
            ?: throw IllegalArgumentException("no drawable $drawableRes")
        // Color and shape drawables report an intrinsic size of -1. For example, a density of 2.0
        // gives them 96 px.
        val fallback = (48 * context.resources.displayMetrics.density).toInt()
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else fallback
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else fallback
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }
}
