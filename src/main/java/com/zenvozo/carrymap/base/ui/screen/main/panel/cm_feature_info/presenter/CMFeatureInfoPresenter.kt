/*
 * Finds the point at which an editing mark should be placed on a geometry. Point types use their
 * last point, polylines and polygons use the last point of their first part, and an empty geometry
 * gives null.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.presenter

import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

val Geometry.editingMarkPoint: GeoPoint?
    get() {
        val geometry = when (type) {
            Geometry.Type.POINT, Geometry.Type.MULTIPOINT ->
                points?.lastOrNull()
            Geometry.Type.POLYLINE -> {
                // With more than one part only part 0 is used, so a two-part line yields the end
                // of its first part, not of the whole line.
                val part = if (partCount > 1) getPart(0) else this
                part.points?.lastOrNull()
            }
            Geometry.Type.POLYGON -> {
                // open() is applied to a clone so that the receiver geometry is left unchanged by
                // this getter.
                val opened: Geometry = clone()
                opened.open()
                val part = if (opened.partCount > 1) opened.getPart(0) else opened
                part.points.lastOrNull()
            }
            Geometry.Type.EMPTY -> null
        }
        return geometry
    }
