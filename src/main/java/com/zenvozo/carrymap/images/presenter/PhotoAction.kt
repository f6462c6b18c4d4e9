package com.zenvozo.carrymap.images.presenter

import java.io.Serializable

/**
 * Where a new image comes from.
 */
enum class PhotoAction : Serializable {
    /**
     * The choice the user makes in the view, handed to ImagesPresenter.onMakeImage and from there
     * to the parent.
     */
    CAMERA, GALLERY
}
