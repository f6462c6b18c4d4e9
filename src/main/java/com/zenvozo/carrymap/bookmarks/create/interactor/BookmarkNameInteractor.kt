/*
 * Wraps the bookmark repository for the create-bookmark flow: it builds a default name from the
 * shared bookmark_name text, checks whether a name is already taken, and saves a bookmark.
 */
package com.zenvozo.carrymap.bookmarks.create.interactor

import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.bookmarks.create.repository.IBookmarkRepository
import com.zenvozo.carrymap.bookmarks.show.RIDContainer
import com.zenvozo.repo.resources.ResourceRepository

class BookmarkNameInteractor(
    private val resourceRepository: ResourceRepository,
    private val repository: IBookmarkRepository
    ) {

    fun getBookmarkName(): String {
        // A null text is passed on when RIDContainer.shared or its texts are null.
        return repository.getBookmarkDefaultName(RIDContainer.shared?.texts?.bookmark_name)
    }

    fun hasConflict(bookmarkName: String): Boolean {
        return repository.hasBookmark(bookmarkName)
    }

    fun saveBookmark(bookmark: IBookmark): Boolean {
        return repository.addBookmark(bookmark)
    }

}
