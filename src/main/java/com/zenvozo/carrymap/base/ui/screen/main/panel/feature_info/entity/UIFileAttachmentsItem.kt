package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgAttachFile
import com.zenvozo.carrymap.images.model.ImageItem

/**
 * A file other than an image among the attachments of a panel; it has no picture of its own.
 */
class UIFileAttachmentsItem(val fileItem: GpkgAttachFile?) : ImageItem() {
    /**
     * Null, so nothing is fetched for this item; the file is reached through fileItem.
     */
    override val imageDownloader: ImageItem.Downloader?
        get() = null
}
