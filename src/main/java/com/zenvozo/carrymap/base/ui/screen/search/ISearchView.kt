package com.zenvozo.carrymap.base.ui.screen.search

import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.sdk.geometry.GeoPoint

/**
 * A search bar with its lists, as its presenter drives it.
 */
interface ISearchView<TActivity : Activity> {

    /**
     * May be null, so callers check before using the activity.
     */
    val searchViewActivity: TActivity?

    /** True when search results are listed (shown or collapsed). */
    val searchViewHasResults: Boolean

    /**
     * completion may be null; SearchFragment calls it at once, after the type is applied and
     * reported.
     */
    fun searchViewApplyViewType(viewType: Search.UIData.ViewType, animated: Boolean, completion: (() -> Unit)?)

    fun searchViewApplyMode(mode: Search.UIData.SearchMode)

    fun searchViewApplyText(text: String, mode: Search.UIData.SearchMode)

    /**
     * SearchFragment also focuses the bar when the keyboard is shown and unfocuses it when hidden.
     */
    fun searchViewSetKeyboardHidden(hidden: Boolean)

    fun searchViewShowSuggestions(group: Search.SuggestionsGroup)

    fun searchViewShowResults(groups: List<SearchGroup>)

    fun searchViewShowMessage(message: Message)

    /** Shows the point's coordinates as the query. */
    fun searchViewApplyGeoPoint(point: GeoPoint)
}
