package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem
import com.zenvozo.carrymap.images.model.ImageItem

/**
 * An image attached to a feature, at its index among the images.
 */
class GpkgAttachImage(
    val attachItem: AttachItem,
    override val imageDownloader: ImageItem.Downloader?,
    val index: Int,
) : ImageItem() {

    /** An image picked on the device and not stored yet: it is read from the picked file. */
    constructor(attachItem: AttachItem, index: Int) :
            this(attachItem, attachItem.fileInput?.let { FileInputDownloader(it) }, index)

    /**
     * Reads the whole picked file into memory on every download.
     */
    private class FileInputDownloader(private val fileInput: FileInput) : ImageItem.Downloader {
        override fun download(): ByteArray? = try {
            // No stream gives null; the stream is closed after reading.
            fileInput.getInputStream()?.use { it.readBytes() }
        } catch (e: Exception) {
            // A file that cannot be read gives no bytes instead of an exception.
            null
        }
    }
}
