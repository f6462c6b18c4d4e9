/*
 * Produces thumbnails for video attachments by layering the frame bitmap under a play overlay that
 * is centered and sized relative to the list cell. The shared instance reads the cell dimensions
 * and the overlay drawable from resources once and reuses them for every create call.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.images.R
import com.zenvozo.carrymap.sdk.SDK
import com.zenvozo.elitemapsdk.UISize

data class VideoPreview(val cellSize: UISize, val overlayImage: Drawable) {

    companion object {
        val shared =
            VideoPreview(
                cellSize = UISize(
                    ADE.getDimensionPixelSize(R.dimen.lst_image_item_width),
                    ADE.getDimensionPixelSize(R.dimen.lst_image_item_height)
                ),
                overlayImage = ADE.getDrawable(com.zenvozo.carrymap.base.R.drawable.img_attachments_play_video),
            )
    }

    fun create(bitmap: Bitmap): Drawable {
        val bitmapDrawable = BitmapDrawable(SDK.getContext().resources, bitmap)
        val imageWidth = bitmap.getScaledWidth(SDK.getContext().resources.displayMetrics)
        val imageHeight = bitmap.getScaledHeight(SDK.getContext().resources.displayMetrics)
        val drawables = arrayOf(bitmapDrawable, overlayImage)
        val layerResult = LayerDrawable(drawables)
        // overlay size follows the bitmap's shorter side relative to the cell
        val scale = if (imageWidth > imageHeight) {
            (imageHeight / cellSize.width.toFloat())
        } else {
            (imageWidth / cellSize.height.toFloat())
        }
        // Index 1 is the overlay because the array puts the bitmap first, underneath it.
        layerResult.setLayerSize(
            1,
            (cellSize.width / 3f * scale).toInt(),
            (cellSize.height / 3f * scale).toInt()
        )
        layerResult.setLayerGravity(1, Gravity.CENTER)
        return layerResult
    }
}
