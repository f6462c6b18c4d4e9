package com.zenvozo.carrymap.base.ui.screen.attachment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem
import com.zenvozo.carrymap.sdk.IDisposable
import com.zenvozo.carrymap.sdk.geodatabase.Attachments
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.row.attach.AttachRow
import java.io.InputStream

/**
 * Reads the stored attachments of a feature class; it holds their table until disposed.
 */
class AttachmentsRepo(featureClass: FeatureClass) : IDisposable {

    /**
     * Opened once for the repo's lifetime; dispose releases it.
     */
    private val attachments = Attachments(featureClass, null)
    private var isDisposed = false

    /**
     * A small picture of the stored attachment: the image itself sampled down to the preview
     * size; null for an attachment that is no image or cannot be read.
     */
    fun tryGetPreview(attachmentOid: Long): Bitmap? {
        // A missing row gives no preview.
        val row = attachments.getAttachment(attachmentOid, true)?.first ?: return null
        val contentType = row.getValue(AttachRow.Fields.CONTENT_TYPE) as? String ?: return null
        // Content types without the image prefix are not decoded.
        if (!contentType.startsWith(AttachItem.IMAGE)) {
            return null
        }
        val stream = row.getValue(AttachRow.Fields.DATA) as? InputStream ?: return null
        // Read into memory once so both decodes below use the same bytes; the stream is closed
        // afterwards.
        val bytes = stream.use { it.readBytes() }

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Reads only the sides; no pixels are decoded.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // At least 1, so the loop below ends even when the dimension is zero.
        val previewSize = ADE.getDimensionPixelSize(R.dimen.panel_gpkg_attach_circle_size).coerceAtLeast(1)
        // Example: 4000×3000 with preview 200 stops at 8, because 3000 / 16 = 187 is below 200;
        // the result is 500×375.
        var sampleSize = 1
        // Halves the picture while both sides stay at least the preview size.
        while (bounds.outWidth / (sampleSize * 2) >= previewSize && bounds.outHeight / (sampleSize * 2) >= previewSize) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        // Null when the bytes are no image BitmapFactory can decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    override fun dispose() {
        // Repeated calls release the table only once.
        if (!isDisposed) {
            isDisposed = true
            attachments.dispose()
        }
    }

    override fun isDispose(): Boolean = isDisposed
}
