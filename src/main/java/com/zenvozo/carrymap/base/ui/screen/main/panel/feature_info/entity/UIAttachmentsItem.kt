/*
 * Builds the localized counter line for a list of attachment items by sorting each item into
 * image, video, audio or file and formatting the four totals.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgAttachFile
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgAttachImage
import com.zenvozo.carrymap.images.model.ImageItem

fun List<ImageItem>.getCounterText(): String {
    val imageCount = count { it is GpkgAttachImage }
    // an item is counted in at most one category: image first, then audio, then video
    val videoCount =
        count { it !is GpkgAttachImage && (it as? UIFileAttachmentsItem)?.fileItem?.let { it as? GpkgAttachFile }?.attachItem?.contentType?.contains("audio") != true && (it as? UIFileAttachmentsItem)?.fileItem?.let { it as? GpkgAttachFile }?.attachItem?.contentType?.contains("video") == true }
    val audioCount =
        count { it !is GpkgAttachImage && (it as? UIFileAttachmentsItem)?.fileItem?.let { it as? GpkgAttachFile }?.attachItem?.contentType?.contains("audio") == true }
    // Files are the remainder, so anything that is not a GpkgAttachImage or a
    // UIFileAttachmentsItem wrapping a GpkgAttachFile with a matching content type counts here;
    // the four totals always add up to size.
    val fileCount = size - imageCount - videoCount - audioCount
    val formatter =
        ADE.getString(R.string.feature_creation_attachments_count)
    return String.format(formatter, imageCount, videoCount, audioCount, fileCount)
}
