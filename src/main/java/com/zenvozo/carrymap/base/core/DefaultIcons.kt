/*
 * Provides ready-made drawables, each built on demand from an icon name with a fixed style, size
 * and sometimes a rotation angle. Most go through createImage. location_navigation instead reads
 * the brand colors from the SDK application and hands them to createMapButton.
 */
package com.zenvozo.carrymap.base.core

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.zenvozo.carrymap.sdk.SDK

object DefaultIcons {

    /**
     * Icon for adding an element
     */
    @JvmStatic
    fun add_center_feature() = MapIconName.img_map_button_back.createImage(
        style = IconStyle.CUSTOM(
            foregroundColor = Color.argb(127, 170, 170, 170),
            backgroundColor = Color.TRANSPARENT,
        ),
        size = IconSize.MAP_BUTTON,
    )

    /**
     * Uses the ARROW size (4.0 mm); the two-argument overload does the work.
     */
    @JvmStatic
    fun marked_arrow(left: Boolean) = marked_arrow(left, IconSize.ARROW)

    /**
     * left=true draws at angle 0.0 and left=false at 180.0, so the two directions differ only by
     * rotation.
     */
    @JvmStatic
    fun marked_arrow(left: Boolean, size: IconSize) =
        SimpleIconName.img_arrow.createImage(IconStyle.MARKED, size, if (left) 0.0 else 180.0)

    /**
     * Same arrow image and angle as marked_arrow(false), but in CONTROL style.
     */
    @JvmStatic
    fun simple_cell_arrow() =
        SimpleIconName.img_arrow.createImage(IconStyle.CONTROL, IconSize.ARROW, 180.0)

    /**
     * Button Location Navigation Map
     */
    @JvmStatic
    fun location_navigation(): Drawable {
        // The marked foreground color serves as both the icon fill and the arrow, over the marked
        // background.
        val colors = (SDK.getContext() as Application).brendData.style.colors
        return createMapButton(
            MapIconName.img_map_location.rawId,
            fillColor = colors.foreground.marked,
            backgroundColor = colors.background.marked,
            arrowColor = colors.foreground.marked,
        )
    }

    @JvmStatic
    fun switcher(): Drawable {
        return SpecificIconName.img_search_switch.createImage(IconStyle.CONTROL, IconSize.SYSTEM_BAR)
    }

    @JvmStatic
    fun bubble_close(): Drawable {
        // An alpha of 230 out of 255 leaves the close icon about 90 percent opaque.
        return SpecificIconName.img_map_location_info_close.createImage(IconStyle.NATIVE, IconSize.BUBBLE_CLOSE)
            .apply { alpha = 230 }
    }

    @JvmStatic
    fun cancel_download(): Drawable {
        return SpecificIconName.img_catalog_action_download_cancel.createImage(IconStyle.ATTENTION, IconSize.CANCEL_DOWNLOAD)
    }

    @JvmStatic
    fun edit_project_name(): Drawable {
        return SpecificIconName.img_menu_edit_project_name.createImage(IconStyle.CONTROL, size = IconSize.EDIT_PROJECT_NAME)
    }

}
