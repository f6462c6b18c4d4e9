package com.zenvozo.camera.domain

import java.io.Serializable

/**
 * Which camera the media picker opens.
 */
sealed class DECameraSettings : Serializable {

    /**
     * The app's own camera screen; its button images come from the container, or from
     * [CameraRIDContainer.shared] when none is given.
     */
    class DevelopedModule(val ridContainer: CameraRIDContainer?) : DECameraSettings()
}
