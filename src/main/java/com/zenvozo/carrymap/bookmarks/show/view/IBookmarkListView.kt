package com.zenvozo.carrymap.bookmarks.show.view

import com.zenvozo.carrymap.bookmarks.create.model.IBookmark

/**
 * The bookmark list screen.
 */
interface IBookmarkListView {

    interface Callback {
        fun onPositiveButtonClicked(newName: String)

        fun onCancelButtonClicked()
    }

    fun setContentList(bookmarks: List<IBookmark>)

    /**
     * Returns the chosen bookmark to the map and closes the list.
     */
    fun openBookmark(bookmark: IBookmark)

    /**
     * Asks for a name; the dialog stays until hideDialog.
     */
    fun showDialog(message: CharSequence?, defaultName: String, callback: Callback)

    fun hideDialog()

    fun showMessage(header: CharSequence?, message: CharSequence?)
}
