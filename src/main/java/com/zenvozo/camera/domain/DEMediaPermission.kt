package com.zenvozo.camera.domain

import android.Manifest
import android.os.Build

/**
 * Permissions required to take photos and videos
 */
enum class DEMediaPermission {
    /**
     * Permission required to read photos in local storage
     */
    READ_EXTERNAL_STORAGE,

    /**
     * Permission required to write photos on the local storage on devices running below 11 version
     */
    WRITE_EXTERNAL_STORAGE,

    /**
     * Permission required to take photos and videos (Front/Back cameras)
     */
    CAMERA,

    /**
     * Permission required to record audio while recording videos
     */
    RECORD_AUDIO;

    /**
     * @return String with name of Android version permission
     */
    val androidPermission
        get() : String {
            // Each value maps to exactly one manifest permission string, and create() below relies
            // on this mapping being one-to-one to find the reverse.
            return when (this) {
                READ_EXTERNAL_STORAGE -> Manifest.permission.READ_EXTERNAL_STORAGE
                WRITE_EXTERNAL_STORAGE -> Manifest.permission.WRITE_EXTERNAL_STORAGE
                CAMERA -> Manifest.permission.CAMERA
                RECORD_AUDIO -> Manifest.permission.RECORD_AUDIO
            }
        }

    /**
     * @return true if permission is still actual
     * false - if permission is needed to be deleted
     */
    val actual
        get() : Boolean {
            return when (this) {
                READ_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO -> true
                // Write access is only reported as needed below API 30 (Android 11), so callers
                // can drop it from requests on newer devices.
                WRITE_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT < Build.VERSION_CODES.R
            }
        }

    companion object {
        /**
         * @param permission String with name of Android version permission
         * @return instance of [DEMediaPermission] or null if [permission] parameter is not valid
         */
        fun create(permission: String) : DEMediaPermission? {
            // Reverse lookup by manifest string. An unknown or empty string matches no entry and
            // yields null instead of throwing.
            return values().firstOrNull { it.androidPermission ==  permission }
        }
    }
}
