package com.zenvozo.carrymap.bookmarks.create.presenter

import com.zenvozo.carrymap.bookmarks.create.view.IBookmarksView
import com.zenvozo.carrymap.bookmarks.show.view.BookmarkType

interface IBookmarksPresenter {
    fun bindView(view: IBookmarksView)

    fun unbindView()

    /**
     * Asks for the name of a new bookmark of the type and saves it.
     */
    fun onAddBookmarkClicked(bookmarkType: BookmarkType)
}
