package com.zenvozo.qr_scanner

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.zenvozo.qr_scanner.entity.ScanResult

/**
 * Stand-in for the QR scanner: reading codes through the camera is a device feature that is not
 * rebuilt here. The scan is asked of whatever activity answers [ACTION_SCAN]; it returns the code
 * text in [EXTRA_RESULT], RESULT_CANCELED when closed, or [RESULT_PERMISSION_DENIED] when the
 * camera may not be used. Without such an activity a scan does not start.
 */
object QRIntegrator {

    /**
     * Only results with this request code are parsed, so other requests of the same activity need
     * other codes.
     */
    const val REQUEST_CODE = 0x0000c0de
    const val ACTION_SCAN = "com.zenvozo.qr_scanner.SCAN"
    const val EXTRA_RESULT = "com.zenvozo.qr_scanner.RESULT"
    /**
     * The first user code, so it cannot clash with RESULT_OK or RESULT_CANCELED.
     */
    const val RESULT_PERMISSION_DENIED = Activity.RESULT_FIRST_USER

    /**
     * Starts the scanner; its answer comes to the activity's onActivityResult.
     */
    @JvmStatic
    fun startScan(activity: Activity) {
        try {
            // Without a scanner nothing starts and onActivityResult is not called for it.
            activity.startActivityForResult(Intent(ACTION_SCAN), REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            // no scanner on this device
        }
    }

    /**
     * The scan result in an activity result; null when the result is not the scanner's.
     */
    @JvmStatic
    fun parseActivityResult(requestCode: Int, resultCode: Int, data: Intent?): ScanResult? {
        if (requestCode != REQUEST_CODE) return null
        val text = data?.getStringExtra(EXTRA_RESULT)
        return when {
            // RESULT_OK without text falls through to Failure.
            resultCode == Activity.RESULT_OK && text != null -> ScanResult.Success(text)
            resultCode == Activity.RESULT_CANCELED -> ScanResult.Cancelled()
            resultCode == RESULT_PERMISSION_DENIED -> ScanResult.PermissionDenied()
            else -> ScanResult.Failure()
        }
    }
}
