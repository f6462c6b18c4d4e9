package com.zenvozo.carrymap.bookmarks.show.presenter

import com.zenvozo.carrymap.bookmarks.create.model.IBookmark

/**
 * Told what the user does with a row of the bookmark list.
 */
interface ItemClickListener {
    fun onClickItem(bookmark: IBookmark)

    fun onRenameItem(bookmark: IBookmark)

    fun onDeleteBookmarkItem(bookmark: IBookmark)
}
