package com.zenvozo.carrymap.bookmarks.create.view

/**
 * The host of the bookmark tools: its menu closes once a bookmark is saved or opened.
 */
interface BookmarkListener {
    fun hideMenu()
}
