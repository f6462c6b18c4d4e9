/*
 * Enumerates the track menu choices and maps each one to the geometry type it produces and to its
 * menu icon.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import com.zenvozo.carrymap.base.core.MapIconName
import com.zenvozo.carrymap.sdk.geometry.Geometry

enum class TrackItem : LineMenuItem {
    Polygon, Line;

    /**
     * Line yields POLYLINE, the type used for line geometry.
     */
    val geometryType: Geometry.Type get() =
        when(this) {
            Polygon -> Geometry.Type.POLYGON
            Line -> Geometry.Type.POLYLINE
        }

    override val menuImage: MapIconName get() =
        when(this) {
            Line -> MapIconName.img_map_track_menu_line
            Polygon -> MapIconName.img_map_track_menu_polygon
        }
}
