package com.zenvozo.carrymap.map_measure

import android.content.Context
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawListener
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener
import java.lang.ref.WeakReference

/**
 * What the measure tools draw on the map: the length and area measure of the map's measure
 * manager, the azimuth line and the buffer circle. It reaches the map only through the paint.
 */
internal class MapMeasureInput(val paint: IPaint) {

    /**
     * The map side of the measure tools.
     */
    interface IPaint {
        fun getMeasurePaintContext(): Context?
        fun getMeasurePaintSpatialRef(): SpatialReference

        /**
         * The azimuth line as it is drawn now.
         */
        fun getMeasurePaintAzimuth(): MapMeasureAzimuth

        /**
         * Draws the azimuth line for editing; null ends the edit.
         */
        fun setMeasurePaintAzimuth(value: MapMeasureAzimuth?)

        fun measurePaintStartEdit(geometry: Geometry, symbol: Symbol, listener: DrawListener?)
        fun measurePaintStopEdit()
        fun measurePaintAddGraphic(graphicId: Int, geometry: Geometry, symbol: Symbol)
        fun measurePaintRemoveGraphic(graphicId: Int)
        fun measureParentCreateController(): MeasureManager
        fun measurePaintAddTransformationListener(listener: TransformationListener)
        fun measurePaintRemoveTransformationListener(listener: TransformationListener)
    }

    val measureManager: MeasureManager = paint.measureParentCreateController()

    private var drawListenerReference: WeakReference<DrawListener>? = null

    var uiData: MapMeasureContract.UIData? = null
        set(value) {
            field = value
            redrawBuffer()
        }

    /**
     * Setting a buffer redraws it: its centre can be moved, and the circle shows once it has a
     * centre and a radius.
     */
    var buffer: MapMeasureBuffer = MapMeasureBuffer(
        null, MapMeasureBuffer.Radius(0.0, UnitConverter.LinearUnits.METERS), false
    )
        set(value) {
            field = value
            redrawBuffer()
        }

    private var azimuthValue: MapMeasureAzimuth? = null

    /**
     * The azimuth line as it stands on the map now, the user's moves included; null while no
     * azimuth is measured.
     */
    var azimuth: MapMeasureAzimuth?
        get() {
            val value = azimuthValue ?: return null
            val drawn = paint.getMeasurePaintAzimuth()
            if (drawn.info.start == null) return value
            return MapMeasureAzimuth(drawn.info, value.symbol, value.delegate?.get())
        }
        set(value) {
            azimuthValue = value
            paint.setMeasurePaintAzimuth(value)
        }

    /**
     * The listener told when the user moves the buffer centre.
     */
    fun setDrawListener(listener: WeakReference<DrawListener>?) {
        drawListenerReference = listener
    }

    fun addTransformationListener(listener: TransformationListener) {
        paint.measurePaintAddTransformationListener(listener)
    }

    fun removeTransformationListener(listener: TransformationListener) {
        paint.measurePaintRemoveTransformationListener(listener)
    }

    /**
     * Ends every measure: the measure manager stops, the azimuth line and the buffer go.
     */
    fun stop() {
        measureManager.stop()
        azimuth = null
        buffer = MapMeasureBuffer(null, buffer.radius, false)
    }

    private fun redrawBuffer() {
        paint.apply(buffer, uiData, drawListenerReference?.get())
    }
}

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
    val context = this.getMeasurePaintContext() ?: return
    val spatialRef = this.getMeasurePaintSpatialRef() ?: return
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
