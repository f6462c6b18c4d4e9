package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.data

import com.zenvozo.carrymap.sdk.detected.DetectRow

/**
 * The feature whose attachments are read, and how many were found.
 */
class AttachFeatureModel(val detectRow: DetectRow?) {
    /**
     * Starts at zero and is set once the attachments have been read.
     */
    var attachmentsSize: Int = 0
}
