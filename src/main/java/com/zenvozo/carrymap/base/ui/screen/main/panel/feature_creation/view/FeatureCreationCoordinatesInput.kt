package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view

import android.os.Bundle
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.SystemCoordinateData
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.getCoordinates
import com.zenvozo.carrymap.base.ui.screen.search.ISearchView
import com.zenvozo.carrymap.base.ui.screen.search.Search
import com.zenvozo.carrymap.base.ui.screen.search.SearchBar
import com.zenvozo.carrymap.base.ui.screen.search.interactor.SearchInteractor
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.search.Searchable
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The bar in the creation panel where a point of the feature is typed as coordinates: degrees,
 * minutes and seconds, or x and y in the coordinate system of the map. The mode button switches
 * between the two and the left button takes the GPS position.
 */
@Layout(layoutName = "frg_feature_creation_coord_input")
class FeatureCreationCoordinatesInput : Fragment<MainActivity>(), ISearchView<MainActivity>,
    SearchBar.ISearchBarViewListener, SearchInteractor.IMapDataProvider {

    interface IOutput {
        /** The typed text gave this point. */
        fun coordinatesInputDidParsePoint(point: GeoPoint)

        /** The GPS position is asked for. */
        fun coordinatedInputDidSetPointByGps()

        /** The input is shown and can take a point. */
        fun coordinatedInputDidLoad()
    }

    var output: IOutput? = null

    private var searchBar: SearchBar? = null
    /**
     * Starts in degrees, minutes and seconds. The field lives with the fragment, so it outlasts a
     * rebuilt view.
     */
    private var mode = Search.UIData.SearchMode.dms
    /**
     * The interactor reads the map's coordinate system back from this fragment through a weak
     * reference.
     */
    private val interactor = SearchInteractor(SearchInteractor.Accessory().apply {
        setMapDataProvider(WeakReference(this@FeatureCreationCoordinatesInput))
    })

    override fun onFindViews() {
        super.onFindViews()
        searchBar = findViewById(R.id.frg_search_input_view) as? SearchBar
    }

    override fun onSetListeners() {
        super.onSetListeners()
        // Held weakly, so the bar does not keep the fragment alive.
        searchBar?.listener = WeakReference(this)
        searchBar?.onSetListeners()
    }

    override fun onPostSetListeners(savedInstanceState: Bundle?) {
        super.onPostSetListeners(savedInstanceState)
        // The mode is applied only once the bar exists. The output is told last, when the bar can
        // already take a point.
        searchViewApplyMode(mode)
        searchViewApplyViewType(Search.UIData.ViewType.presented, false, null)
        output?.coordinatedInputDidLoad()
    }

    override fun onDestroyView() {
        searchBar?.listener = null
        interactor.dispose()
        super.onDestroyView()
    }

    // region ISearchView

    override val searchViewActivity: MainActivity?
        get() = castActivity

    /** The input lists no results. */
    override val searchViewHasResults: Boolean
        get() = false

    override fun searchViewApplyViewType(viewType: Search.UIData.ViewType, animated: Boolean, completion: (() -> Unit)?) {
        searchBar?.setupVisibility(viewType)
        searchBar?.applyViewType(viewType, mode)
        // Nothing is animated here, and completion runs at once.
        completion?.invoke()
    }

    override fun searchViewApplyMode(mode: Search.UIData.SearchMode) {
        // Stored even without a bar, so onPostSetListeners applies it once the bar is found.
        this.mode = mode
        val bar = searchBar ?: return
        mode.setupBar(bar)
        bar.applyViewType(Search.UIData.ViewType.presented, mode)
    }

    override fun searchViewApplyText(text: String, mode: Search.UIData.SearchMode) {
        searchBar?.applyText(text, mode)
    }

    override fun searchViewSetKeyboardHidden(hidden: Boolean) {
        searchBar?.changeFocus(!hidden, mode)
        if (hidden) keyboardUtils?.hide() else keyboardUtils?.show()
    }

    /**
     * The input shows neither suggestions nor results.
     */
    override fun searchViewShowSuggestions(group: Search.SuggestionsGroup) {}

    override fun searchViewShowResults(groups: List<SearchGroup>) {}

    override fun searchViewShowMessage(message: Message) {
        showInfo(message)
    }

    /**
     * Shows the point in the mode of the input: degrees, minutes and seconds, or x and y in the
     * coordinate system of the map.
     */
    override fun searchViewApplyGeoPoint(point: GeoPoint) {
        val text = if (mode == Search.UIData.SearchMode.dms) {
            // Degrees, minutes and seconds do not depend on the map's coordinate system. The text
            // is empty when the point gives none.
            point.getCoordinates(CoordinateTypeManager.CoordinateType.DMS, SystemCoordinateData(0, ""))?.text ?: ""
        } else {
            // Without a map coordinate system, x and y are shown in WGS84.
            val reference = searchMapDataProviderGetSpatialReference() ?: SpatialReference.wgs84()
            val projected = point.castToProjection(reference)
            // Locale.US keeps the dot as the decimal separator. For example, x 12.5 and y 3 give
            // "12.500000 3.000000".
            String.format(Locale.US, "%.6f %.6f", projected.x, projected.y)
        }
        searchBar?.applyText(text, mode)
    }

    // endregion

    // region ISearchBarViewListener

    override fun searchBarViewDidBecomeFocused() {}

    /**
     * A complete point goes to the output; other text is reported and stays for correcting.
     */
    override fun searchBarViewDidEnter(text: CharSequence?) {
        val value = text?.toString()?.trim().orEmpty()
        // Blank input is ignored without a message.
        if (value.isEmpty()) return
        val point = interactor.parsePoint(mode, value)
        if (point == null) {
            searchViewShowMessage(Message(R.string.header_attention, R.string.search_parse_coords_failed))
            return
        }
        // The keyboard is hidden before the output gets the point.
        searchViewSetKeyboardHidden(true)
        output?.coordinatesInputDidParsePoint(point)
    }

    override fun searchBarViewDidChange(text: CharSequence?, showKeyboard: Boolean) {}

    override fun searchBarViewCloseDidTap() {
        searchBar?.clearText()
    }

    /** Switches between degrees, minutes and seconds and x and y. */
    override fun searchBarViewModeButtonDidClick() {
        val next = if (mode == Search.UIData.SearchMode.dms) Search.UIData.SearchMode.xy else Search.UIData.SearchMode.dms
        // The text is cleared so that text typed in one mode is never parsed in the other.
        searchBar?.clearText()
        searchViewApplyMode(next)
    }

    override fun searchBarViewLeftButtonDidTap() {
        searchViewSetKeyboardHidden(true)
        output?.coordinatedInputDidSetPointByGps()
    }

    // endregion

    // region SearchInteractor.IMapDataProvider

    override fun searchMapDataProviderGetSearchables(): List<Searchable> = emptyList()

    override fun searchMapDataProviderGetSpatialReference(): SpatialReference? =
        castActivity?.mapState?.spatialReference

    // endregion
}
