/*
 * Copies the data of one stored attachment row into a file in the temporary folder, so callers of
 * download get a local file or null.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.files.interactor.FileDownloader
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geodatabase.row.attach.AttachRow
import java.io.File
import java.io.InputStream

/**
 * Writes a file stored in the attachment table of the feature's layer into the temporary folder.
 */
class GpkgFileDownloader(
    private val detectRow: DetectRow,
    private val attachItem: AttachItem,
) : FileDownloader(null) {

    override fun download(): File? {
        // Only a feature layer has an attachment table; any other layer gives null.
        val featureLayer = detectRow.layer as? FeatureLayer ?: return null
        return try {
            val row = attachItem.getAttachRow(featureLayer) ?: return null
            val stream = row.getValue(AttachRow.Fields.DATA) as? InputStream ?: return null
            // Only the last path part of the attachment name is kept, so a/b/photo.jpg becomes
            // photo.jpg; an existing file with that name is overwritten.
            val file = File(LocalManager.temporaryPath, File(attachItem.name).name)
            file.parentFile?.mkdirs()
            stream.use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        } catch (e: Exception) {
            null
        }
    }
}
