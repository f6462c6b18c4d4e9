/*
 * Collects the search screen's state, callbacks and builders. UIData keeps one text per search
 * mode and exposes the active one through text. SearchMode supplies each mode's pattern, button
 * image, input check and edit-text filters. Builder.createSearchViewHandler wires a
 * SearchPresenter to a SearchInteractor made from the shared accessory, a weakly held view and, if
 * set, the output. MapBuilder first fills that accessory with a task binder, one search manager
 * per mode and the fragment as map data provider, then delegates to Builder.
 */
package com.zenvozo.carrymap.base.ui.screen.search

import android.content.Context
import android.graphics.drawable.Drawable
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.group.Group
import com.zenvozo.ade.core.task.bindable.TaskBindable
import com.zenvozo.ade.core.task.bindable.TaskViews
import com.zenvozo.ade.core.util.ui.UiUtils
import com.zenvozo.carrymap.R
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DEInputFilter
import com.zenvozo.carrymap.base.ui.screen.search.entity.DMS
import com.zenvozo.carrymap.base.ui.screen.search.entity.XY
import com.zenvozo.carrymap.base.ui.screen.search.interactor.SearchInteractor
import com.zenvozo.carrymap.base.ui.screen.search.view.MultiInputSearchBar
import com.zenvozo.carrymap.controls.core.search.SearchManager
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import java.io.Serializable
import java.lang.ref.WeakReference

class Search {

    /**
     * Group of suggestion strings that also keeps, in sourceText, the text they were produced for.
     */
    class SuggestionsGroup(
        val suggestions: Array<String>,
        val sourceText: String
    ) : Group<String>() {
        init {
            addAll(suggestions)
        }
    }

    /**
     * Serializable state of the search bar: its view type, its mode and the text typed in each
     * mode.
     */
    class UIData : Serializable {
        enum class ViewType : Serializable {
            closed, suggestions, results, presented
        }

        enum class SearchMode : Serializable {

            default_, dms, xy;

            //region Properties
            /**
             * 资源 id
             * @property patternRID Int
             */
            val patternRID: Int
                get() = when (this) {
                    default_ -> R.string.search_pattern_text
                    dms -> R.string.search_pattern_dms
                    xy -> R.string.search_pattern_xy
                }

            /**
             * The dms and xy modes share one coordinate-search image; only default_ uses the menu
             * search icon.
             */
            val searchButtonRID: Int
                get() = when (this) {
                    default_ -> R.drawable.btn_menu_search
                    dms -> R.drawable.img_search_coords
                    xy -> R.drawable.img_search_coords
                }

            val searchButtonImage: Drawable
                get() = ADE.getDrawable(searchButtonRID)

            /**
             * Cycles default_ → dms → xy → default_, so three calls bring the mode back to where
             * it started.
             */
            val next: SearchMode
                get() = when (this) {
                    default_ -> dms
                    dms -> xy
                    xy -> default_
                }
            //endregion

            /**
             * 检测状态
             * @param text String
             * @return DEInputFilter.CheckResult
             */
            fun check(text: String): DEInputFilter.CheckResult {
                // Only dms validates its text, through DMS.check; default_ and xy always accept,
                // with a null second argument.
                return when (this) {
                    default_ -> DEInputFilter.CheckResult(true, null)
                    dms -> DMS.check(text)
                    xy -> DEInputFilter.CheckResult(true, null)
                }
            }

            //region Public functions

            /**
             *
             * @param bar SearchBar
             */
            fun setupBar(bar: SearchBar) {
                when (this) {
                    default_ -> {
                        // Clears any filters left by a coordinate mode; does nothing if the bar
                        // has no edit text.
                        val editText = bar.editText ?: return
                        editText.filters = arrayOf()
                    }
                    dms -> {
                        val filter = DMS.Filter()
                        val editText = bar.editText
                        if (editText != null) {
                            // The filter gets a weak reference to the field it is installed on.
                            filter.editText = WeakReference(editText)
                            editText.filters = arrayOf(filter)
                        }
                    }
                    xy -> {
                        // xy needs the two-field bar; any other SearchBar is left unchanged.
                        val multiBar = (bar as? MultiInputSearchBar) ?: return
                        // The true filter goes on the x field and the false one on the y field;
                        // each holds the bar weakly.
                        val xFilter = XY.Filter(true)
                        xFilter.bar = WeakReference(bar)

                        val yFilter = XY.Filter(false)
                        yFilter.bar = WeakReference(bar)
                        multiBar.xEditText?.filters = arrayOf(xFilter)
                        multiBar.yEditText?.filters = arrayOf(yFilter)
                    }
                }
            }
            //endregion
        }


        var viewType = ViewType.closed
        var mode = SearchMode.default_


        /**
         * There is one text per mode, so switching mode keeps what was typed in each.
         */
        var defaultText = ""
        var dmsText = ""
        var xyText = ""

        /**
         * Reads and writes whichever text matches mode; with mode = dms, setting text changes only
         * dmsText.
         */
        var text: String
            get() {
                return when (mode) {
                    SearchMode.default_ -> defaultText
                    SearchMode.dms -> dmsText
                    SearchMode.xy -> xyText
                }
            }
            set(value) {
                when (mode) {
                    SearchMode.default_ -> defaultText = value
                    SearchMode.dms -> dmsText = value
                    SearchMode.xy -> xyText = value
                }
            }

        /**
         * 清除
         */
        fun clear() {
            // Resets all texts and the mode, but leaves viewType as it is.
            defaultText = ""
            dmsText = ""
            xyText = ""
            mode = SearchMode.default_
        }
    }

    /**
     * Callbacks for search results and button-mode changes, handed to the presenter state through
     * Builder.output.
     */
    interface IOutput {
        fun searchOutputHandleButtonMode(
            buttonModeEnabled: Boolean,
            animationStarting: Boolean
        )

        fun searchOutputPresentFeature(feature: DetectRow)
        fun searchOutputPresentGeoPoint(geoPoint: GeoPoint)

    }


    class MapBuilder : Builder<MainActivity>() {

        fun createSearchFragmentHandler(fragment: SearchFragment): ISearchViewHandler {
            // The binder is keyed by the fragment's TAG and set up to show the progress layout and
            // hide the list.
            val binder = fragment.obtainBinder(
                fragment.TAG,
                TaskBindable()
            )
            // The binder may be null; bind is then skipped, and setSearchTaskBinder still receives
            // it.
            binder?.bind(
                TaskViews(UiUtils.getRootView(fragment.castActivity))
                    .setShow(fragment.progressLinearLayout)
                    .setHide(fragment.listView)
            )

            // Each search mode gets its own manager, all built from the fragment's context.
            this.accessory.setDefaultSearchManager(
                SearchManager(
                    fragment.context
                )
            )
            this.accessory.setDmsSearchManager(
                DMSSearchManager(
                    fragment.context
                )
            )
            this.accessory.setXySearchManager(
                XYSearchManager(
                    fragment.context
                )
            )
            this.accessory.setMapDataProvider(WeakReference(fragment))
            this.accessory.setSearchTaskBinder(binder)

            // Delegates only after the accessory is filled, because the interactor is created from
            // that accessory.
            return super@MapBuilder.createSearchViewHandler(fragment)

        }

    }

    open class Builder<TActivity : Activity> {
        var output: IOutput? = null
        var accessory: SearchInteractor.Accessory = SearchInteractor.Accessory()

        /**
         * Each call makes a new presenter; output reaches it only if assigned before this call.
         */
        fun createSearchViewHandler(view: ISearchView<TActivity>): ISearchViewHandler {
            val presenter = SearchPresenter<TActivity>()
            presenter.setInteractor(SearchInteractor(this.accessory))
            presenter.view = WeakReference(view)
            this.output?.let { presenter.state.setOutput(WeakReference(it)) }

            return presenter
        }

    }

    /**
     * These subclasses add nothing beyond giving the dms and xy managers distinct types.
     */
    class DMSSearchManager(context: Context?) : SearchManager(context)
    class XYSearchManager(context: Context?) : SearchManager(context)


}
