/*
 * Enumerates four icons with their raw resources; unlike SimpleIconName, it has no Drawable
 * helpers of its own.
 */
package com.zenvozo.carrymap.base.core

import androidx.annotation.RawRes

import com.zenvozo.carrymap.base.R

enum class SpecificIconName(@RawRes override val rawId: Int) : IconName {

    img_catalog_action_download_cancel(R.raw.img_catalog_action_download_cancel),
    img_menu_edit_project_name(R.raw.img_menu_edit_project_name),
    img_search_switch(R.raw.img_search_switch),
    img_map_location_info_close(R.raw.img_map_location_info_close),
    ;

    /**
     * Every constant reports false.
     */
    override val shouldBeAdjustForMapButton: Boolean
        get() = false

}
