/*
 * Loads the bytes of one attachment, by its id, from the attachment table of the feature's layer;
 * it returns null when anything is missing or fails.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geodatabase.Attachments
import com.zenvozo.carrymap.sdk.geodatabase.row.attach.AttachRow
import java.io.InputStream

/**
 * Reads the bytes of an image stored in the attachment table of the feature's layer.
 */
class GpkgImageDownloader(
    private val attachmentOid: Long,
    private val detectRow: DetectRow,
) : ImageItem.Downloader {

    override fun download(): ByteArray? {
        val featureClass = (detectRow.layer as? FeatureLayer)?.featureClass ?: return null
        // A new table reader is made for each call, and the finally block disposes of it on
        // success, failure or an early null.
        val attachments = Attachments(featureClass, null)
        return try {
            // Only the first item of the returned pair is used; a data value that is not a stream
            // gives null.
            val row = attachments.getAttachment(attachmentOid, true)?.first ?: return null
            (row.getValue(AttachRow.Fields.DATA) as? InputStream)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        } finally {
            attachments.dispose()
        }
    }
}
