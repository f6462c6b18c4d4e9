/*
 * Defines serializable checks a picked file must pass, each returning true when it fits: MIME type
 * membership, pixel dimensions or size. The MIME type and size variants can also check file info
 * without a bitmap.
 */
package com.zenvozo.camera.domain

import android.graphics.Bitmap
import com.zenvozo.ade.core.util.bitmap.BitmapSize
import com.zenvozo.ade.core.util.file.FileInput
import java.io.Serializable

sealed class DEMediaLimit: Serializable {
    abstract fun check(bitmap: Bitmap, fileInput: FileInput): Boolean

    class FileExtensions(val extraMimeTypes: Array<String>): DEMediaLimit() {
        override fun check(bitmap: Bitmap, fileInput: FileInput): Boolean {
            return check(fileInput)
        }

        fun check(fileInput: FileInput): Boolean {
            // An empty list accepts every type; otherwise the MIME type must equal an entry
            // exactly.
            return extraMimeTypes.isEmpty() || extraMimeTypes.contains(fileInput.mimeType)
        }
    }

    class ImageSize(val value: BitmapSize): DEMediaLimit() {
        /**
         * Both dimensions are inclusive limits.
         */
        override fun check(bitmap: Bitmap, fileInput: FileInput) =
            bitmap.height <= value.height && bitmap.width <= value.width
    }

    class FileSize(val value: Long): DEMediaLimit() {
        override fun check(bitmap: Bitmap, fileInput: FileInput) = check(fileInput)

        /**
         * A zero limit rejects every file. Otherwise the size must be strictly below the limit,
         * e.g. a limit of 1000 accepts 999 but not 1000.
         */
        fun check(fileInput: FileInput) = value != 0L && fileInput.fileSize < value
    }
}
