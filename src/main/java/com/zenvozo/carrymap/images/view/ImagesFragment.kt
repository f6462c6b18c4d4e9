/*
 * Shows image items from the fragment arguments in a grid, acting as the view for an
 * ImagesPresenter that owns the list and the add/delete flags. Arguments go into the presenter in
 * onCreate, and the grid is wired in onActivityCreated. The presenter is bound to this view only
 * between onResume and onPause. Adapter clicks go to the presenter, while showImages and
 * addNewImage open the gallery screen or a camera/gallery chooser. Deleted images returned from
 * the gallery are handed back to the presenter.
 */
package com.zenvozo.carrymap.images.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenvozo.carrymap.dialog.model.ChooseItem
import com.zenvozo.carrymap.dialog.presenter.ChooseItemListener
import com.zenvozo.carrymap.dialog.view.ChooseItemDialog
import com.zenvozo.carrymap.gallery.GalleryActivity
import com.zenvozo.carrymap.images.ImageClickListener
import com.zenvozo.carrymap.images.ImagesAdapter
import com.zenvozo.carrymap.images.ImagesParent
import com.zenvozo.carrymap.images.R
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.images.presenter.ImagesPresenter
import com.zenvozo.carrymap.images.presenter.PhotoAction

import java.io.Serializable

class ImagesFragment : Fragment(), IImagesView, ImageClickListener, ImagesPresenter.GalleryListener {

    private var contentRecyclerView: RecyclerView? = null

    private var imagesParent: ImagesParent? = null

    val contentAdapter: ImagesAdapter = ImagesAdapter()

    var presenter: ImagesPresenter? = null

    /**
     * The host is kept only if it implements ImagesParent; otherwise imagesParent stays null, and
     * the presenter is built with null in onCreate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ImagesParent) {
            imagesParent = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so imagesParent already holds the host here when it
        // qualifies.
        presenter = ImagesPresenter(imagesParent, this)
        readArguments()
    }

    /**
     * With no arguments bundle, the model is left unset and both flags become false through the
     * elvis fallback; a missing key also reads as false.
     */
    fun readArguments() {
        // The safe cast gives null when the stored value is absent or not a List, so setModel is
        // skipped rather than failing.
        val list = arguments?.getSerializable(KEY_ATTACHMENTS) as? List<ImageItem>
        if (list != null) {
            presenter?.setModel(list)
        }
        val supportAddNewAttach = arguments?.getBoolean(KEY_SUPPORT_ADD_NEW_ATTACH) ?: false
        presenter?.setSupportAddAttach(supportAddNewAttach)
        val supportDeleteAttach = arguments?.getBoolean(KEY_SUPPORT_DELETE_ATTACH) ?: false
        presenter?.setSupportDeleteAttach(supportDeleteAttach)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_images, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment view exists by now because onCreateView has returned, so findViewById can
        // succeed.
        onFindViews()
        onPostFindViews()
        onSetListeners()
    }

    private fun onFindViews() {
        contentRecyclerView = view?.findViewById(R.id.frg_images_content_recycler_view)
    }

    private fun onPostFindViews() {
        contentAdapter.setListener(this)
        // The column count comes from an integer resource, so it can vary by configuration without
        // code changes.
        val spanCount = resources.getInteger(R.integer.images_size_in_row)
        contentRecyclerView?.run {
            layoutManager = GridLayoutManager(this@ImagesFragment.context, spanCount)
            adapter = contentAdapter
        }
    }

    private fun onSetListeners() {}

    override fun onResume() {
        super.onResume()
        // Each bind here is paired with the unbind in onPause, so the presenter holds this view
        // only while the fragment is resumed.
        presenter?.bindView(this)
    }

    override fun onPause() {
        presenter?.unbindView()
        super.onPause()
    }

    override fun setContentList(images: List<ImageItem>) {
        // The adapter's whole contents are replaced, not merged.
        contentAdapter.clearAndAddAll(images)
    }

    override fun showImages(images: List<ImageItem>, position: Int, isSupportDeleteAttach: Boolean) {
        activity?.run {
            val intent = Intent(this, GalleryActivity::class.java)
            // The list is cast to Serializable because it travels as an Intent extra.
            intent.putExtra(GalleryActivity.KEY_INTENT_LIST_IMAGE_LOADER, images as Serializable)
            intent.putExtra(GalleryActivity.KEY_INTENT_IMAGE_POSITION, position)
            intent.putExtra(GalleryActivity.KEY_INTENT_IS_DELETABLE, isSupportDeleteAttach)
            // The fragment starts the gallery so the result comes back to onActivityResult below
            this@ImagesFragment.startActivityForResult(intent, REQUEST_GALLERY)
        }
    }

    override fun addNewImage() {
        // getString and showDialog both need a context, so nothing is shown while the fragment is
        // detached.
        if (context == null) {
            return
        }
        val list = listOf(ChooseItem(getString(R.string.frg_image_camera), PhotoAction.CAMERA),
                ChooseItem(getString(R.string.frg_image_gallery), PhotoAction.GALLERY))

        ChooseItemDialog().run {
            setListener(object : ChooseItemListener {
                override fun onItemSelected(item: Any) {
                    // The dialog passes the selected value as Any, and it is forwarded unchanged
                    // for the presenter to interpret.
                    presenter?.onMakeImage(item)
                }
            })
            showDialog(context!!, R.string.frg_image_add_photo, list)
        }
    }

    /**
     * This is not an interface override; it lets outside code push a new item through the
     * presenter.
     */
    fun addImageItem(imageItem: ImageItem, isSupportAddAttach: Boolean) {
        presenter?.addImageItem(imageItem, isSupportAddAttach)
    }

    override fun onImageClicked(imageItem: ImageItem) {
        presenter?.onImageClicked(imageItem)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results or other request codes are ignored, so the presenter sees only
        // confirmed deletions.
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            val list = data?.getSerializableExtra(GalleryActivity.KEY_DELETED_IMAGES) as? List<ImageItem>
            if (list != null) {
                presenter?.onImagesDeleted(list)
            }
        }
    }

    override fun onDestroy() {
        // The host reference is dropped so the fragment does not keep the host alive after it is
        // destroyed.
        imagesParent = null
        super.onDestroy()
    }

    companion object {
        /**
         * Must match the check in onActivityResult for gallery results to be handled.
         */
        private const val REQUEST_GALLERY = 11
        /**
         * These keys are what readArguments reads from the arguments bundle.
         */
        const val KEY_ATTACHMENTS = ".key_attachments"
        const val KEY_SUPPORT_ADD_NEW_ATTACH = ".key_support_add_new_attach"
        const val KEY_SUPPORT_DELETE_ATTACH = ".key_support_delete_attach"
    }
}
