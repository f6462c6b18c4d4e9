package com.zenvozo.carrymap.bookmarks.show.view

import com.zenvozo.carrymap.actions.Action

/**
 * One row of the bookmark list.
 */
interface IBookmarkView {
    fun setBookmarkText(text: String)

    fun setBookmarkDescription(text: String)

    /**
     * A disabled row shows a bookmark outside the map's extent and can't be opened.
     */
    fun setBookmarkEnable(isEnable: Boolean)

    fun showActions(actions: List<Action>)
}
