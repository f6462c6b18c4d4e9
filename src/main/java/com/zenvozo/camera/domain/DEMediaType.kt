package com.zenvozo.camera.domain

import com.zenvozo.ade.core.ADE
import com.zenvozo.camera.R
import com.zenvozo.camera.presentation.CameraActivity
import com.zenvozo.carrymap.dialog.model.ChooseItem
import java.io.Serializable

/**
 * [DEMediaType] object represents possible result types
 * for [DEMediaPickerInput.PickerInputType]
 *
 * @see DEGallerySettings
 */
enum class DEMediaType : Serializable {
    /**
     * Photos only
     */
    Photo,

    /**
     * Videos only
     */
    Video;

    /**
     * @return string resource ID of the alert title for the current type
     */
    val alertTitleID
        get(): Int {
            // Every constant must be covered here and in alertTag and cameraMode, because these
            // are exhaustive when-expressions.
            return when (this) {
                Photo -> R.string.camera_button_photo
                Video -> R.string.camera_button_video
            }
        }

    /**
     * Tag that allows ADE to identify current choice
     */
    val alertTag
        get() = when (this) {
            // These tags identify the chosen item in a ChooseItem, so they must stay unique
            // between the constants.
            Photo -> "photo"
            Video -> "video"
        }

    /**
     * ChooseItem based on the alert
     */
    val chooseItem
        get() = ChooseItem(
            title = ADE.getString(alertTitleID), tag = alertTag
        )

    /**
     * Convert [DEMediaType] value to [CameraActivity.Mode]
     * To recognize which mode should be enabled in the camera.
     */
    val cameraMode: CameraActivity.Mode
        get() {
            // This is the single bridge from result type to camera mode. toGalleryTypes relies on
            // it to reach Mode.galleryType.
            return when (this) {
                Photo -> CameraActivity.Mode.Photo
                Video -> CameraActivity.Mode.Video
            }
        }
}
