package com.zenvozo.carrymap.base.ui.screen.search

import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup
import com.zenvozo.carrymap.sdk.detected.DetectRow

/**
 * What a search view reports to its presenter.
 */
interface ISearchViewHandler {

    /** The views are ready to show the search state. */
    fun searchViewDidLoad()

    fun searchViewBarDidBecomeFocused()

    /** The query changed; byUser is false for text set by code. */
    fun searchViewTextDidChange(text: String, byUser: Boolean)

    /** The keyboard's done key asked to search for the text. */
    fun searchViewTextDidEnter(text: String)

    fun searchViewModeButtonDidTap()

    fun searchViewCloseDidTap()

    fun searchViewLeftButtonDidTap()

    /**
     * text is the suggestion the user picked.
     */
    fun searchViewSuggestionDidSelect(text: String)

    /**
     * row is the result row the user tapped.
     */
    fun searchViewResultDidSelect(row: DetectRow)

    /** More rows of the group are asked for; an empty group asks for its first page. */
    fun searchViewShowMoreDidTap(group: SearchGroup)

    /** The view shows the view type now, also when it was set from outside the presenter. */
    fun searchViewDidApplyViewType(viewType: Search.UIData.ViewType)

    /**
     * The last call; SearchFragment drops its handler right after it.
     */
    fun searchViewDidDestroy()
}
