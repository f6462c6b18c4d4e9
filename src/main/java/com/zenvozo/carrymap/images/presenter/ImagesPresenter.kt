package com.zenvozo.carrymap.images.presenter

import com.zenvozo.carrymap.images.ImagesParent
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.images.view.IImagesView
import java.lang.ref.WeakReference

/**
 * The images of one feature: shows them, opens the gallery on a tap, asks the parent for new
 * photos and drops the ones deleted in the gallery.
 */
class ImagesPresenter(
    private val imagesParent: ImagesParent?,
    private val galleryListener: GalleryListener
) {

    /**
     * Opens the images in the gallery at the position; with deletion allowed the gallery hands
     * back the deleted ones.
     */
    interface GalleryListener {
        fun showImages(images: List<ImageItem>, position: Int, isSupportDeleteAttach: Boolean)
    }

    private val model = ArrayList<ImageItem>()
    private var isSupportAddAttach = false
    private var isSupportDeleteAttach = false
    /**
     * Held weakly, so the presenter does not keep a view that is gone.
     */
    private var viewReference: WeakReference<IImagesView>? = null

    private val view: IImagesView?
        get() = viewReference?.get()

    fun setModel(images: List<ImageItem>) {
        model.clear()
        model.addAll(images)
        // The view gets a copy, so later changes to the model don't alter the list it shows.
        view?.setContentList(model.toList())
    }

    fun setSupportAddAttach(isSupportAddAttach: Boolean) {
        this.isSupportAddAttach = isSupportAddAttach
    }

    fun setSupportDeleteAttach(isSupportDeleteAttach: Boolean) {
        this.isSupportDeleteAttach = isSupportDeleteAttach
    }

    fun bindView(view: IImagesView) {
        viewReference = WeakReference(view)
        view.setContentList(model.toList())
    }

    fun unbindView() {
        viewReference = null
    }

    fun onImageClicked(imageItem: ImageItem) {
        val position = model.indexOf(imageItem)
        // An item not in the model opens nothing.
        if (position < 0) return
        galleryListener.showImages(model.toList(), position, isSupportDeleteAttach)
    }

    /**
     * The user chose where the new image comes from; the parent makes it.
     */
    fun onMakeImage(item: Any) {
        // Ignored unless adding is allowed or when the item is not a PhotoAction.
        if (!isSupportAddAttach) return
        val action = item as? PhotoAction ?: return
        imagesParent?.imagesParentMakeImage(action)
    }

    fun addImageItem(imageItem: ImageItem, isSupportAddAttach: Boolean) {
        // Each new image brings the flag for adding further ones.
        this.isSupportAddAttach = isSupportAddAttach
        model.add(imageItem)
        view?.setContentList(model.toList())
    }

    fun onImagesDeleted(images: List<ImageItem>) {
        // An empty list neither refreshes the view nor tells the parent.
        if (images.isEmpty()) return
        // Removed by key equality, so the copies the gallery hands back match the model's items.
        model.removeAll(images.toSet())
        view?.setContentList(model.toList())
        imagesParent?.imagesParentDidDeleteImages(images)
    }
}
