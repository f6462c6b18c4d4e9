package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem
import com.zenvozo.carrymap.files.interactor.FileDownloader
import java.io.Serializable

/**
 * A file attached to a feature, at its index among the files, with what brings it to a local
 * file. It travels with the attachment lists into the gallery; the downloader stays behind.
 */
class GpkgAttachFile(
    val attachItem: AttachItem,
    val index: Int,
    @Transient val fileDownloader: FileDownloader?,
) : Serializable
