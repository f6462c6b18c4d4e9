package com.zenvozo.carrymap.images.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zenvozo.carrymap.images.R
import com.zenvozo.carrymap.images.model.ImageItem

/**
 * A row of an image list: the image is read and decoded off the main thread, at about the size of
 * the view.
 */
open class ImageHolder(view: View, private val imageView: ImageView) : RecyclerView.ViewHolder(view) {

    /**
     * A small square image of a strip or grid of attachments.
     */
    class PreviewHolder(parent: ViewGroup) : ImageHolder(createPreview(parent)) {
        private companion object {
            /**
             * Sized from dimension resources; centre crop fills the cell and cuts what overflows.
             */
            fun createPreview(parent: ViewGroup): ImageView {
                val resources = parent.resources
                return ImageView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.lst_image_item_width),
                        resources.getDimensionPixelSize(R.dimen.lst_image_item_height)
                    )
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }
    }

    /**
     * The image view is the whole row.
     */
    constructor(imageView: ImageView) : this(imageView, imageView)

    /**
     * Shows the image the downloader reads; a holder bound to another image meanwhile ignores
     * the result.
     */
    fun setImage(downloader: ImageItem.Downloader?) {
        // The larger side of the layout, e.g. 120 by 80 px gives 120. It is 0 without layout
        // params, and 0 or less when the sides are not fixed, which decodes the image whole.
        val size = maxOf(imageView.layoutParams?.width ?: 0, imageView.layoutParams?.height ?: 0)
        loadInto(imageView, downloader, size)
    }

    companion object {
        private val MAIN = Handler(Looper.getMainLooper())

        /**
         * Reads and decodes the image off the main thread, then shows it unless the view was
         * given another image meanwhile.
         */
        fun loadInto(imageView: ImageView, downloader: ImageItem.Downloader?, size: Int) {
            // The tag marks the request the view waits for; a later call replaces it.
            imageView.tag = downloader
            // Cleared, so a reused row doesn't show its previous picture while the new one loads.
            imageView.setImageDrawable(null)
            if (downloader == null) return
            // One thread per call. A stale load is never stopped, only its result ignored.
            Thread {
                val bitmap = try {
                    decode(downloader.download(), size)
                } catch (e: Exception) {
                    // Any failure to read or decode shows no image.
                    null
                }
                MAIN.post {
                    // Identity check: a view given another downloader meanwhile drops this result.
                    if (imageView.tag === downloader) imageView.setImageBitmap(bitmap)
                }
            }.start()
        }

        /**
         * Decodes the image, sampled down while both sides stay at least the given size; a size
         * of 0 or less decodes it whole.
         */
        fun decode(bytes: ByteArray?, size: Int): Bitmap? {
            if (bytes == null || bytes.isEmpty()) return null
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This pass reads only the size and makes no bitmap.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            var sample = 1
            if (size > 0) {
                // Doubles while both halved sides stay at least the size. With 4000 by 3000 and a
                // size of 500, the sample is 4, giving 1000 by 750. Bytes that aren't an image
                // leave the sample at 1.
                while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
                    sample *= 2
                }
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            // Null when the bytes can't be decoded.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        }
    }
}
