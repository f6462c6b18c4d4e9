package com.zenvozo.camera.domain

/**
 * Defaults allow photo and video through both camera and gallery. Setting cameraSettings or
 * gallerySettings to null is the only way these defaults are replaced with no settings at all.
 */
class DEMediaPickerInput {
    /**
     * [DEMediaLimit]
     * If you want to limit the minimum/maximum resolution of the photo/video
     */
    val limits = HashSet<DEMediaLimit>()

    /**
     * Type of media received as a result
     * @see PickerInputType
     */
    var type: PickerInputType =
        PickerInputType.MEDIA(setOf(DEMediaType.Photo, DEMediaType.Video))

    /**
     * Camera Settings
     * @see DECameraSettings
     */
    var cameraSettings: DECameraSettings? = DECameraSettings.DevelopedModule(null)

    /**
     * Gallery Settings
     * @see DEGallerySettings
     */
    var gallerySettings: DEGallerySettings? = DEGallerySettings()

    /**
     * [PickerInputType]
     * user can choose one of result type
     * [PickerInputType.MEDIA] - user can choose media only.
     * [PickerInputType.ANY_FILE] - user can choose any type of file
     */
    sealed class PickerInputType {
        /**
         * [types]
         * Set of available media types:
         * [DEMediaType.Video] - user can record a video
         * [DEMediaType.Photo] - user can take a photo
         */
        class MEDIA(val types: Set<DEMediaType>, val needsReadLocation: Boolean = false) : PickerInputType()

        /**
         * user can choose any type of file from file app
         */
        class ANY_FILE : PickerInputType()
    }
}
