/*
 * Supplies the bookmarks list. It creates one BookmarkPresenter per bookmark model and one
 * BookmarkHolder per row, inflating the row layout named in the shared RIDContainer. The shared
 * click handler, the current bookmarkType and the logger are copied into each presenter or holder
 * when it is created.
 */
package com.zenvozo.carrymap.bookmarks.show.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.bookmarks.show.RIDContainer
import com.zenvozo.carrymap.bookmarks.show.presenter.BookmarkPresenter
import com.zenvozo.carrymap.bookmarks.show.presenter.ItemClickListener
import com.zenvozo.carrymap.mvp.RecyclerListAdapter
import com.zenvozo.iservices.ILog
import com.zenvozo.repo.resources.ResourceRepository

internal class BookmarksAdapter(private val resourceRepository: ResourceRepository, val handler: ItemClickListener?)
    : RecyclerListAdapter<IBookmark, BookmarkPresenter, BookmarkHolder>() {

    var logEvent: ILog? = null

    /**
     * The setter pushes the new type to every presenter that already exists, and createPresenter
     * gives it to later ones, so all rows stay on the same type.
     */
    var bookmarkType: BookmarkType? = null
        set(value) {
            field = value
            for (presenter in presenters.values) {
                presenter?.bookmarkType = value
            }
        }

    override fun createPresenter(model: IBookmark) = BookmarkPresenter(resourceRepository).apply {
        this.handler = this@BookmarksAdapter.handler
        this.model = model
        this.bookmarkType = this@BookmarksAdapter.bookmarkType
    }

    /**
     * A null guid falls back to one fixed id, so every bookmark without a guid gets the same id.
     */
    override fun getModelId(model: IBookmark) = model.guid ?: ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkHolder {
        // RIDContainer.shared must be set before any row is created; otherwise !! throws.
        val rids = RIDContainer.shared!!.listItemRIDs
        val view = LayoutInflater.from(parent.context).inflate(rids.listItemLayoutRID, parent, false)
        // The logger is copied at creation, so holders that already exist keep the previous logger
        // if logEvent changes later.
        return BookmarkHolder(rids, view).also {
            it.logEvent = this@BookmarksAdapter.logEvent
        }
    }
}
