/*
 * Pairs the field that requested a QR scan with the scanned text.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils

import java.io.Serializable

data class QRData(
    val fieldName: String,
    val content: String
): Serializable
