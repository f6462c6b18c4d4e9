/*
 * The screen is a full-screen ViewPager built in code over a mutable list of images, with a second
 * list holding the images the user removed. On re-creation the image list comes from the saved
 * state, otherwise from the intent, and both lists are saved again in onSaveInstanceState, so
 * deletions survive a rotation. The home button and the last deletion both call finish, which sets
 * RESULT_OK with the deleted list only when that list is non-empty. The title shows the current
 * page number and is refreshed on page changes and after each deletion.
 */
package com.zenvozo.carrymap.gallery

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.images.view.ImageHolder

/**
 * Shows the images of a feature one by one, starting at the given position. Where deletion is
 * allowed the user can delete images; closing the screen then hands the deleted images back.
 */
class GalleryActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "GalleryActivity"
        /**
         * KEY_DELETED_IMAGES serves as both the saved-state key and the result extra the caller
         * reads.
         */
        const val KEY_INTENT_LIST_IMAGE_LOADER = "$TAG.key_intent_list_image_loader"
        const val KEY_INTENT_IMAGE_POSITION = "$TAG.key_intent_image_position"
        const val KEY_INTENT_IS_DELETABLE = "$TAG.key_intent_is_deletable"
        const val KEY_DELETED_IMAGES = "$TAG.key_deleted_images"
        private const val MENU_DELETE = 1
        private const val KEY_STATE_IMAGES = "$TAG.key_state_images"
    }

    private val images = ArrayList<ImageItem>()
    private val deletedImages = ArrayList<ImageItem>()
    private var isDeletable = false
    private lateinit var pager: ViewPager
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state comes first because the intent still holds the full starting list, so
        // reading it after a re-creation would bring deleted images back. The as? cast yields an
        // empty gallery, not a crash, when the extra is missing or of another type.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val list = (savedInstanceState?.getSerializable(KEY_STATE_IMAGES)
            ?: intent.getSerializableExtra(KEY_INTENT_LIST_IMAGE_LOADER)) as? List<ImageItem>
        list?.let { images.addAll(it) }
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val deleted = savedInstanceState?.getSerializable(KEY_DELETED_IMAGES) as? List<ImageItem>
        deleted?.let { deletedImages.addAll(it) }
        // The flag is not saved, because the intent is kept across re-creation.
        isDeletable = intent.getBooleanExtra(KEY_INTENT_IS_DELETABLE, false)

        pager = ViewPager(this)
        // A view id lets the ViewPager save and restore its own state when the activity is
        // re-created.
        pager.id = View.generateViewId()
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = adapter
        setContentView(pager)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val position = intent.getIntExtra(KEY_INTENT_IMAGE_POSITION, 0)
        // A position out of range leaves the pager on the first page, for example position 5 with
        // three images.
        if (position in images.indices) pager.setCurrentItem(position, false)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateTitle()
        })
        updateTitle()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_STATE_IMAGES, images)
        outState.putSerializable(KEY_DELETED_IMAGES, deletedImages)
    }

    private fun updateTitle() {
        title = if (images.isEmpty()) {
            getString(R.string.act_gallery_txt_caption)
        } else {
            "${getString(R.string.act_gallery_txt_caption)} ${pager.currentItem + 1}/${images.size}"
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isDeletable) {
            // The delete entry exists only when the intent allowed deletion, and it always sits in
            // the action bar.
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.action_delete)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            MENU_DELETE -> {
                deleteCurrent()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun deleteCurrent() {
        val position = pager.currentItem
        if (position !in images.indices) return
        // The image moves from the shown list to the deleted list. Because getItemPosition returns
        // POSITION_NONE, the change notice rebuilds every page.
        deletedImages.add(images.removeAt(position))
        adapter.notifyDataSetChanged()
        // The last image gone, the screen closes with the result.
        if (images.isEmpty()) {
            finish()
        } else {
            updateTitle()
        }
    }

    override fun finish() {
        // When nothing was deleted no result is set, so the caller sees the default
        // RESULT_CANCELED.
        if (deletedImages.isNotEmpty()) {
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_DELETED_IMAGES, deletedImages))
        }
        super.finish()
    }

    private inner class Adapter : PagerAdapter() {

        override fun getCount(): Int = images.size

        /**
         * The page key is the ImageView that instantiateItem returns, so identity is enough to
         * match them.
         */
        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        // Pages are rebuilt after a deletion, so no page shows an image that is gone.
        override fun getItemPosition(item: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(this@GalleryActivity)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            container.addView(imageView)
            // The longer side of the screen is used, for example 2340 on a 1080×2340 display, so
            // one loaded size can fill the page in either orientation.
            val size = maxOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
            ImageHolder.loadInto(imageView, images[position].imageDownloader, size)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
