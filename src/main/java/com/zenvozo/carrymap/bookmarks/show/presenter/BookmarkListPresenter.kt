package com.zenvozo.carrymap.bookmarks.show.presenter

import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.bookmarks.show.RIDContainer
import com.zenvozo.carrymap.bookmarks.show.interactor.BookmarksStoreInteractor
import com.zenvozo.carrymap.bookmarks.show.view.IBookmarkListView
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.repo.resources.ResourceRepository
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The bookmark list: loads the bookmarks each time the screen is shown, filters them by the
 * search text and, on request, by the map extent, and opens, renames and deletes them.
 */
class BookmarkListPresenter(
    private val resourceRepository: ResourceRepository,
    private val storeInteractor: BookmarksStoreInteractor
) : ItemClickListener {

    /**
     * The map's extent in WGS84, which the extent filter keeps bookmarks within.
     */
    var mapExtent: Envelope? = null

    private var viewReference: WeakReference<IBookmarkListView>? = null
    private var bookmarks: List<IBookmark> = emptyList()
    private var query = ""
    private var isFilteredByExtent = false

    private val view: IBookmarkListView?
        get() = viewReference?.get()

    private val texts: RIDContainer.Texts?
        get() = RIDContainer.shared?.texts

    fun bindView(view: IBookmarkListView) {
        viewReference = WeakReference(view)
        load()
    }

    fun unbindView() {
        viewReference = null
    }

    fun onSearch(query: String) {
        this.query = query.trim()
        refresh()
    }

    fun filterByExtent() {
        isFilteredByExtent = true
        refresh()
    }

    fun showAll() {
        isFilteredByExtent = false
        refresh()
    }

    private fun load() {
        storeInteractor.load(object : BookmarksStoreInteractor.LoadCallback {
            override fun onLoadBookmarks(bookmarks: List<IBookmark>) {
                this@BookmarkListPresenter.bookmarks = bookmarks
                refresh()
            }
        })
    }

    private fun refresh() {
        val view = view ?: return
        val text = query.lowercase(Locale.getDefault())
        val list = bookmarks.filter { bookmark ->
            (text.isEmpty() || (bookmark.name ?: "").lowercase(Locale.getDefault()).contains(text)) &&
                    (!isFilteredByExtent || isInMapExtent(bookmark))
        }
        view.setContentList(list)
    }

    private fun isInMapExtent(bookmark: IBookmark): Boolean {
        val mapExtent = mapExtent ?: return false
        val extent = bookmark.extent ?: return false
        val envelope = Envelope(
            extent.xmin ?: Double.NaN,
            extent.ymin ?: Double.NaN,
            extent.xmax ?: Double.NaN,
            extent.ymax ?: Double.NaN,
            SpatialReference.wgs84()
        )
        return mapExtent.intersects(envelope)
    }

    // ===========================================================================================
    // ItemClickListener

    override fun onClickItem(bookmark: IBookmark) {
        view?.openBookmark(bookmark)
    }

    override fun onDeleteBookmarkItem(bookmark: IBookmark) {
        storeInteractor.removeBookmark(bookmark, object : BookmarksStoreInteractor.UpdateCallback {
            override fun onSuccess() {
                bookmarks = bookmarks.filter { it !== bookmark }
                refresh()
            }

            override fun onFailed() {
                view?.showMessage(texts?.header_attention, texts?.msg_bookmark_can_not_be_removed)
            }
        })
    }

    /**
     * Asks for the new name; a name another bookmark has is refused and the dialog stays open.
     */
    override fun onRenameItem(bookmark: IBookmark) {
        val view = view ?: return
        view.showDialog(
            texts?.msg_enter_bookmark_new_name,
            bookmark.name ?: "",
            object : IBookmarkListView.Callback {
                override fun onPositiveButtonClicked(newName: String) {
                    val name = newName.trim()
                    if (name.isEmpty()) return
                    if (name == bookmark.name) {
                        this@BookmarkListPresenter.view?.hideDialog()
                        return
                    }
                    if (storeInteractor.hasConflict(name)) {
                        this@BookmarkListPresenter.view?.showMessage(
                            texts?.header_attention, texts?.msg_same_bookmark_exists
                        )
                        return
                    }
                    val oldName = bookmark.name
                    bookmark.name = name
                    storeInteractor.updateBookmark(bookmark, object : BookmarksStoreInteractor.UpdateCallback {
                        override fun onSuccess() {
                            this@BookmarkListPresenter.view?.hideDialog()
                            refresh()
                        }

                        override fun onFailed() {
                            bookmark.name = oldName
                            this@BookmarkListPresenter.view?.showMessage(
                                texts?.header_attention, texts?.msg_bookmark_can_not_be_saved
                            )
                        }
                    })
                }

                override fun onCancelButtonClicked() {
                    this@BookmarkListPresenter.view?.hideDialog()
                }
            }
        )
    }
}
