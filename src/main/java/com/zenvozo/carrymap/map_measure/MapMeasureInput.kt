package com.zenvozo.carrymap.map_measure

import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawListener

/**
 * Each redraw first removes the previous buffer graphic and ends the centre edit, so at most one
 * buffer graphic and one edit session are on the map at a time.
 */
internal fun MapMeasureInput.IPaint.apply(
    buffer: MapMeasureBuffer,
    uiData: MapMeasureContract.UIData?,
    listener: DrawListener?
) {
    this.measurePaintRemoveGraphic(buffer.graphicID)
    this.measurePaintStopEdit()
    // When drawing is off or no UI data is set, the old graphic is still cleared before returning.
    if ((! buffer.needsToBeDrawed) || (uiData == null)) {
        return
    }
    val uiBuffer = uiData.buffer ?: return
    val context = this.measurePaintContext ?: return
    val spatialRef = this.measurePaintSpatialRef ?: return
    // Without a centre, an empty point is edited so that the user's next tap can place it.
    val geometry = if (buffer.center != null) {
        buffer.center.castToProjection(spatialRef).toGeometry()
    } else {
        Geometry(Geometry.Type.POINT, false, false, spatialRef)
    }
    this.measurePaintStartEdit(
        geometry = geometry,
        symbol = uiBuffer.createCenterSymbol(context),
        listener = listener
    )
    val radius = buffer.radius.value
    // The polygon is drawn only once a centre exists and the radius is positive. A zero, negative
    // or NaN radius shows only the centre symbol.
    if (buffer.center != null && !(radius <= 0.0)) {
        val polygon = TopologicalOperator.geodesicBuffer(
            geometry = geometry,
            distanceInMeters = UnitConverter.convertUnits(
                radius, buffer.radius.units, UnitConverter.LinearUnits.METERS
            )
        )
        this.measurePaintAddGraphic(
            graphicId = buffer.graphicID,
            geometry = polygon!!,
            symbol = uiBuffer.createBufferSymbol(context)
        )
    }
}
