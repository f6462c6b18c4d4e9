/*
 * Contract the presenter uses to drive the bookmark UI: messages, toasts, the name dialog and
 * hiding it and the menu.
 */
package com.zenvozo.carrymap.bookmarks.create.view

import com.zenvozo.carrymap.bookmarks.create.model.BookmarkExtent
import com.zenvozo.carrymap.sdk.geometry.GeoPoint

interface IBookmarksView {
    fun showMessage(title: String?, description: String?)
    fun showToast(message : String)
    fun showDialog(message: String, defaultName: String, callback: Callback)
    /**
     * Reports the dialog outcome; extent defaults to null, so feature bookmarks pass only name,
     * scale and point.
     */
    interface Callback {
        fun onPositiveButtonClicked(
            newName: String,
            scale: Double?,
            centerPoint: GeoPoint?,
            extent: BookmarkExtent? = null
        )
        fun onCancelButtonClicked()
    }
    fun hideInputDialog()
    fun hideMenu()
    /**
     * Default does nothing, so implementers need not react to a save.
     */
    fun handleSuccessfulBookmarkSaving() {
    }
}
