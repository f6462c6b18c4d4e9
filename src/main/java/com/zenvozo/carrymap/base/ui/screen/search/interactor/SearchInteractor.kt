package com.zenvozo.carrymap.base.ui.screen.search.interactor

import com.zenvozo.ade.core.bind.Binder
import com.zenvozo.ade.core.dispose.DisposeHelper
import com.zenvozo.ade.core.task.Task
import com.zenvozo.ade.core.task.bindable.TaskBindable
import com.zenvozo.ade.core.task.bindable.TaskViews
import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup
import com.zenvozo.carrymap.base.ui.screen.search.Search
import com.zenvozo.carrymap.base.ui.screen.search.entity.DMS
import com.zenvozo.carrymap.base.ui.screen.search.entity.SearchTask
import com.zenvozo.carrymap.base.ui.screen.search.entity.XY
import com.zenvozo.carrymap.controls.core.search.SearchManager
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.search.Searchable
import java.lang.ref.WeakReference

/**
 * Does the work of a search: the query history of each mode, the search over the map's
 * searchable layers, the pages of a result group and the reading of typed coordinates.
 */
class SearchInteractor(private val accessory: Accessory) {

    /**
     * What the interactor is given: a history per mode, the map it searches and the binder that
     * shows the search's progress.
     */
    class Accessory {
        /**
         * Each search mode has its own manager. When a mode's manager is null, that mode gets no
         * suggestions and keeps no history.
         */
        var defaultManager: SearchManager? = null
            private set
        var dmsManager: SearchManager? = null
            private set
        var xyManager: SearchManager? = null
            private set
        var mapData: WeakReference<IMapDataProvider>? = null
            private set
        var taskBinder: Binder<TaskViews>? = null
            private set

        fun setDefaultSearchManager(manager: SearchManager?) {
            defaultManager = manager
        }

        fun setDmsSearchManager(manager: SearchManager?) {
            dmsManager = manager
        }

        fun setXySearchManager(manager: SearchManager?) {
            xyManager = manager
        }

        fun setMapDataProvider(provider: WeakReference<IMapDataProvider>?) {
            mapData = provider
        }

        fun setSearchTaskBinder(binder: Binder<TaskViews>?) {
            taskBinder = binder
        }
    }

    /** The map that is searched. */
    interface IMapDataProvider {
        fun searchMapDataProviderGetSearchables(): List<Searchable>

        fun searchMapDataProviderGetSpatialReference(): SpatialReference?
    }

    private val disposeHelper = DisposeHelper()
    private var searchTask: SearchTask? = null

    private fun manager(mode: Search.UIData.SearchMode): SearchManager? = when (mode) {
        Search.UIData.SearchMode.default_ -> accessory.defaultManager
        Search.UIData.SearchMode.dms -> accessory.dmsManager
        Search.UIData.SearchMode.xy -> accessory.xyManager
    }

    fun getSuggestions(mode: Search.UIData.SearchMode, text: String): Array<String> =
        manager(mode)?.getSuggestions(text) ?: emptyArray()

    fun addQuery(mode: Search.UIData.SearchMode, text: String) {
        manager(mode)?.addQuery(text)
    }

    /**
     * Searches the map's searchable layers for the query in place of a search that still runs;
     * completion gets one group per layer with matches, null when there is no map to search.
     */
    fun search(query: String, completion: (List<SearchGroup>?) -> Unit) {
        // The previous search is cancelled first, even when there is no map, so `searchTask` never
        // points at a search that was replaced.
        cancelSearch()
        val provider = accessory.mapData?.get()
        val spatialReference = provider?.searchMapDataProviderGetSpatialReference()
        if (provider == null || spatialReference == null) {
            // In this case the completion runs at once, before `search` returns.
            completion(null)
            return
        }
        val task = object : SearchTask(disposeHelper, query, provider.searchMapDataProviderGetSearchables(), spatialReference) {
            override fun onFinished(result: List<SearchGroup>?) {
                super.onFinished(result)
                // A null task result becomes an empty list. The completion therefore gets null
                // only when there is no map or no spatial reference.
                completion(result ?: emptyList())
            }
        }
        // The task is kept so that `cancelSearch` and the next search can cancel it.
        searchTask = task
        (accessory.taskBinder?.bindable as? TaskBindable)?.bindTask(task)
        task.execute()
    }

    fun cancelSearch() {
        Task.cancel(searchTask)
        searchTask = null
    }

    /** Reads the next page of the group's rows into it, then calls completion. */
    fun nextPage(group: SearchGroup, completion: () -> Unit) {
        // Page tasks are not stored in `searchTask`, so `cancelSearch` does not stop them. They
        // are tied only to `disposeHelper`.
        object : Task<Void, Void, List<DetectRow>>(disposeHelper) {
            override fun onBackground(vararg params: Void?): List<DetectRow> = group.searchData.nextPage()

            override fun onFinished(result: List<DetectRow>?) {
                // A null or empty page leaves the group unchanged, but the completion is still
                // called.
                if (!result.isNullOrEmpty()) {
                    group.addAll(result)
                }
                completion()
            }
        }.execute()
    }

    /**
     * The point that the typed coordinates give: degrees, minutes and seconds on WGS 84, or x and
     * y in the map's spatial reference; null when the text is no complete point.
     */
    fun parsePoint(mode: Search.UIData.SearchMode, text: String): GeoPoint? = when (mode) {
        Search.UIData.SearchMode.default_ -> null
        Search.UIData.SearchMode.dms -> DMS.Location.create(text)?.let {
            // `GeoPoint` takes x then y, so longitude comes before latitude.
            GeoPoint(it.longitude.toDouble(), it.latitude.toDouble(), SpatialReference.wgs84())
        }
        Search.UIData.SearchMode.xy -> {
            val location = XY.Location.create(text)
            val x = location.x?.value?.number
            val y = location.y?.value?.number
            if (x == null || y == null) {
                null
            } else {
                val spatialReference = accessory.mapData?.get()?.searchMapDataProviderGetSpatialReference()
                // Without a map's spatial reference, x and y are taken as WGS 84 degrees.
                GeoPoint(x, y, spatialReference ?: SpatialReference.wgs84())
            }
        }
    }

    fun dispose() {
        disposeHelper.dispose()
        searchTask = null
    }
}
