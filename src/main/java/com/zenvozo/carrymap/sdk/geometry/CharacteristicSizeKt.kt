/*
 * Helpers that turn envelopes into geometries and apply an Android Matrix to geometry coordinates,
 * used to straighten shapes and to restore them.
 */
@file:JvmName("CharacteristicSizeKt")

package com.zenvozo.carrymap.sdk.geometry

import android.graphics.Matrix

/**
 * With both true, this is true only when the envelope collapses to a single point; with both
 * false, it is true when either the width or the height is zero.
 */
fun Envelope.empty(both: Boolean): Boolean {
    return if (both) {
        xMin == xMax && yMin == yMax
    } else {
        xMin == xMax || yMin == yMax
    }
}

/**
 * 将包络转换为几何
 * @receiver Envelope
 * @return Geometry
 */
internal fun Envelope.toGeometry(): Geometry {
    if (isEmpty) return Geometry(Geometry.Type.EMPTY, false, false, null)
    if (empty(true)) {
        //点
        val geometry = Geometry(Geometry.Type.POINT, false, false, spatialReference)
        val p = GeoPoint(xMin, yMin, spatialReference)
        geometry.addPoint(p)
        return geometry
    }
    //面
    val p1 = GeoPoint(xMin, yMin, spatialReference)
    val p2 = GeoPoint(xMax, yMin, spatialReference)
    val p3 = GeoPoint(xMax, yMax, spatialReference)
    val p4 = GeoPoint(xMin, yMax, spatialReference)
    val geometry = Geometry(Geometry.Type.POLYGON, false, false, spatialReference)
    geometry.addPoint(p1)
    geometry.addPoint(p2)
    geometry.addPoint(p3)
    geometry.addPoint(p4)
    geometry.addPoint(GeoPoint(xMin, yMin, spatialReference))
    return geometry
}

/**
 * 根据矩阵变换几何对象
 * @receiver Matrix
 * @param geometry Geometry
 * @return Geometry
 */
internal fun Matrix.transform(geometry: Geometry): Geometry {
    // Builds a new geometry with the same type, flags and reference, adding each point after the
    // point overload has overwritten its x and y.
    val transGeometry = Geometry(geometry.type, geometry.hasZs, geometry.hasMs, geometry.spatialReference)
    for (point in geometry.points) {
        transform(point)
        transGeometry.addPoint(point)
    }
    return transGeometry
}

/**
 * 根据矩阵变换点
 * @receiver Matrix
 * @param geoPoint GeoPoint
 */
internal fun Matrix.transform(geoPoint: GeoPoint) {
    val px = geoPoint.x
    val py = geoPoint.y
    val values = FloatArray(9)
    getValues(values)
    val tx = values[Matrix.MTRANS_X]
    val ty = values[Matrix.MTRANS_Y]
    val a = values[Matrix.MSCALE_X]
    val d = values[Matrix.MSCALE_Y]
    val b = values[Matrix.MSKEW_X]
    val c = values[Matrix.MSKEW_Y]
    // Only the affine part of the 3x3 values is used; for a pure translation with tx 5, the point
    // (1,2) becomes (6,2).
    val x = a * px + b * py + tx
    val y = c * px + d * py + ty
    geoPoint.x = x
    geoPoint.y = y
}
