package com.zenvozo.carrymap.base.ui.screen.attachment

import android.os.Handler
import android.os.Looper
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.attachment.AttachmentsStorageProvider
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geodatabase.Attachments
import java.io.File
import java.io.FileInputStream

/**
 * Stores a file as an attachment of the detected feature, off the main thread.
 */
class SaveAttachmentsInteractor {

    /** Hears on the main thread the stored attachment, or that storing failed. */
    interface Callback {
        fun onLoaded(item: AttachItem)

        fun onFailed()
    }

    fun addAttach(detectRow: DetectRow, file: File, callback: Callback?) {
        // Results are always posted to the main thread, whatever thread calls addAttach.
        val main = Handler(Looper.getMainLooper())
        // One new thread per call.
        Thread {
            val item = try {
                save(detectRow, file)
            } catch (e: Exception) {
                null
            }
            // With a null callback the result is dropped.
            main.post {
                if (item != null) {
                    callback?.onLoaded(item)
                } else {
                    callback?.onFailed()
                }
            }
        }.start()
    }

    /**
     * Writes the attachments kept while the feature had no stored row under the oid [detectRow]
     * holds now, and takes them from the storage.
     */
    fun addPending(detectRow: DetectRow) {
        val storage = AttachmentsStorageProvider()
        val groups = storage.getAttachItems()
        (groups.photos + groups.video + groups.audio + groups.files).forEach { item ->
            storage.removeAttachItem(item)
            // Items without a file path are dropped from the storage and not written; these writes
            // report to no callback.
            item.filePath?.let { addAttach(detectRow, File(it), null) }
        }
    }

    /**
     * Writes the file into the attachment table of the feature's class and reads the stored row
     * back; null when the feature has no class or the engine refuses the file.
     */
    private fun save(detectRow: DetectRow, file: File): AttachItem? {
        // A missing path or a directory stores nothing.
        if (!file.isFile) {
            return null
        }
        // A feature not stored yet (oid 0) keeps the file as a new attachment until it is committed.
        if (detectRow.oid == 0L) {
            return AttachItem(detectRow, FileInput.FromFilePath(file)).also { AttachmentsStorageProvider().addAttachItem(it) }
        }
        // Only a feature layer has a table to store into.
        val featureClass = (detectRow.layer as? FeatureLayer)?.featureClass ?: return null
        // Files with an unknown extension are stored as generic binary data.
        val contentType = FileRepository.getMimeType(file.path) ?: DEFAULT_CONTENT_TYPE
        val attachments = Attachments(featureClass, null)
        try {
            // The stream is closed once add returns or throws.
            val attachmentOid = FileInputStream(file).use { stream ->
                attachments.add(detectRow.oid, file.name, contentType, file.length(), stream)
            }
            // The engine numbers stored attachments from 1; anything less means nothing was stored.
            if (attachmentOid <= 0) {
                return null
            }
            // Read back so the item carries what the engine stored.
            val row = attachments.getAttachment(attachmentOid, false)?.first ?: return null
            return AttachItem(detectRow, row)
        } finally {
            // Released on every path, including a failed add.
            attachments.dispose()
        }
    }

    private companion object {
        const val DEFAULT_CONTENT_TYPE = "application/octet-stream"
    }
}
