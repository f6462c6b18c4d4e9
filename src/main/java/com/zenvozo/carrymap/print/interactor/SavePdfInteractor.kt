/*
 * Renders what a map's SurfaceView currently shows into a one-page PDF in the repository's temp
 * folder and reports through Callback. execute looks for the SurfaceView on a new thread,
 * createPdfDoc requests its bitmap, and printBitmap scales that bitmap onto a page sized from
 * dimension resources and writes the file. Results on that path are posted to the main thread. The
 * output name comes from a mutable companion field, and FileOutputStream overwrites an existing
 * file of that name.
 */
package com.zenvozo.carrymap.print.interactor

import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.zenvozo.carrymap.print.MainThread
import com.zenvozo.carrymap.print.R
import com.zenvozo.carrymap.print.repo.FileRepository
import com.zenvozo.carrymap.sdk.view.surface.SurfaceView
import com.zenvozo.repo.resources.ResourceRepository

import java.io.File
import java.io.FileOutputStream

class SavePdfInteractor(
    private val fileRepository: FileRepository,
    val resourceRepository: ResourceRepository,
) {
    /**
     * onLoaded receives the written PDF; onFailedLoad covers every failure, with no detail given.
     */
    interface Callback {
        fun onLoaded(file: File)

        fun onFailedLoad()
    }

    fun execute(
        mapView: RelativeLayout?,
        callback: Callback,
    ) {
        val tempFolder = fileRepository.getTempFolder()
        if (tempFolder == null || mapView == null) {
            callback.onFailedLoad()
        }
        // A null temp folder reports failure on the calling thread and returns before any thread
        // is started.
        if (tempFolder == null) return
        Thread {
            // The search goes one level down: the layout's first child must be a ViewGroup, and
            // the first SurfaceView among its children is used.
            val surfaceView =
                run loop@{
                    val parent = mapView?.getChildAt(0)
                    if (parent is ViewGroup) {
                        for (i in 0..parent.childCount) {
                            val res = parent.getChildAt(i)
                            if (res is SurfaceView) {
                                return@loop res
                            }
                        }
                    }
                    return@loop null
                }
            if (surfaceView == null) {
                MainThread.getInstance().post {
                    callback.onFailedLoad()
                }
            } else {
                createPdfDoc(surfaceView, tempFolder, callback)
            }
        }.start()
    }

    private fun createPdfDoc(
        surfaceView: SurfaceView,
        tempFolder: File,
        callback: Callback,
    ) {
        try {
            // Exceptions thrown while requesting the bitmap are reported the same way as a failed
            // or null bitmap.
            surfaceView.requestBitmap(
                object : SurfaceView.BitmapListener {
                    override fun onBitmapFailed() {
                        onLoadFailed(callback)
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?) {
                        if (bitmap == null) {
                            onLoadFailed(callback)
                        } else {
                            printBitmap(bitmap, tempFolder, callback)
                        }
                    }
                },
            )
        } catch (e: Exception) {
            onLoadFailed(callback)
        }
    }

    private fun printBitmap(
        bitmap: Bitmap,
        tempFolder: File,
        callback: Callback,
    ) {
        val newPdfDocument = PdfDocument()

        val imageIndentSize = resourceRepository.getDimenValue(R.dimen.print_image_indent)
        // The orientation follows the bitmap: a portrait bitmap gets page_width by page_height,
        // while a landscape or square one gets the two swapped.
        val pageWidthDimen = if (bitmap.width < bitmap.height) R.dimen.page_width else R.dimen.page_height
        val pageWidth = resourceRepository.getDimenValue(pageWidthDimen)
        val pageHeightDimen = if (bitmap.width < bitmap.height) R.dimen.page_height else R.dimen.page_width
        val pageHeight = resourceRepository.getDimenValue(pageHeightDimen)

        val dpi = 72f
        val mmInInch = 25.4f
        // The dimensions are treated as millimetres and converted to points at 72 per inch, then
        // doubled; for example, 210 mm gives 210 / 25.4 * 72 * 2 ≈ 1190.
        val pageInfo =
            PdfDocument.PageInfo.Builder(
                (pageWidth / mmInInch * dpi * 2).toInt(),
                (pageHeight / mmInInch * dpi * 2).toInt(),
                1,
            ).create()

        val page = newPdfDocument.startPage(pageInfo)
        val canvas = page.canvas

        // A landscape bitmap fills the width minus an indent on each side and is centred
        // vertically. The indent is converted from millimetres to canvas units: 10 mm on a 297 mm,
        // 1683-unit page gives 56, so the width is 1683 - 112 = 1571.
        val (scaledBitmap, left, top) =
            if (bitmap.width > bitmap.height) {
                val imageIndentWidth = (imageIndentSize * canvas.width / pageWidth).toInt()
                val imgWidth = canvas.width - imageIndentWidth.times(2)
                // The ratio uses the indented width, so the height is scaled by the same factor
                // as the width and the bitmap keeps its aspect.
                val ratio = imgWidth / bitmap.width.toFloat()
                val imgHeight = (bitmap.height * ratio).toInt()
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, false)
                Triple(scaledBitmap, imageIndentWidth.toFloat(), ((canvas.height - imgHeight).toFloat() / 2))
            } else {
                // A portrait or square bitmap does the same along the height and is centred
                // horizontally.
                val imageIndentWidth = (imageIndentSize * canvas.height / pageHeight).toInt()
                val imgHeight = canvas.height - imageIndentWidth.times(2)
                val ratio = imgHeight / bitmap.height.toFloat()
                val imgWidth = (bitmap.width * ratio).toInt()
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, false)
                Triple(scaledBitmap, ((canvas.width - imgWidth).toFloat() / 2), imageIndentWidth.toFloat())
            }
        canvas.drawBitmap(scaledBitmap, left, top, null)
        newPdfDocument.finishPage(page)
        // Both bitmaps are recycled once drawn, so the caller's bitmap is no longer usable after
        // this.
        bitmap.recycle()
        scaledBitmap.recycle()

        // The folder is created if it is missing, because it may not exist by the time the bitmap
        // arrives.
        if (!tempFolder.exists()) {
            tempFolder.mkdirs()
        }
        val outputFile = File(tempFolder, fileName)
        try {
            // Write errors go through onLoadFailed; the finally block closes the document on
            // either path.
            newPdfDocument.writeTo(FileOutputStream(outputFile.absolutePath))
            MainThread.getInstance().post {
                callback.onLoaded(outputFile)
            }
        } catch (e: Exception) {
            onLoadFailed(callback)
        } finally {
            newPdfDocument.close()
        }
    }

    private fun onLoadFailed(callback: Callback) {
        MainThread.getInstance().post {
            callback.onFailedLoad()
        }
    }

    companion object {
        /**
         * This is shared and mutable, so changing it renames every later save.
         */
        var fileName = "extent.pdf"
    }
}
