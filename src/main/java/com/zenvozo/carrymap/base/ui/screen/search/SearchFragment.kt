/*
 * Renders the search state that a presenter decides. Events from the bar and the list go to
 * handler, and the handler answers through the ISearchView methods. The handler is built in
 * onPostFindViews from a Search.MapBuilder whose output is the main activity. It is told the views
 * are ready in onPostSetListeners and dropped in onDestroyView, so every call through it is
 * null-safe. The list switches between a suggestions adapter and a results adapter by view type.
 * The fragment also gives the interactor the loaded searchable layers and the map's spatial
 * reference.
 */
package com.zenvozo.carrymap.base.ui.screen.search

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.IconSize
import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.IDependantControl
import com.zenvozo.carrymap.base.ui.screen.search.interactor.SearchInteractor
import com.zenvozo.carrymap.base.ui.screen.search.view.SearchAdapter
import com.zenvozo.carrymap.controls.DEImageSource
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.map.layer.MapLayer
import com.zenvozo.carrymap.sdk.search.Searchable
import java.lang.ref.WeakReference

/**
 * The search bar over the map with its list, which shows either the suggestions for the query or
 * the results grouped by layer. The bar alone takes the frame's height while the search is
 * folded; the list fills the frame while it is open.
 */
@Layout(layoutName = "frg_search")
class SearchFragment : Fragment<MainActivity>(), ISearchView<MainActivity>, SearchBar.ISearchBarViewListener,
    SearchInteractor.IMapDataProvider, IDependantControl {

    val TAG: String = SearchFragment::class.java.name

    var handler: ISearchViewHandler? = null

    /** The frame of the main screen that holds this fragment. */
    var frameLayout: View? = null

    var searchBar: SearchBar? = null
    var listView: ExpandableListView? = null
    var progressLinearLayout: View? = null
    private var listParent: View? = null
    private var nothingFoundView: View? = null

    private var resultsAdapter: SearchAdapter? = null
    private val suggestionsAdapter = SuggestionsAdapter()
    /**
     * Starts closed, so the first searchViewApplyViewType call with any other type counts as a
     * change and sets the list adapter.
     */
    private var viewType = Search.UIData.ViewType.closed
    /**
     * Kept so that bar updates made by view type changes and keyboard focus use the last mode
     * applied.
     */
    private var mode = Search.UIData.SearchMode.default_

    override fun onFindViews() {
        super.onFindViews()
        searchBar = findViewById(R.id.frg_search_input_view)
        listView = findViewById(R.id.frg_search_result_expandable_list_view)
        progressLinearLayout = findViewById(R.id.frg_search_lin_progress)
        listParent = findViewById(R.id.frg_search_list_parent)
        nothingFoundView = findViewById(R.id.frg_search_nothing_found)
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        resultsAdapter = SearchAdapter(requireContext(), disposeHelper)
        val builder = Search.MapBuilder()
        builder.output = castActivity
        handler = builder.createSearchFragmentHandler(this)
    }

    override fun onSetListeners() {
        super.onSetListeners()
        // A weak reference, so the bar does not keep the fragment alive; the listener is cleared
        // again in onDestroyView.
        searchBar?.listener = WeakReference(this)
        // A bar inflated from a layout gets its listeners only here.
        searchBar?.onSetListeners()
        resultsAdapter?.setShowMoreListener { group -> handler?.searchViewShowMoreDidTap(group) }
        // In suggestions mode, a group tap picks the suggestion, and returning true stops the list
        // from expanding it. In results mode, returning false lets the normal expand and collapse
        // happen.
        listView?.setOnGroupClickListener { _, _, groupPosition, _ ->
            if (viewType == Search.UIData.ViewType.suggestions) {
                handler?.searchViewSuggestionDidSelect(suggestionsAdapter.getGroup(groupPosition))
                true
            } else {
                false
            }
        }
        listView?.setOnGroupExpandListener { groupPosition ->
            val group = resultsAdapter?.getGroup(groupPosition)
            // Groups of a search over several layers read their first rows when opened.
            if (viewType == Search.UIData.ViewType.results && group != null && group.isEmpty) {
                handler?.searchViewShowMoreDidTap(group)
            }
        }
        // Child clicks are always consumed; a position with no row is ignored.
        listView?.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val row = resultsAdapter?.getChild(groupPosition, childPosition)
            if (row != null) {
                handler?.searchViewResultDidSelect(row)
            }
            true
        }
    }

    override fun onPostSetListeners(savedInstanceState: Bundle?) {
        super.onPostSetListeners(savedInstanceState)
        handler?.searchViewDidLoad()
    }

    /**
     * The handler is told before the views go. Then both references are dropped, so neither side
     * calls into a destroyed view.
     */
    override fun onDestroyView() {
        handler?.searchViewDidDestroy()
        handler = null
        searchBar?.listener = null
        super.onDestroyView()
    }

    // region ISearchView

    override val searchViewActivity: MainActivity?
        get() = castActivity

    /**
     * Counts only result groups, whichever adapter is showing, so this can stay true in
     * suggestions mode while earlier results remain.
     */
    override val searchViewHasResults: Boolean
        get() = (resultsAdapter?.groupCount ?: 0) > 0

    override fun searchViewApplyViewType(viewType: Search.UIData.ViewType, animated: Boolean, completion: (() -> Unit)?) {
        // Compared before assigning so that the adapter is swapped only on a real change. Setting
        // the adapter again would reset the list's expanded groups.
        val changed = this.viewType != viewType
        this.viewType = viewType
        searchBar?.setupVisibility(viewType)
        searchBar?.applyViewType(viewType, mode)
        // Only suggestions and results open the list; closed and any other type fold the search to
        // the bar.
        val isOpen = viewType == Search.UIData.ViewType.suggestions || viewType == Search.UIData.ViewType.results
        if (changed) {
            listView?.setAdapter(if (viewType == Search.UIData.ViewType.suggestions) suggestionsAdapter else resultsAdapter)
            expandSingleResult()
        }
        listParent?.visibility = if (isOpen) View.VISIBLE else View.GONE
        // Runs after the list visibility is set, so the empty state follows the new type.
        showNothingFound()
        // Example: results makes the frame MATCH_PARENT, so the list fills the screen, while
        // closed sets WRAP_CONTENT, so the frame is just the bar. Assigning layoutParams back is
        // what makes the parent lay the frame out again.
        frameLayout?.let { frame ->
            frame.layoutParams?.let { params ->
                params.height = if (isOpen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                frame.layoutParams = params
            }
        }
        // The handler hears every applied type, repeats included, before the caller's completion
        // runs.
        handler?.searchViewDidApplyViewType(viewType)
        completion?.invoke()
    }

    override fun searchViewApplyMode(mode: Search.UIData.SearchMode) {
        this.mode = mode
        searchBar?.applyViewType(viewType, mode)
    }

    override fun searchViewApplyText(text: String, mode: Search.UIData.SearchMode) {
        searchBar?.applyText(text, mode)
    }

    override fun searchViewSetKeyboardHidden(hidden: Boolean) {
        // The bar's focus is set with the current mode first; then the soft keyboard follows.
        searchBar?.changeFocus(!hidden, mode)
        if (hidden) {
            keyboardUtils?.hide()
        } else {
            keyboardUtils?.show()
        }
    }

    override fun searchViewShowSuggestions(group: Search.SuggestionsGroup) {
        suggestionsAdapter.setSuggestions(group.suggestions)
    }

    override fun searchViewShowResults(groups: List<SearchGroup>) {
        // setAll replaces the groups; a lone group is then opened and the empty state is checked
        // against the new count.
        resultsAdapter?.setAll(groups)
        expandSingleResult()
        showNothingFound()
    }

    override fun searchViewShowMessage(message: Message) {
        showInfo(message)
    }

    override fun searchViewApplyGeoPoint(point: GeoPoint) {
        // Writes x then y, separated by a space, in the point's own spatial reference without
        // projecting it, and switches the bar to xy mode.
        searchBar?.applyText("${point.x} ${point.y}", Search.UIData.SearchMode.xy)
    }

    // endregion

    /** The rows of a single result group are shown at once. */
    private fun expandSingleResult() {
        // Example: one layer with hits opens at once, while two or more stay collapsed until
        // tapped. With a null adapter the comparison is false.
        if (viewType == Search.UIData.ViewType.results && resultsAdapter?.groupCount == 1) {
            listView?.expandGroup(0)
        }
    }

    private fun showNothingFound() {
        // Nothing-found shows only for results with no groups while the progress view is not
        // visible, so it stays hidden whenever progress is shown.
        val isEmptyResult = viewType == Search.UIData.ViewType.results && !searchViewHasResults &&
                progressLinearLayout?.visibility != View.VISIBLE
        nothingFoundView?.visibility = if (isEmptyResult) View.VISIBLE else View.GONE
    }

    // region ISearchBarViewListener

    override fun searchBarViewDidBecomeFocused() {
        handler?.searchViewBarDidBecomeFocused()
    }

    override fun searchBarViewDidEnter(text: CharSequence?) {
        // A null text from the bar is passed on as an empty string.
        handler?.searchViewTextDidEnter(text?.toString() ?: "")
    }

    override fun searchBarViewDidChange(text: CharSequence?, showKeyboard: Boolean) {
        // The bar's showKeyboard flag is what the handler receives as byUser.
        handler?.searchViewTextDidChange(text?.toString() ?: "", showKeyboard)
    }

    override fun searchBarViewCloseDidTap() {
        handler?.searchViewCloseDidTap()
    }

    override fun searchBarViewModeButtonDidClick() {
        handler?.searchViewModeButtonDidTap()
    }

    override fun searchBarViewLeftButtonDidTap() {
        handler?.searchViewLeftButtonDidTap()
    }

    // endregion

    // region IMapDataProvider

    override fun searchMapDataProviderGetSearchables(): List<Searchable> {
        // With no activity, map listener or map view, there is nothing to search, so the list is
        // empty.
        val layers = castActivity?.mapListener?.mapView?.layers ?: return emptyList()
        // Only loaded layers that implement Searchable are offered.
        return layers.filter { it.isLoad }.filterIsInstance<Searchable>()
    }

    // A map that draws nothing yet has no state, as MapFragment.getMapState has it.
    override fun searchMapDataProviderGetSpatialReference(): SpatialReference? =
        castActivity?.mapListener?.mapView?.takeIf { it.isDrawLayers }?.mapState?.spatialReference

    // endregion

    override fun dependantControlSetEnabled(enabled: Boolean) {
        val bar = searchBar ?: return
        // Null controls are skipped; a multi-input bar also has its x and y fields switched.
        listOf(bar.editText, bar.leftButton, bar.modeButton, bar.closeButton).forEach { it?.isEnabled = enabled }
        (bar as? com.zenvozo.carrymap.base.ui.screen.search.view.MultiInputSearchBar)?.let {
            it.xEditText?.isEnabled = enabled
            it.yEditText?.isEnabled = enabled
        }
    }

    /** The query suggestions, each as a group without children. */
    private inner class SuggestionsAdapter : BaseExpandableListAdapter() {

        private var suggestions: Array<String> = emptyArray()

        /**
         * The array is held, not copied; notifyDataSetChanged redraws the list when it is showing
         * this adapter.
         */
        fun setSuggestions(suggestions: Array<String>) {
            this.suggestions = suggestions
            notifyDataSetChanged()
        }

        override fun getGroupCount(): Int = suggestions.size

        /**
         * No children, so a suggestion group never has rows under it.
         */
        override fun getChildrenCount(groupPosition: Int): Int = 0

        override fun getGroup(groupPosition: Int): String = suggestions[groupPosition]

        override fun getChild(groupPosition: Int, childPosition: Int): Any? = null

        override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

        override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

        /**
         * Ids are positions, which change with each new suggestion array, so they are not stable.
         */
        override fun hasStableIds(): Boolean = false

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.lst_search_suggestions_item, parent, false)
            view.findViewById<TextView>(R.id.lst_search_suggestions_item_text)?.text = suggestions[groupPosition]
            return view
        }

        override fun getChildView(
            groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup
        ): View = convertView ?: View(parent.context)

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false
    }

    companion object {
        /**
         * Size of the folded search: the bar alone, one map button high.
         */
        val minSize: Rect
            get() {
                // The side in pixels comes from the map button's size in millimetres; the rect is
                // square and placed at the origin.
                val size = DEImageSource.mmToPx(IconSize.MAP_BUTTON.mm)
                return Rect(0, 0, size, size)
            }
    }
}
