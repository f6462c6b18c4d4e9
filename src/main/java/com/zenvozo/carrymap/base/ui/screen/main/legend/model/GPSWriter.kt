/*
 * Writes GeoPackage layer features into a `GPSWriter` as GPX tracks and waypoints. Both `write`
 * overloads walk the rows, read each row's date and branch on the feature class geometry type.
 * Polylines go through `addTrack`, points become waypoints, and any other type ends the export
 * early. Every exit path after the rows are obtained disposes them. `addTrack` reprojects the
 * feature's geometry to WGS84 and checks the cancel flag between parts and between points.
 */
package com.zenvozo.carrymap.base.ui.screen.main.legend.model

import com.zenvozo.carrymap.base.core.manager.explorer.task.ExportGpxTask
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.where.Expression
import com.zenvozo.carrymap.sdk.geodatabase.where.Operator
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.carrymap.sdk.gpkg.row.GPKGRow
import com.zenvozo.carrymap.sdk.gpkg.row.GPKGRows
import com.zenvozo.carrymap.sdk.gps.GPSMetadata
import com.zenvozo.carrymap.sdk.gps.GPSPoint
import com.zenvozo.carrymap.sdk.gps.GPSWriter

import java.util.Calendar

@Suppress("DEPRECATION")
fun GPSWriter.write(layer: GPKGMapLayer, trackCancel: ExportGpxTask.TrackCancel) {
    // When no row set is returned, nothing is written and there is nothing to dispose.
    val rows = layer.getAllRows() ?: return
    if(rows.isEmpty) {
        rows.dispose()
        return
    }

    var date: Calendar?
    val featureClass = layer.getFeatureClass() ?: return
    for(row in rows) {
        date = row.getDate()

        when(featureClass.geometryType) {
            Geometry.Type.POLYLINE -> addTrack(row, date, trackCancel)
            Geometry.Type.POINT -> row.getWayPoint(date)?.let { writeWayPoint(it) }
            else -> {
                // The early return skips the `dispose` after the loop, so the rows are released
                // here.
                rows.dispose()
                return
            }
        }
    }
    rows.dispose()
}

/* Добавляет в GPSWriter отдельный фрагмент трека по oid */
@Suppress("DEPRECATION")
fun GPSWriter.write(gpkgMapLayer: GPKGMapLayer, oid: Long, trackCancel: ExportGpxTask.TrackCancel): Boolean {
    val featureClass = gpkgMapLayer.getFeatureClass() ?: return false
    // Selects only the rows whose OID equals the given oid.
    val where = WhereClause(Expression(Field.OID), Operator.EQUAL, oid)
    val rows = featureClass.getRows(where)
    if(rows.isEmpty) {
        rows.dispose()
        return false
    }
    // Wraps the raw rows so they yield `GPKGRow` objects; disposal then goes through the wrapper.
    val gpkgRows = GPKGRows(rows, gpkgMapLayer)

    var date: Calendar?
    for(row in gpkgRows) {
        date = row.getDate()

        when(featureClass.geometryType) {
            Geometry.Type.POLYLINE -> addTrack(row, date, trackCancel)
            Geometry.Type.POINT -> row.getWayPoint(date)?.let { writeWayPoint(it) }
            else -> {
                gpkgRows.dispose()
                return false
            }
        }
    }

    gpkgRows.dispose()
    // Returns true only when rows matched and the geometry type was a polyline or a point.
    return true
}


fun GPSWriter.addTrack(gpkgRow: GPKGRow, date: Calendar? = null, trackCancel: ExportGpxTask.TrackCancel) {
    // The geometry is read again by oid, already projected to WGS84. If it is null, the return
    // comes before `beginTrack`, so no empty track element is opened.
    val geometry = gpkgRow.layer.getFeatureClass()?.getGeometry(gpkgRow.oid, SpatialReference.wgs84()) ?: return
    beginTrack()

    val metadata = GPSMetadata()
    metadata.name = gpkgRow.caption
    gpkgRow.getDetail()?.let {
        metadata.description = it
    }
    if(date != null)
        metadata.date = date
    writeMetadata(metadata)

    for(i in 0 until geometry.partCount) {
        // `break` still reaches the final `endElement`, so a cancelled track stays closed.
        if(trackCancel.isCanceled()) break
        val part = geometry.getPart(i) ?: continue
        if(part.points.isEmpty()) continue

        beginTrackSegment()
        part.points.forEach {
            // `return@forEach` skips only this point, so after a cancel the remaining points are
            // passed over one by one.
            if(trackCancel.isCanceled()) return@forEach
            val p = it.castToProjection(SpatialReference.wgs84()) ?: return@forEach
            // Passes y before x, then z; swapping them would transpose every coordinate.
            writePoint(GPSPoint(p.y, p.x, p.z, null))
        }

        endElement()
    }
    endElement()
}
