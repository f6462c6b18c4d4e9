/*
 * Enumerates map icons backed by raw resources and offers helpers that render them for cells, line
 * menus, actions, map buttons, the coordinate bar and callout menus. Helpers without a style
 * argument use CONTROL. Most go through createImage. map_button defers to createMapButton, and
 * coordinates_bar picks a size per entry.
 */
package com.zenvozo.carrymap.base.core

import android.graphics.drawable.Drawable
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.sdk.SDK

/**
 * Each entry's rawId is the raw resource of the same name, e.g. img_map_zoom_in is
 * R.raw.img_map_zoom_in.
 */
enum class MapIconName(override val rawId: Int) : IconName {
    /* raw resources */
    img_map_button_back(R.raw.img_map_button_back),
    img_map_add_feature_menu_camera(R.raw.img_map_add_feature_menu_camera),
    img_map_add_feature_menu_line(R.raw.img_map_add_feature_menu_line),
    img_map_add_feature_menu_point(R.raw.img_map_add_feature_menu_point),
    img_map_add_feature_menu_polygon(R.raw.img_map_add_feature_menu_polygon),
    img_map_add_feature(R.raw.img_map_add_feature),
    img_map_compass(R.raw.img_map_compass),
    img_map_dots_menu_bookmark(R.raw.img_map_dots_menu_bookmark),
    img_map_dots_menu_print(R.raw.img_map_dots_menu_print),
    img_map_dots_menu(R.raw.img_map_dots_menu),
    img_map_graphic_notes_menu_arrow(R.raw.img_map_graphic_notes_menu_arrow),
    img_map_graphic_notes_menu_freehand(R.raw.img_map_graphic_notes_menu_freehand),
    img_map_graphic_notes_menu_text(R.raw.img_map_graphic_notes_menu_text),
    img_map_graphic_notes(R.raw.img_map_graphic_notes),
    img_map_hamburger_menu(R.raw.img_map_hamburger_menu),
    img_map_location(R.raw.img_map_location),
    img_map_measure_active_area(R.raw.img_map_measure_active_area),
    img_map_measure_active_azimuth(R.raw.img_map_measure_active_azimuth),
    img_map_measure_active_length(R.raw.img_map_measure_active_length),
    img_map_measure_active_radius(R.raw.img_map_measure_active_radius),
    img_map_measure(R.raw.img_map_measure),
    img_map_track_line(R.raw.img_map_track_line),
    img_map_track_menu_line(R.raw.img_map_track_menu_line),
    img_map_track_menu_polygon(R.raw.img_map_track_menu_polygon),
    img_map_track_polygon(R.raw.img_map_track_polygon),
    img_map_zoom_in(R.raw.img_map_zoom_in),
    img_map_zoom_out(R.raw.img_map_zoom_out),
    img_action_share(R.raw.img_action_share),
    img_search_button(R.raw.img_search_button),
    img_search_location(R.raw.img_search_location)
    ;

    /**
     * Set for every entry, unlike CustomIconName, whose flag starts false.
     */
    override val shouldBeAdjustForMapButton = true

    fun cell(): Drawable = cell(IconStyle.CONTROL)

    /**
     * Cell images use the CELL size of 6.0 mm.
     */
    fun cell(style: IconStyle): Drawable = createImage(style, IconSize.CELL)

    fun line_menu(): Drawable = line_menu(IconStyle.CONTROL)

    fun line_menu(style: IconStyle): Drawable = createImage(style, IconSize.LINE_MENU)

    /**
     * There is no style overload here, so action icons are always CONTROL at 6.0 mm.
     */
    fun action(): Drawable = createImage(IconStyle.CONTROL, IconSize.ACTION)

    /**
     * Image for map
     */
    fun map_image(style: IconStyle): Drawable = createImage(style, IconSize.MAP_BUTTON)

    /** Map button */
    fun map_button(style: IconStyle): Drawable = createMapButton(style)

    /**
     * Coordinate bar
     */

    fun coordinates_bar(): Drawable = coordinates_bar(IconStyle.CONTROL)

    /**
     * The share icon uses CALLOUT_MENU (6.0 mm), the search location icon takes the layered path
     * below, and every other entry uses MAP_BUTTON (7.5 mm).
     */
    fun coordinates_bar(style: IconStyle): Drawable {
        return when (this) {
            img_action_share -> createImage(style, IconSize.CALLOUT_MENU)
            img_search_location -> {
                // createImageLayer takes colors explicitly, so they are read from the brand style
                // of the SDK application.
                val colors = (SDK.getContext() as Application).brendData.style.colors
                val layers = createImageLayer(this, style, size = IconSize.MAP_BUTTON, colors = colors)
                // The layers are built at MAP_BUTTON size (7.5 mm) but output at the pixel size of
                // CELL (6.0 mm).
                layers.toDrawable(IconSize.CELL.px)
            }
            else -> createImage(style, IconSize.MAP_BUTTON)
        }
    }

    /**
     * Callout menu icons are always CONTROL at the CALLOUT_MENU size.
     */
    fun callout_menu(): Drawable = createImage(IconStyle.CONTROL, IconSize.CALLOUT_MENU)

}
