/*
 * Bundles the drawable resource IDs for the camera screen's buttons into one serializable value,
 * with a shared mutable slot that callers can set and read.
 */
package com.zenvozo.camera.domain

import androidx.annotation.DrawableRes
import java.io.Serializable

data class CameraRIDContainer(
    @DrawableRes val applyPhotoImageRID: Int,
    @DrawableRes val goBackImageRID: Int,
    @DrawableRes val cancelPhotoImageRID: Int,
    @DrawableRes val galleryButtonImageRID: Int,
    @DrawableRes val makePhotoImageRID: Int,
    @DrawableRes val switchButtonImageRID: Int,
    @DrawableRes val startVideoImageRID: Int,
    @DrawableRes val stopVideoImageRID: Int
): Serializable {
    companion object {
        /**
         * Null until some caller assigns it, so readers must handle null.
         */
        var shared: CameraRIDContainer? = null
    }
}
