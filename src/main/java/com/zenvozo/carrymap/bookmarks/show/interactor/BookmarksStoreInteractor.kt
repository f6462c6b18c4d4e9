/*
 * Wraps a bookmark repository so that loading, removing and updating run on the background thread,
 * with results handed back on the main thread. Each write reports the repository's boolean result
 * as onSuccess or onFailed. Callbacks are optional: with a null callback the work still runs but
 * nothing is reported. hasConflict is the exception, because it queries the repository directly on
 * the caller's thread.
 */
package com.zenvozo.carrymap.bookmarks.show.interactor

import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.bookmarks.create.repository.IBookmarkRepository
import com.zenvozo.threading.IBackgroundThread
import com.zenvozo.threading.IMainThread

class BookmarksStoreInteractor(
        val mainThread: IMainThread,
        val backgroundThread: IBackgroundThread,
        private val repository: IBookmarkRepository
) {

    interface LoadCallback {
        fun onLoadBookmarks(bookmarks: List<IBookmark>)
    }

    interface UpdateCallback {
        fun onSuccess()
        fun onFailed()
    }

    fun load(loadCallback: LoadCallback?) {

        backgroundThread.post {

            // Newest bookmarks first
            val bookmarks = repository.bookmarks.sortedBy { it.creationDate }.asReversed()

            mainThread.post {
                loadCallback?.onLoadBookmarks(bookmarks)
            }
        }
    }

    fun removeBookmark(bookmark: IBookmark, updateCallback: UpdateCallback?) {

        backgroundThread.post {
            val removed = repository.removeBookmark(bookmark)

            mainThread.post {
                if (removed) updateCallback?.onSuccess() else updateCallback?.onFailed()
            }
        }
    }

    fun updateBookmark(bookmark: IBookmark, updateCallback: UpdateCallback?) {

        backgroundThread.post {
            val updated = repository.updateBookmark(bookmark)

            mainThread.post {
                if (updated) updateCallback?.onSuccess() else updateCallback?.onFailed()
            }
        }
    }

    /**
     * Runs synchronously on the calling thread; true means the repository already holds a bookmark
     * with this name.
     */
    fun hasConflict(bookmarkName: String): Boolean {
        return repository.hasBookmark(bookmarkName)
    }
}
