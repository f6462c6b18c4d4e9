/*
 * Describes the two library screens: which item factory supplies their map list, and which catalog
 * tabs they show, in which order. MAIN shows the gallery tab first only when the application's
 * brand data has a gallery, and ADD_DATA always lists all three tabs.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.manager.explorer.Factories
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory

enum class Library {
    MAIN, ADD_DATA;

    /**
     * MAIN uses the tab-specific factory, and ADD_DATA takes the else branch.
     */
    val mapsFactory: ItemFactory
        get() {
            return when (this) {
                MAIN -> Factories.tabMaps()
                else -> Factories.maps()
            }
        }

    val catalogs: List<CatalogType>
        get() {
            return when (this) {
                MAIN -> {
                    val items = mutableListOf<CatalogType>()
                    // If the context is not this app's Application type, the gallery check is
                    // skipped and only MAPS and DATA are returned.
                    val app = ADE.getContext()
                    if (app is Application) {
                        val brendData = app.brendData
                        if (brendData != null && brendData.gallery != null)
                            items.add(CatalogType.GALLERY)
                    }
                    // The order matters, because the functions in LibraryUtils use positions in
                    // this list as view pager page indexes.
                    items +
                            CatalogType.MAPS +
                            CatalogType.DATA
                }

                else -> listOf(
                    CatalogType.GALLERY,
                    CatalogType.MAPS,
                    CatalogType.DATA
                )
            }
        }
}
