/*
 * Describes the add-feature menu entries: point, line and polygon carry an optional map location,
 * while camera carries none. Each entry gets its menu icon, a marked-style button drawable and the
 * geometry type to create from its subclass, through exhaustive when expressions. A new subclass
 * needs a branch in all three.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import android.graphics.drawable.Drawable
import com.zenvozo.carrymap.base.core.IconStyle
import com.zenvozo.carrymap.base.core.MapIconName
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

sealed class AddFeatureItem(val geoPoint: GeoPoint?): LineMenuItem {

    class Point(geoPoint: GeoPoint?) : AddFeatureItem(geoPoint)
    class Line(geoPoint: GeoPoint?) : AddFeatureItem(geoPoint)
    class Polygon(geoPoint: GeoPoint?) : AddFeatureItem(geoPoint)
    class Camera : AddFeatureItem(null)

    override val menuImage: MapIconName
        get() = when (this) {
            is Point -> MapIconName.img_map_add_feature_menu_point
            is Line -> MapIconName.img_map_add_feature_menu_line
            is Polygon -> MapIconName.img_map_add_feature_menu_polygon
            is Camera -> MapIconName.img_map_add_feature_menu_camera
        }

    /**
     * Builds a new drawable on each read by calling map_button on the same icon that menuImage
     * returns.
     */
    val buttonImage: Drawable
        get() = when(this) {
            is Point -> MapIconName.img_map_add_feature_menu_point.map_button(IconStyle.MARKED)
            is Line -> MapIconName.img_map_add_feature_menu_line.map_button(IconStyle.MARKED)
            is Polygon -> MapIconName.img_map_add_feature_menu_polygon.map_button(IconStyle.MARKED)
            is Camera -> MapIconName.img_map_add_feature_menu_camera.map_button(IconStyle.MARKED)
        }

    /**
     * Camera maps to POINT, so a camera entry creates a point geometry.
     */
    val geometryType: Geometry.Type
        get() = when (this) {
            is Point -> Geometry.Type.POINT
            is Line -> Geometry.Type.POLYLINE
            is Polygon -> Geometry.Type.POLYGON
            is Camera -> Geometry.Type.POINT
        }
}
