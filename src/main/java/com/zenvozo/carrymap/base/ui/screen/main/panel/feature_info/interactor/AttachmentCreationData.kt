/*
 * Describes where an attachment for a detected row comes from: a gallery Uri, which may be null,
 * or a file.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.interactor

import android.net.Uri

import com.zenvozo.carrymap.sdk.detected.DetectRow

import java.io.File

sealed class AttachmentCreationData {
    class FromGallery(val uri: Uri?, val detectRow: DetectRow) : AttachmentCreationData()
    class FromFile(val file: File, val detectRow: DetectRow) : AttachmentCreationData()
}
