package com.zenvozo.carrymap.images.view

import com.zenvozo.carrymap.images.model.ImageItem

interface IImagesView {
    /**
     * Shows the list in place of the one before.
     */
    fun setContentList(images: List<ImageItem>)

    /**
     * Asks the user where the new image comes from.
     */
    fun addNewImage()
}
