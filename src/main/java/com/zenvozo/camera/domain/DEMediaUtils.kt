/*
 * Opens a gallery or file picker only after every permission listed in the gallery settings is
 * granted, either through the animated startActivityForResult extension or through an
 * ActivityResultLauncher. Both presentGallery overloads share createIntent, which checks the
 * permissions, builds the intent with DEGalleryIntentBuilder, and returns null after either asking
 * for permissions or showing a toast. On null the callers launch nothing, so a caller has to call
 * presentGallery again once the permission result arrives.
 */
package com.zenvozo.camera.domain

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import com.zenvozo.camera.R
import com.zenvozo.camera.domain.DEMediaPickerInput.PickerInputType

/**
 * Utility class for checking permissions and opening gallery
 */
internal class DEMediaUtils {
    companion object {

        const val VideoExtension = "mp4"

        /**
         * Check and request permissions
         *
         * If permissions granted - open gallery
         *
         * @param activity to requestPermissions
         * @param startCode code that used to startActivityForResult() function
         * @param permissionCode code that used to requestPermissions function
         * @param type media type (any or strict video/ image)
         */
        fun presentGallery(activity: Activity, startCode : Int,
                           permissionCode: Int, type: PickerInputType,
                           gallerySettings: DEGallerySettings) {
            val intent = createIntent(activity, permissionCode, type, gallerySettings) ?: return
            // Activity has no four-argument member with this signature, so this resolves to the
            // internal extension in DEMediaUtilsKt, which passes the slide animations as an
            // options bundle.
            activity.startActivityForResult(intent, startCode,
                com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left)
        }

        fun presentGallery(activity: Activity, pickActivityResultLauncher: ActivityResultLauncher<Intent>,
                           permissionCode: Int, type: PickerInputType,
                           gallerySettings: DEGallerySettings) {
            val intent = createIntent(activity, permissionCode, type, gallerySettings) ?: return
            // The launcher's registered callback, not startCode, receives the result, so startCode
            // is not needed here.
            pickActivityResultLauncher.launch(intent)
        }

        private fun createIntent(activity: Activity, permissionCode: Int, type: PickerInputType,
                                 gallerySettings: DEGallerySettings) : Intent? {
            // The settings' permissions are mapped to Android permission strings so they can be
            // checked and requested as one array.
            val permissions = gallerySettings.permissionsToCheck.toAndroid()

            // all() is true for an empty array, so when no permissions need checking the intent is
            // built straight away.
            if (checkPermissions(permissions, activity)) {
                val intent = DEGalleryIntentBuilder(activity, type, gallerySettings).build()
                if (intent != null) {
                    return intent
                } else {
                    // Reached when the builder returns null, which the toast text ties to having
                    // no gallery application.
                    Toast.makeText(
                        activity, R.string.camera_not_found_gallery_application,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                // The answer comes back to the activity's permission callback under
                // permissionCode, not startCode, so the request codes must not collide.
                ActivityCompat.requestPermissions(activity, permissions, permissionCode)
            }
            return null
        }

        fun checkPermissions(permissions: Array<String>, activity: Activity) : Boolean {
            return permissions.all {
                ActivityCompat.checkSelfPermission(
                    activity,
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }
        }


    }
}
