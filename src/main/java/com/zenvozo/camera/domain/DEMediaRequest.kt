package com.zenvozo.camera.domain

/**
 * Request to open the camera or gallery module
 */
sealed class DEMediaRequest(val startCode: Int) {

    /**
     * Request value for the new camera module
     */
    class Camera : DEMediaRequest(StartCodes.camera)

    /**
     * Request for the legacy camera module
     *
     * @property permissionCode code to handle result of permissions
     */
    sealed class Legacy(startCode: Int, val permissionCode: Int) :
        DEMediaRequest(startCode) {
        /**
         * Request to use legacy camera to take photos
         */
        class MakePhoto : Legacy(StartCodes.legacyMakePhoto, PermissionCodes.legacyMakePhoto)

        /**
         * Request to use legacy camera to take videos
         */
        class MakeVideo : Legacy(StartCodes.legacyMakeVideo, PermissionCodes.legacyMakeVideo)

        /**
         * Request to use external gallery application to pick file
         */
        class FromGallery : Legacy(StartCodes.legacyFromGallery, PermissionCodes.legacyFromGallery)

        /**
         * Request to use external file application to pick file
         */
        class FromDocumentPicker : Legacy(StartCodes.legacyDocumentPicker,
            PermissionCodes.legacyDocumentPicker)
    }

    companion object {
        /**
         * Shared single instances, so callers can compare a request against these values or
         * iterate over all of them.
         */
        val camera = Camera()

        val legacyMakePhoto = Legacy.MakePhoto()

        val legacyMakeVideo = Legacy.MakeVideo()

        val legacyFromGallery = Legacy.FromGallery()

        val fromDocumentPicker = Legacy.FromDocumentPicker()

        /**
         * All available requests
         */
        val all = listOf(camera, legacyMakePhoto, legacyMakeVideo, legacyFromGallery, fromDocumentPicker)
    }

    /**
     * Object with request start codes
     */
    private object StartCodes {
        /**
         * Start codes must stay distinct from each other and from PermissionCodes, because results
         * are matched back to a request only by this number. 1336 is skipped.
         */
        const val camera = 1335

        // legacy
        const val legacyMakePhoto = 1337
        const val legacyMakeVideo = 1338
        const val legacyFromGallery = 1339
        const val legacyDocumentPicker = 1340
    }

    /**
     * Object with request permissions codes that used to
     * ActivityCompat.requestPermissions() function in
     * our legacy activity modules
     */
    private object PermissionCodes {
        /**
         * These are passed as the requestCode of ActivityCompat.requestPermissions, so each legacy
         * request can tell its own permission callback apart.
         */
        const val legacyMakePhoto = 1212
        const val legacyMakeVideo = 1213
        const val legacyFromGallery = 1214
        const val legacyDocumentPicker = 1215
    }

}
