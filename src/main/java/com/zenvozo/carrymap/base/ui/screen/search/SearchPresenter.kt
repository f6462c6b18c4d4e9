/*
 * Runs the search bar from the view's callbacks. Each callback updates the query, mode and view
 * type held in State, then pushes them back to the weakly held view. The interactor, set through
 * setInteractor, supplies the history and does the searching. Typing or focusing the bar leads to
 * showSuggestions, while entering text, picking a suggestion or pressing the left button leads to
 * search. In the default mode, search fills the result groups and broadcasts their rows to the
 * map. In the other modes it reads a point and hands it to the output. Until a view and an
 * interactor are set, callbacks do little or nothing.
 */
package com.zenvozo.carrymap.base.ui.screen.search

import android.content.Intent
import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment
import com.zenvozo.carrymap.base.ui.screen.search.interactor.SearchInteractor
import com.zenvozo.carrymap.controls.core.keeper.Keeper
import com.zenvozo.carrymap.sdk.detected.DetectRow
import java.lang.ref.WeakReference

/**
 * Runs the search bar: the query and mode of the bar, suggestions from the history while typing,
 * a text search over the map's layers or the reading of typed coordinates, and the handing of a
 * chosen result to the output. Found rows are also shown on the map.
 */
class SearchPresenter<TActivity : Activity> : ISearchViewHandler {

    /** What the search shows and where its results go. */
    class State {
        /**
         * Outlives the view, so searchViewDidLoad can replay the text, mode, results and view type
         * onto a view that is created again.
         */
        val uiData = Search.UIData()
        var results: List<SearchGroup> = emptyList()
        /**
         * Held weakly, so output turns null once the referent is gone, and every call on it goes
         * through ?. and is then skipped.
         */
        private var outputReference: WeakReference<Search.IOutput>? = null

        val output: Search.IOutput?
            get() = outputReference?.get()

        fun setOutput(output: WeakReference<Search.IOutput>?) {
            outputReference = output
        }
    }

    val state = State()
    /**
     * Each handler reads this through get(); with no view it returns early or skips the view
     * calls.
     */
    var view: WeakReference<ISearchView<TActivity>>? = null
    /**
     * While this is null, search returns at once, suggestions come back empty, and cancel, paging
     * and dispose do nothing.
     */
    private var interactor: SearchInteractor? = null

    fun setInteractor(interactor: SearchInteractor) {
        this.interactor = interactor
    }

    private val uiData: Search.UIData
        get() = state.uiData

    /**
     * The stored view type is applied without animation, because the view is only being restored
     * to where it was.
     */
    override fun searchViewDidLoad() {
        val view = view?.get() ?: return
        // A closed search would hide the bar itself, so the bar starts collapsed but shown.
        if (uiData.viewType == Search.UIData.ViewType.closed) {
            uiData.viewType = Search.UIData.ViewType.presented
        }
        view.searchViewApplyMode(uiData.mode)
        view.searchViewApplyText(uiData.text, uiData.mode)
        view.searchViewShowResults(state.results)
        applyViewType(uiData.viewType, false)
    }

    override fun searchViewBarDidBecomeFocused() {
        showSuggestions()
    }

    /**
     * Only a change made by the user refreshes the suggestions; text set with byUser false just
     * updates the stored text.
     */
    override fun searchViewTextDidChange(text: String, byUser: Boolean) {
        uiData.text = text
        if (byUser) {
            showSuggestions()
        }
    }

    override fun searchViewTextDidEnter(text: String) {
        uiData.text = text
        search(text)
    }

    override fun searchViewModeButtonDidTap() {
        val view = view?.get() ?: return
        // The mode moves to its next value, and the text is applied again with it, since
        // searchViewApplyText takes the mode.
        uiData.mode = uiData.mode.next
        view.searchViewApplyMode(uiData.mode)
        view.searchViewApplyText(uiData.text, uiData.mode)
        showSuggestions()
    }

    override fun searchViewCloseDidTap() {
        val view = view?.get() ?: return
        // The running search is cancelled before the results are cleared below.
        interactor?.cancelSearch()
        uiData.clear()
        state.results = emptyList()
        view.searchViewApplyMode(uiData.mode)
        view.searchViewApplyText(uiData.text, uiData.mode)
        view.searchViewShowResults(state.results)
        view.searchViewSetKeyboardHidden(true)
        applyViewType(Search.UIData.ViewType.presented, true)
        clearMap()
    }

    override fun searchViewLeftButtonDidTap() {
        // In suggestions, the left button searches the current text. When closed or presented, it
        // reopens earlier results if there are any, and otherwise shows the suggestions.
        when (uiData.viewType) {
            // In the results the left button is the way back to the query.
            Search.UIData.ViewType.results -> showSuggestions()
            Search.UIData.ViewType.suggestions -> search(uiData.text)
            Search.UIData.ViewType.closed, Search.UIData.ViewType.presented ->
                if (state.results.isEmpty()) showSuggestions() else applyViewType(Search.UIData.ViewType.results, true)
        }
    }

    override fun searchViewSuggestionDidSelect(text: String) {
        uiData.text = text
        view?.get()?.searchViewApplyText(text, uiData.mode)
        search(text)
    }

    override fun searchViewResultDidSelect(row: DetectRow) {
        view?.get()?.searchViewSetKeyboardHidden(true)
        applyViewType(Search.UIData.ViewType.presented, true)
        state.output?.searchOutputPresentFeature(row)
    }

    override fun searchViewShowMoreDidTap(group: SearchGroup) {
        // The group is filled in place, so the same state.results is shown again and all rows read
        // so far are sent to the map.
        interactor?.nextPage(group) {
            view?.get()?.searchViewShowResults(state.results)
            showOnMap(uiData.text, state.results)
        }
    }

    override fun searchViewDidApplyViewType(viewType: Search.UIData.ViewType) {
        // Storing the view's reported type keeps the checks in showSuggestions and the left button
        // in step with the screen.
        uiData.viewType = viewType
    }

    override fun searchViewDidDestroy() {
        interactor?.dispose()
    }

    private fun showSuggestions() {
        val view = view?.get() ?: return
        val text = uiData.text
        val suggestions = interactor?.getSuggestions(uiData.mode, text) ?: emptyArray()
        view.searchViewShowSuggestions(Search.SuggestionsGroup(suggestions, text))
        // The switch happens only when suggestions are not already shown, so an open list is
        // refreshed without animating again.
        if (uiData.viewType != Search.UIData.ViewType.suggestions) {
            applyViewType(Search.UIData.ViewType.suggestions, true)
        }
    }

    /** Searches the text by the current mode. */
    private fun search(query: String) {
        // Input like "  52.1 " becomes "52.1". Empty or blank text, or a missing interactor, ends
        // the search with nothing changed.
        val text = query.trim()
        val interactor = interactor ?: return
        if (text.isEmpty()) {
            return
        }
        val mode = uiData.mode
        // The query goes into the mode's history before anything runs, even when the coordinates
        // later fail to parse.
        interactor.addQuery(mode, text)
        view?.get()?.searchViewSetKeyboardHidden(true)
        if (mode == Search.UIData.SearchMode.default_) {
            // The results view opens at once with an empty list, and the completion fills it. A
            // null result, meaning there is no map, shows as empty.
            state.results = emptyList()
            view?.get()?.searchViewShowResults(state.results)
            applyViewType(Search.UIData.ViewType.results, true)
            interactor.search(text) { groups ->
                state.results = groups ?: emptyList()
                view?.get()?.searchViewShowResults(state.results)
                showOnMap(text, state.results)
            }
        } else {
            val point = interactor.parsePoint(mode, text)
            // On a failed parse the bar stays as it is and shows a warning; a parsed point
            // collapses the bar and goes to the output.
            if (point == null) {
                view?.get()?.searchViewShowMessage(Message(R.string.header_attention, R.string.search_parse_coords_failed))
                return
            }
            applyViewType(Search.UIData.ViewType.presented, true)
            state.output?.searchOutputPresentGeoPoint(point)
        }
    }

    private fun applyViewType(viewType: Search.UIData.ViewType, animated: Boolean) {
        uiData.viewType = viewType
        view?.get()?.searchViewApplyViewType(viewType, animated, null)
        // The map's menu button gives way to the expanded search and comes back when it folds.
        val collapsed = viewType == Search.UIData.ViewType.closed || viewType == Search.UIData.ViewType.presented
        // The results or suggestions view gives (false, true), and closed or presented gives
        // (true, false).
        state.output?.searchOutputHandleButtonMode(collapsed, !collapsed)
    }

    /** Marks the rows read so far on the map. */
    private fun showOnMap(query: String, groups: List<SearchGroup>) {
        // Rows from all groups are merged into one list, wrapped in a Keeper, and broadcast within
        // the app's own package.
        val activity = view?.get()?.searchViewActivity ?: return
        val rows = ArrayList<DetectRow>()
        for (group in groups) {
            rows.addAll(group.searchData.detectRows)
        }
        val intent = Intent(MapFragment.ACTION_SHOW_SEARCH_FEATURES)
            .setPackage(activity.packageName)
            .putExtra(MapFragment.KEY_INTENT_SEARCH_QUERY, query)
            .putExtra(MapFragment.KEY_INTENT_KEEPER_SEARCH_DATA, Keeper<List<DetectRow>>(rows))
        activity.sendBroadcast(intent)
    }

    private fun clearMap() {
        val activity = view?.get()?.searchViewActivity ?: return
        activity.sendBroadcast(Intent(MapFragment.ACTION_CLEAR_SEARCH_RESULTS).setPackage(activity.packageName))
    }
}
