package com.zenvozo.carrymap.images

import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.images.presenter.PhotoAction

/**
 * The screen that holds an image list: it takes the new photos, which it hands back through
 * ImagesFragment.addImageItem, and removes the images the user deleted.
 */
interface ImagesParent {
    /**
     * Asked to make a new image by the chosen action.
     */
    fun imagesParentMakeImage(action: PhotoAction)

    /**
     * Told which images the user deleted in the gallery.
     */
    fun imagesParentDidDeleteImages(images: List<ImageItem>)
}
