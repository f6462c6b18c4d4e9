/*
 * Describes an image in one of three forms: an Android resource ID, an SVG drawn at a physical
 * size in millimetres with optional tint and rotation, or a ready Drawable. setup applies any of
 * them to an ImageView. Millimetre sizes are converted to pixels using the display density read
 * from the SDK context.
 */
package com.zenvozo.carrymap.controls

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.zenvozo.carrymap.sdk.SDK
import com.zenvozo.carrymap.sdk.display.SVGMarkerSymbol
import com.zenvozo.carrymap.sdk.drawing.SVGImage
import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.io.Serializable

sealed class DEImageSource {

    data class RID(val resId: Int) : DEImageSource(), Serializable

    data class SVG(val svg: SVGImage,
                   val mm: Double,
                   val color: Int?,
                   val angle: Double? = null
    ) : DEImageSource(), Serializable {

        /**
         * Rasterises a px-by-px thumbnail at the screen dpi. When color is set, the bitmap is
         * copied to a mutable one and drawn onto itself through an SRC_IN filter, so every visible
         * pixel takes that colour and keeps its own alpha.
         */
        fun toDrawable(px: Int): Drawable {
            val symbol = SVGMarkerSymbol()
            symbol.svgImage = svg
            angle?.let {
                symbol.angle = it
            }
            symbol.size = mm
            var thumbnail = symbol.getThumbnail(dpi, px, px, Geometry.Type.POINT, false)
            color?.let { color ->
                val config = thumbnail.config ?: Bitmap.Config.ARGB_8888
                // Canvas needs a mutable bitmap, which is why the copy is made with mutable set to
                // true.
                thumbnail = thumbnail.copy(config, true)

                val paint = Paint()
                paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                val canvas = Canvas(thumbnail)
                canvas.drawBitmap(thumbnail, 0f, 0f, paint)

             }

            return BitmapDrawable(SDK.getContext().resources, thumbnail)
        }
    }

    class DRAWABLE(val drawable: Drawable) : DEImageSource()

    companion object {
        @JvmStatic
        fun mmToPx(mm: Double): Int {
            return (dpi * (mm / 25.4f)).toInt()
        }

        /**
         * dpi is re-read from the display metrics on every access rather than cached.
         */
        val dpi: Int
            get() = SDK.getContext().resources.displayMetrics.densityDpi

        @JvmStatic
        fun createSvg(rawId: Int): SVGImage {
            val svgData = SDK.getContext().getRawStringByID(rawId)
            return SVGImage.create(svgData) ?: throw Exception()
        }
    }

    fun setup(imageView: ImageView) {
        when (this) {
            is RID -> imageView.setImageResource(this.resId)
            is SVG -> imageView.setImageDrawable(this.toDrawable(mmToPx(this.mm)))
            is DRAWABLE -> this.drawable?.let {
                imageView.setImageDrawable(it)
            }
        }
    }
}
