/*
 * Helpers for the feature-info panel: starting a QR scan and turning the activity result into a
 * QRResult, building a shadowed background drawable, and opening a media picker whose outcomes
 * become either a result or a message resource id. The QR flow spans two calls that share one
 * static field. presentQR stores the target field name before starting the scan. getQR must be
 * called later from the activity's result callback, where it reads and clears that name. Because
 * the name lives in the companion object, only one pending scan is tracked at a time.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View

import com.zenvozo.camera.domain.DECameraSettings
import com.zenvozo.camera.domain.DEMediaPicker
import com.zenvozo.camera.domain.DEMediaPermission
import com.zenvozo.camera.domain.DEMediaPickerInput
import com.zenvozo.camera.domain.DEMediaResult
import com.zenvozo.camera.domain.DEMediaType
import com.zenvozo.carrymap.base.R
import com.zenvozo.qr_scanner.QRIntegrator
import com.zenvozo.qr_scanner.entity.ScanResult

class FeatureInfoUtils {
    companion object {

        /**
         * Name of the field waiting for a QR value; set by presentQR, then read and reset to null
         * by getQR.
         */
        private var qrField: String? = null

        fun presentQR(
            fieldName: String,
            activity: Activity
        ) {
            qrField = fieldName
            QRIntegrator.startScan(activity)
        }

        fun getQR(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ): QRResult? {
            // Returns null when the QR integrator does not recognise this activity result, so
            // unrelated results pass through and the pending field name stays set.
            val qrIntegratorResponse = QRIntegrator.parseActivityResult(
                requestCode,
                resultCode,
                data
            )?: return null

            val fieldName = qrField

            // Cleared before the outcome is mapped, so whatever the scan result, a later call
            // cannot reuse this field name.
            qrField = null

            // Cancelled and failed scans both map to Failure; a success counts only if a field
            // name was pending, so a second getQR for the same scan also yields Failure.
            return when (qrIntegratorResponse) {
                is ScanResult.Cancelled,
                is ScanResult.Failure ->
                    QRResult.Failure()
                is ScanResult.PermissionDenied ->
                    QRResult.CameraPermissionNotGranted()
                is ScanResult.Success ->
                    if (fieldName != null) {
                        QRResult.Success(
                            QRData(
                                fieldName = fieldName,
                                content = qrIntegratorResponse.result
                            )
                        )
                    } else {
                        QRResult.Failure()
                    }
            }
        }

        fun generateBackgroundWithShadow(
            view: View?,
            backgroundColor: Int,
            shadowColor: Int,
            elevation: Int
        ): Drawable {
            val rect = Rect()
            rect.top = elevation
            rect.bottom = 0

            // Elevation in pixels drives every shadow value: for elevation 12 the blur radius is 6
            // and the shadow is shifted 4 upward. The shape is also pushed down 12, by its top
            // padding and by the layer inset.
            val shadowRadius = elevation.toFloat()

            val shadowSpread = shadowRadius / 3

            val shapeDrawable = ShapeDrawable()
            shapeDrawable.setPadding(rect)
            shapeDrawable.paint.color = backgroundColor
            shapeDrawable.paint.setShadowLayer(
                shadowRadius / 2,
                0.0f,
                -shadowSpread,
                shadowColor
            )

            // Paint shadow layers on shapes are not drawn by hardware-accelerated rendering on
            // older Android versions, so the view is switched to a software layer; a null view is
            // left unchanged.
            view?.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.paint)

            val layerDrawable = LayerDrawable(arrayOf<Drawable>(shapeDrawable))
            layerDrawable.setLayerInset(0, 0, elevation, 0, 0)

            return layerDrawable
        }

        fun openMediaPicker(
            activity: Activity?,
            cameraSettings: DECameraSettings?,
            fileType: FileType,
            completion: (DEMediaResult.Success?, Int?) -> Unit
        ) {
            // ANY allows any file. MEDIA allows photos and videos without reading location. PHOTO
            // allows photos only and passes on its own needsReadLocation flag.
            val deMediaPickerInput = DEMediaPickerInput().apply {
                this.cameraSettings = cameraSettings
                type = when (fileType) {
                    is FileType.ANY -> DEMediaPickerInput.PickerInputType.ANY_FILE()
                    is FileType.MEDIA -> DEMediaPickerInput.PickerInputType.MEDIA(
                        setOf(
                            DEMediaType.Photo,
                            DEMediaType.Video
                        ),
                        false
                    )
                    is FileType.PHOTO -> DEMediaPickerInput.PickerInputType.MEDIA(
                        setOf(
                            DEMediaType.Photo
                        ),
                        needsReadLocation = fileType.needsReadLocation
                    )
                }
            }

            // The completion gets either a success result with a null message id, or null with a
            // string resource id. Cancellation, and permission denials other than camera or
            // storage, invoke nothing, so callers must not wait for a call.
            DEMediaPicker.present(activity, deMediaPickerInput) { result ->
                when (result) {
                    is DEMediaResult.CameraNotFound -> completion(null, R.string.msg_not_found_camera)
                    is DEMediaResult.Cancelled -> Unit
                    is DEMediaResult.Failed -> completion(null, R.string.msg_failed_load_file)
                    is DEMediaResult.MemoryOutOfBounds -> completion(
                        null,
                        R.string.msg_no_available_memory_to_load_photo
                    )
                    is DEMediaResult.PermissionDenied -> {
                        when (result.mediaPermission) {
                            DEMediaPermission.CAMERA -> completion(
                                null,
                                R.string.msg_no_camera_permission
                            )
                            DEMediaPermission.WRITE_EXTERNAL_STORAGE -> completion(
                                null,
                                R.string.msg_no_storage_permission
                            )
                            else -> Unit
                        }
                    }
                    is DEMediaResult.Success -> completion(result, null)
                }
            }
        }

    }
}
