/*
 * Names the three library tabs and gives each a title string resource and an analytics event name,
 * with GALLERY taking the else branch of both lookups.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer

import com.zenvozo.carrymap.base.R

enum class CatalogType() {
    MAPS,
    DATA,
    GALLERY;

    val titleRID: Int
        get() {
            return when (this) {
                CatalogType.MAPS -> R.string.act_library_tab_my_maps
                CatalogType.DATA -> R.string.act_library_tab_my_data
                else -> R.string.act_library_tab_maps_catalog
            }
        }

    /**
     * presentLastOpenedTab passes this value to logEvent when it restores a tab.
     */
    val log: String
        get() {
            return when (this) {
                CatalogType.MAPS -> "library_show_mymaps"
                CatalogType.DATA -> "library_show_mydata"
                else -> "library_show_gallery"
            }
        }
}
