package com.zenvozo.carrymap.bookmarks.create.repository

import com.zenvozo.carrymap.bookmarks.create.model.IBookmark

/**
 * The stored bookmarks. Each change answers whether it was written.
 */
interface IBookmarkRepository {
    val bookmarks: List<IBookmark>

    val bookmarksSize: Int

    /**
     * The name offered for a new bookmark, made from the given base text.
     */
    fun getBookmarkDefaultName(resourceName: String?): String

    fun hasBookmark(bookmarkName: String): Boolean

    fun addBookmark(bookmark: IBookmark): Boolean

    fun updateBookmark(bookmark: IBookmark): Boolean

    fun removeBookmark(bookmark: IBookmark): Boolean
}
