package com.zenvozo.carrymap.sdk.geometry

import com.zenvozo.carrymap.sdk.Native

/**
 * 拓扑运算 over geometries, done by the engine.
 */
object TopologicalOperator {
    /**
     * A geometry with no reference passes 0 to the engine.
     */
    private fun referenceOf(geometry: Geometry): Long =
        geometry.spatialReference?.handle ?: 0L

    @JvmStatic
    fun calculateGeodesicLength(geometry: Geometry, units: UnitConverter.LinearUnits): Double =
        Native.TopologicalOperatorGeodesicLength(geometry.handle, referenceOf(geometry), units.value)

    @JvmStatic
    fun calculateGeodesicArea(geometry: Geometry, units: UnitConverter.AreaUnits): Double =
        Native.TopologicalOperatorGeodesicArea(geometry.handle, referenceOf(geometry), units.value)

    @JvmStatic
    fun geodesicDistance(geometry: Geometry, other: Geometry, units: UnitConverter.LinearUnits): Double =
        Native.TopologicalOperatorGeodesicDistance(geometry.handle, other.handle, referenceOf(geometry), units.value)

    @JvmStatic
    fun geodesicDistance(point: GeoPoint, other: Geometry, units: UnitConverter.LinearUnits): Double =
        geodesicDistance(point.toGeometry(), other, units)

    /**
     * A polygon around the geometry at the given distance on the ellipsoid.
     */
    @JvmStatic
    fun geodesicBuffer(geometry: Geometry, distanceInMeters: Double): Geometry =
        Geometry(
            Native.TopologicalOperatorGeodesicBuffer(geometry.handle, referenceOf(geometry), distanceInMeters),
            geometry.spatialReference
        )

    /**
     * Repairs self-intersections and ring orientation; the geometry itself is returned when the
     * engine gives nothing back.
     */
    @JvmStatic
    fun simplify(geometry: Geometry): Geometry {
        val result = Native.TopologicalOperatorSimplify(geometry.handle)
        // On failure the same object comes back; compare identity to tell whether a new geometry
        // was made.
        return if (result == 0L) geometry else Geometry(result, geometry.spatialReference)
    }

    /**
     * A point inside the geometry where its label goes.
     */
    @JvmStatic
    fun findLabelPoint(geometry: Geometry?): GeoPoint {
        // A null geometry throws IllegalArgumentException.
        requireNotNull(geometry) { "No geometry" }
        val xy = Native.TopologicalOperatorFindLabelPoint(geometry.handle)
        if (xy == null || xy.size < 2) {
            // Without an engine result the centre of the extent is used, which may lie outside the
            // geometry.
            return geometry.extent.center
        }
        return GeoPoint(xy[0], xy[1], geometry.spatialReference)
    }
}
