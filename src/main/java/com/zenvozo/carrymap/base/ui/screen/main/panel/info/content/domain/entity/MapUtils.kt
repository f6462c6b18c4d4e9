package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity

import com.zenvozo.carrymap.base.ui.screen.main.ScaleRange
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.Map
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * A point written out for the user: x and y as plain numbers, and the whole text shown.
 */
class Coordinates(val x: String, val y: String, val text: String)

class MapUtils {
    companion object {

        /**
         * The text of the point in the format, empty when it cannot be written in it.
         */
        @JvmStatic
        fun getCoordinates(
            point: GeoPoint,
            type: CoordinateTypeManager.CoordinateType,
            systemCoordinate: SystemCoordinateData,
        ): String = point.getCoordinates(type, systemCoordinate)?.text ?: ""

        /**
         * Where a target is put for the row: a point feature is its own place, for other shapes the
         * tapped point is used while there is one. Given in the spatial reference.
         */
        @JvmStatic
        fun getLabelPoint(
            detectRow: DetectRow,
            geoPointClick: GeoPoint?,
            spatialReference: SpatialReference,
        ): GeoPoint? {
            val geometry = detectRow.geometry
            // A null geometry counts as not a point, so the tap is used. A tap on a line or area
            // can land anywhere on it, while a point feature's own place is exact.
            if (geometry?.type != Geometry.Type.POINT && geoPointClick != null) {
                return geoPointClick.castToProjection(spatialReference)
            }
            // Reached for a point feature, or when there is no tapped point.
            return detectRow.getLabelPoint(spatialReference)
        }
    }
}

/**
 * The point in the format: degrees, minutes and seconds, decimal degrees, or metres in the chosen
 * coordinate system. Null for metres while no system is chosen.
 */
fun GeoPoint.getCoordinates(
    type: CoordinateTypeManager.CoordinateType,
    systemCoordinate: SystemCoordinateData,
): Coordinates? {
    return when (type) {
        CoordinateTypeManager.CoordinateType.DMS -> {
            // Degrees are always taken from WGS84, whatever the reference of the point.
            val wgs = castToProjection(SpatialReference.wgs84())
            val lat = toDms(wgs.y, "N", "S")
            val lon = toDms(wgs.x, "E", "W")
            // The text puts latitude first, while x and y keep longitude and latitude.
            Coordinates(lon, lat, "$lat $lon")
        }

        CoordinateTypeManager.CoordinateType.DD -> {
            val wgs = castToProjection(SpatialReference.wgs84())
            // Locale.US keeps the dot as decimal separator on any device language, e.g. 37.6173
            // gives "37.617300".
            val x = String.format(Locale.US, "%.6f", wgs.x)
            val y = String.format(Locale.US, "%.6f", wgs.y)
            // Latitude first with a comma, e.g. "55.755800, 37.617300".
            Coordinates(x, y, "$y, $x")
        }

        CoordinateTypeManager.CoordinateType.METERS -> {
            // WKID 0 means no system is chosen, so there is nothing to project into.
            if (systemCoordinate.systemCoordinateWkid == 0) return null
            val projected = castToProjection(SpatialReference(systemCoordinate.systemCoordinateWkid))
            val x = String.format(Locale.US, "%.2f", projected.x)
            val y = String.format(Locale.US, "%.2f", projected.y)
            val alias = systemCoordinate.systemCoordinateAlias
            // Metres keep x before y, unlike the degree formats, e.g. "123.45, 678.90" when there
            // is no alias.
            Coordinates(x, y, if (alias.isEmpty()) "$x, $y" else "$alias: $x, $y")
        }
    }
}

/**
 * [getCoordinates] of the point.
 */
@JvmName("getPointCoordinates")
fun getCoordinates(
    point: GeoPoint,
    type: CoordinateTypeManager.CoordinateType,
    systemCoordinate: SystemCoordinateData,
): Coordinates? = point.getCoordinates(type, systemCoordinate)

/**
 * 55.7558 with "N"/"S" gives 55°45'20.9" N: degrees, minutes and seconds to a tenth, in the form
 * the coordinate search reads.
 */
private fun toDms(value: Double, positive: String, negative: String): String {
    // Rounding once to whole tenths of a second before splitting keeps seconds at 59.9 or less,
    // never 60.0. With 36000 tenths per degree and 600 per minute, 55.7558 gives 2007209 tenths.
    // That is 55 degrees, then 27209 left, which gives 45 minutes, then 209 left, which gives 20.9
    // seconds.
    val tenths = (abs(value) * 36000.0).roundToLong()
    val degrees = tenths / 36000
    val minutes = (tenths % 36000) / 600
    val seconds = (tenths % 600) / 10.0
    // The letter comes from the sign of the unrounded value. So -0.00001 gives 0°0'0.0" with the
    // negative letter.
    val direction = if (value < 0) negative else positive
    return String.format(Locale.US, "%d°%d'%.1f\" %s", degrees, minutes, seconds, direction)
}

/**
 * How opaque the layer is drawn: its own opacity times that of the map.
 */
fun getSumOpacity(map: Map, featureLayer: FeatureLayer): Float = map.opacity * featureLayer.opacity

/**
 * The scales the layer of the row is drawn at; null when the row has no feature layer.
 */
fun DetectRow.getScaleRange(): ScaleRange? {
    // Only a FeatureLayer carries scales; any other layer, or none, gives null.
    val featureLayer = layer as? FeatureLayer ?: return null
    return ScaleRange(featureLayer.minimumScale, featureLayer.maximumScale)
}
