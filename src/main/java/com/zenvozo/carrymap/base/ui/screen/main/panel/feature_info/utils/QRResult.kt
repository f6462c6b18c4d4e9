/*
 * Outcome of a QR scan: field value, failure, or denied camera permission.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils

import java.io.Serializable

sealed class QRResult: Serializable {
    class Success(val data: QRData): QRResult()
    class Failure: QRResult()
    class CameraPermissionNotGranted: QRResult()
}
