/*
 * Chooses and remembers which catalog tab the library opens on. startLibraryTab makes a one-time
 * choice based on a just-imported file type or the first session. lastOpenedCatalog falls back to
 * the tab saved in shared preferences. The present functions find a catalog's index in the current
 * library's list and move the view pager to that page.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer

import android.content.Context
import com.zenvozo.carrymap.base.core.Application
import kotlin.math.max

/**
 * Reading this clears importedType and IS_FIRST_LOAD, so a second read returns null unless they
 * are set again.
 */
internal val Application.startLibraryTab: CatalogType?
    get() {
        var res: CatalogType? = null
        val importedType = Application.importedType
        if (importedType != null) {
            // An import with one of these types opens DATA, and any other type falls through to
            // the first-session rule.
            val importedTypes = listOf("kmz", "kml", "zip", "gpx", "gpkg")
            if (importedTypes.contains(importedType)) {
                res = CatalogType.DATA
            }
        }
        if (res == null) {
            if (Application.IS_FIRST_LOAD) {
                res = brendData.libraryTabForFirstSession
            }
        }
        Application.importedType = null
        Application.IS_FIRST_LOAD = false
        return res
    }

internal var LibraryActivity.lastOpenedCatalog: CatalogType?
    get() {
        val res = castApplication?.startLibraryTab
        if (res != null)
            return res
        val catalogTypeName: String? =
            getSharedPreferences("TabContainer", Context.MODE_PRIVATE)
                .getString("LastOpenedCatalog", "")
        // The default empty string, or a stored name that no constant has, matches nothing, so the
        // result is null.
        return CatalogType.values().find { it.name == catalogTypeName }
    }
    set(value) {
        getSharedPreferences("TabContainer", Context.MODE_PRIVATE).edit().putString("LastOpenedCatalog", value?.name).apply()
    }

internal fun LibraryActivity.presentLastOpenedTab() {
    val library = libraryType() ?: return
    val lastOpenedCatalog = lastOpenedCatalog
    val catalogs = library.catalogs
    // Example: MAIN without a gallery has [MAPS, DATA], so a stored GALLERY gives -1 and the
    // first-session tab is tried next; if that also gives -1, max picks page 0.
    var index = catalogs.indexOf(lastOpenedCatalog)
    if (index < 0)
        index = castApplication?.brendData?.libraryTabForFirstSession?.let { catalogs.indexOf(it) } ?: -1
    index = max(index, 0)
    // The requested catalog is logged even when a fallback page is shown.
    lastOpenedCatalog?.let { logEvent(it.log) }
    viewPager.setCurrentItem(index, false)
}

internal fun LibraryActivity.presentCatalog(catalogType: CatalogType) {
    val library = libraryType() ?: return
    val catalogs = library.catalogs
    val index = catalogs.indexOf(catalogType)
    // The switch is animated, unlike the initial page set in presentLastOpenedTab.
    viewPager.setCurrentItem(index, true)
}
