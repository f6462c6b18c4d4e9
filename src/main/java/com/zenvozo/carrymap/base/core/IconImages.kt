package com.zenvozo.carrymap.base.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.controls.DEImageSource
import com.zenvozo.carrymap.sdk.SDK

/**
 * An icon as layers drawn back to front: each an SVG raw resource with its tint (null keeps the
 * SVG's own colours).
 */
class ImageLayer(val layers: List<Part>) {

    /**
     * Only the ratio of mm to the largest part's mm affects the drawn size.
     */
    class Part(val rawId: Int, val mm: Double, val color: Int?, val angle: Double? = null)

    /**
     * Draws every layer centred into a square of px pixels. A layer the engine can't render is
     * drawn as a plain disc in its tint, so the icon still shows.
     */
    fun toDrawable(px: Int): Drawable {
        /**
         * Bitmap.createBitmap throws for zero or negative sizes, so px is raised to at least 1.
         */
        val size = if (px > 0) px else 1
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        /**
         * With no layers, the bitmap stays blank.
         */
        val full = layers.maxOfOrNull { it.mm } ?: 1.0
        for (part in layers) {
            // For example, size 96 with parts of 10 mm and 6 mm gives 96 px and 57 px. The offset
            // for 57 px is 19.5, which toInt truncates to 19.
            val partPx = (size * part.mm / full).toInt().coerceAtLeast(1)
            val offset = (size - partPx) / 2f
            try {
                val svg = DEImageSource.SVG(DEImageSource.createSvg(part.rawId), part.mm, part.color, part.angle)
                val drawable = svg.toDrawable(partPx)
                drawable.setBounds(offset.toInt(), offset.toInt(), offset.toInt() + partPx, offset.toInt() + partPx)
                drawable.draw(canvas)
            } catch (e: Exception) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                // An untinted layer falls back to an opaque grey disc.
                paint.color = part.color ?: 0xFF808080.toInt()
                canvas.drawCircle(size / 2f, size / 2f, partPx / 2f, paint)
            }
        }
        return BitmapDrawable(SDK.getContext().resources, bitmap)
    }
}

/**
 * This cast throws if the context is not this package's Application.
 */
private val brandColors: BrendData.Style.Colors
    get() = (SDK.getContext() as Application).brendData.style.colors

/** Tint of the icon for a style; null for NATIVE, which keeps the SVG's colours. */
private fun IconStyle.foreground(colors: BrendData.Style.Colors): Int? = when (this) {
    IconStyle.CONTROL -> colors.foreground.control
    IconStyle.MARKED -> colors.foreground.marked
    IconStyle.ATTENTION -> colors.foreground.attention
    IconStyle.DISABLED -> colors.foreground.disabled
    is IconStyle.CUSTOM -> foregroundColor
    IconStyle.NATIVE -> null
}

/** Colour of the button under the icon for a style. */
private fun IconStyle.background(colors: BrendData.Style.Colors): Int = when (this) {
    IconStyle.MARKED -> colors.background.marked
    IconStyle.ATTENTION -> colors.background.attention
    IconStyle.DISABLED -> colors.background.disabled
    is IconStyle.CUSTOM -> backgroundColor
    else -> colors.background.base
}

/** Share of a map button that the icon on it fills. */
private const val BUTTON_ICON_SHARE = 0.6

fun createImageLayer(
    iconName: IconName,
    style: IconStyle,
    size: IconSize,
    colors: BrendData.Style.Colors,
    angle: Double? = null,
): ImageLayer {
    val parts = ArrayList<ImageLayer.Part>()
    // A custom style with a visible background gets it drawn as a button under the icon.
    if (style is IconStyle.CUSTOM && (style.backgroundColor ushr 24) != 0) {
        parts.add(ImageLayer.Part(R.raw.img_map_button_back, size.mm, style.backgroundColor))
    }
    // The icon shrinks only when a button sits under it. For example, 10 mm becomes 6 mm.
    val mm = if (iconName.shouldBeAdjustForMapButton && parts.isNotEmpty()) size.mm * BUTTON_ICON_SHARE else size.mm
    parts.add(ImageLayer.Part(iconName.rawId, mm, style.foreground(colors), angle))
    return ImageLayer(parts)
}

/** The icon tinted for the style, sized in pixels for the given size. */
fun IconName.createImage(style: IconStyle, size: IconSize, angle: Double? = null): Drawable =
    createImageLayer(this, style, size, brandColors, angle).toDrawable(size.px)

fun createImage(iconName: IconName, style: IconStyle, size: IconSize): Drawable =
    iconName.createImage(style, size)

/**
 * A round map button: background disc, its border, and the icon in the fill colour. The arrow
 * colour, when given, tints the border so the button reads as active.
 */
fun createMapButton(rawId: Int, fillColor: Int, backgroundColor: Int, arrowColor: Int? = null): Drawable {
    val mm = IconSize.MAP_BUTTON.mm
    // The parts are drawn in list order: halo, disc, border, then the icon on top.
    val parts = listOf(
        ImageLayer.Part(R.raw.img_map_button_halo, mm, null),
        ImageLayer.Part(R.raw.img_map_button_back, mm, backgroundColor),
        ImageLayer.Part(R.raw.img_map_button_border, mm, arrowColor),
        ImageLayer.Part(rawId, mm * BUTTON_ICON_SHARE, fillColor),
    )
    return ImageLayer(parts).toDrawable(IconSize.MAP_BUTTON.px)
}

fun MapIconName.createMapButton(style: IconStyle): Drawable {
    val colors = brandColors
    // NATIVE has no tint, so a map button falls back to the brand's control foreground. Other
    // untinted styles get the base background.
    return createMapButton(rawId, style.foreground(colors) ?: colors.foreground.control, style.background(colors))
}
