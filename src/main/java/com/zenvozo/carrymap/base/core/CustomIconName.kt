/*
 * Wraps any raw resource id as an icon name and renders it through image layers built from style,
 * size, colors and an optional angle.
 */
package com.zenvozo.carrymap.base.core

import android.graphics.drawable.Drawable

class CustomIconName(override val rawId: Int) : IconName {

    /**
     * Starts false for custom icons but stays writable.
     */
    override var shouldBeAdjustForMapButton: Boolean = false

    fun toImage(
        style: IconStyle,
        size: IconSize,
        colors: BrendData.Style.Colors,
        angle: Double? = null,
    ): Drawable {
        // The layers are turned into a drawable whose pixel size is taken from the given IconSize.
        return createImageLayer(
            iconName = this,
            style = style,
            size = size,
            colors = colors,
            angle = angle,
        ).toDrawable(size.px)
    }
}
