/*
 * Takes the image item of a tapped row from the adapter.
 */
package com.zenvozo.carrymap.images

import com.zenvozo.carrymap.images.model.ImageItem

interface ImageClickListener {
    fun onImageClicked(imageItem: ImageItem)
}
