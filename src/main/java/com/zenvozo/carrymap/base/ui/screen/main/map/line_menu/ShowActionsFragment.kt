/*
 * A vertical action menu whose items are rebuilt on each open: export PDF always, add bookmark
 * first when allowed, and project share last when a project file exists. Taps are ignored while
 * the map's draw manager is started.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.R

@Layout(layoutName = "frg_show_actions")
class ShowActionsFragment : LineMenuFragment() {
    var isAddBookmarkAllowed = false
    fun isProjectShareAvailable() = getCastActivity().isProjectFileExists()

    override val items get() : List<Item> {
        val items = arrayListOf(ActionItem.EXPORT_PDF)
        // Inserting at index 0 puts the bookmark first: with both flags true the order is
        // ADD_BOOKMARK, EXPORT_PDF, PROJECT_SHARE.
        if (isAddBookmarkAllowed) items.add(0, ActionItem.ADD_BOOKMARK)
        if (isProjectShareAvailable()) items.add(ActionItem.PROJECT_SHARE)
        return items.map { Item(it.menuImage.line_menu(), it) }
    }
    override val defaultButtonImageRID: Int get() = R.drawable.img_show_actions
    override val activeButtonImageRID: Int get() = R.drawable.img_show_actions_active
    override val orientation: Orientation get() = Orientation.VERTICAL
    override fun isClickEnabled(): Boolean {
        return !getCastActivity().mapListener.mapView.drawManager.isStarted()
    }
}
