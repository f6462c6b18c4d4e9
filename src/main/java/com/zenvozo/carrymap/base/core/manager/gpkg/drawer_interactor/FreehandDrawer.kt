/*
 * Drives freehand sketching through PaintManager and reports it to a DrawerListener. Each start,
 * continue or reset restyles the sketch from the row's symbol and restarts a main-thread poller
 * that checks the raw geometry every 500 ms. Stopping reaches onStopDraw, whether it comes from
 * stopDraw or from a PaintManager renderer-stop event. removeListener unregisters from
 * PaintManager and halts polling.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor

import android.os.Handler
import android.os.Looper

import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.map.manager.paint.PaintListener
import com.zenvozo.carrymap.sdk.map.manager.paint.PaintManager

class FreehandDrawer(private val paintManager: PaintManager) : IDrawer {

    companion object {
        /**
         * Stroke width used for every style call, whatever width the row's symbol carries.
         */
        const val LINE_WIDTH = 0.6
        private const val UPDATER_DELAY = 500
        val lineColor: Int = SymbologyUtils.getDefaultFreehandLineColor()
        val fillColor: Int = SymbologyUtils.getDefaultFreehandFillColor()
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Last vertex the poller saw; a tick notifies only when the newest last vertex differs from
     * it.
     */
    private var lastPoint: GeoPoint? = null
    private var listener: DrawerListener? = null
    private var paintListener: PaintListener? = null

    override val isManagerActive: Boolean
        get() = paintManager.freehandIsRunning()

    fun setListener(listener: DrawerListener) {
        // Renderer-stop events from PaintManager go straight to onStopDraw of the listener given
        // here.
        paintListener = object : PaintListener {
            override fun onRendererStop(geometry: Geometry?) {
                listener.onStopDraw(geometry)
            }
        }
        paintManager.addPaintListener(paintListener!!)
        this.listener = listener
    }

    // ################## Geometry updater ################## //

    private val geometryUpdater = object : Runnable {
        override fun run() {
            // Reposts itself first, so it keeps ticking until handler.removeCallbacks is called.
            handler.postDelayed(this, UPDATER_DELAY.toLong())
            updateGeometry()
        }
    }

    private fun updateGeometry() {
        val geometry = paintManager.freehandRawGeometry()
        // Only the last point is compared, so a change elsewhere that leaves the last point equal
        // is not reported.
        val newPoint: GeoPoint? = if (geometry == null) null else geometry.points?.lastOrNull()
        // On the first tick lastPoint is null, so a null geometry does not notify; a later null
        // geometry only updates lastPoint.
        if (newPoint != lastPoint) {
            lastPoint = newPoint
            if (listener != null && geometry != null) {
                listener!!.onGeometryChanged(geometry, null)
            }
        }
    }

    // ################## Draw Lifecycle ################## //

    override fun start(geometry: Geometry, row: StoreRow, startingGeometry: Geometry?) {
        // A POLYGON row starts a polygon sketch; every other type starts a line.
        freehandStart(row.geometryType == Geometry.Type.POLYGON)
        setSymbol(row)
        listener?.onStartDraw()
        // Cancelling first keeps a single poller even when start is called repeatedly.
        handler.removeCallbacks(geometryUpdater)
        handler.postDelayed(geometryUpdater, UPDATER_DELAY.toLong())
    }

    override fun continueCreation(isStarted: Boolean, row: StoreRow, startingGeometry: Geometry?) {
        // Only begins a new sketch when none is running, so an ongoing one keeps its strokes.
        if (!paintManager.freehandIsRunning()) {
            freehandStart(row.geometryType == Geometry.Type.POLYGON)
        }

        setSymbol(row)
        listener?.onStartDraw()
        handler.removeCallbacks(geometryUpdater)
        handler.postDelayed(geometryUpdater, UPDATER_DELAY.toLong())
    }

    override fun invalidate(row: StoreRow?) {
        setSymbol(row)
    }

    override fun resetGeometry(row: StoreRow?) {
        val isPolygon = row?.geometryType == Geometry.Type.POLYGON
        // Ends the current sketch without giving its geometry to the listener, then opens an empty
        // one.
        paintManager.freehandEnd()
        freehandStart(isPolygon)
        setSymbol(row)
        listener?.onStartDraw()
        handler.removeCallbacks(geometryUpdater)
        handler.postDelayed(geometryUpdater, UPDATER_DELAY.toLong())
    }

    override val geometry: Geometry?
        get() = null

    override fun resetGeometry(geometry: Geometry) {}

    private fun freehandStart(isPolygon: Boolean) {
        paintManager.freehandStart(lineColor, LINE_WIDTH.toDouble(), isPolygon, fillColor)
    }

    /**
     * Always false: this drawer takes no single points.
     */
    override fun addPoint(point: GeoPoint): Boolean = false

    /**
     * For a line symbol, its colour strokes and the fill is the default. For a fill symbol, its
     * colour fills, and the outline colour strokes if the outline is a SimpleLineSymbol, else the
     * default stroke. For anything else, including a null row, both colours are defaults.
     */
    private fun setSymbol(row: StoreRow?) {
        when (val symbol = row?.symbol) {
            is SimpleLineSymbol -> {
                paintManager.freehandSetStyle(symbol.color, LINE_WIDTH.toDouble(), SymbologyUtils.getDefaultFreehandFillColor())
            }
            is SimpleFillSymbol -> {
                val line = symbol.outlineSymbol
                if (line is SimpleLineSymbol) {
                    paintManager.freehandSetStyle(line.color, LINE_WIDTH.toDouble(), symbol.color)
                } else {
                    paintManager.freehandSetStyle(SymbologyUtils.getDefaultFreehandLineColor(),
                            LINE_WIDTH.toDouble(), symbol.color)
                }
            }
            else -> {
                paintManager.freehandSetStyle(SymbologyUtils.getDefaultFreehandLineColor(),
                        LINE_WIDTH.toDouble(), SymbologyUtils.getDefaultFreehandFillColor())
            }
        }
    }

    // ################## Draw Lifecycle ################## //

    override fun stopDraw() {
        // freehandEnd supplies the final geometry, which may be null; the poller is cancelled so
        // no change callback follows the stop.
        val geometry = paintManager.freehandEnd()
        handler.removeCallbacks(geometryUpdater)
        listener?.onStopDraw(geometry)
    }

    override fun checkGeometry(geometryType: Geometry.Type): Boolean {
        val geometry = paintManager.freehandRawGeometry() ?: return false
        // Simplification runs first, so the point counts below are those of the simplified shape.
        val simple = TopologicalOperator.simplify(geometry)
        return if (simple == null || simple.isEmpty) false else checkGeometryParts(simple)
    }

    private fun checkGeometryParts(geometry: Geometry): Boolean {
        val geometryType = geometry.type ?: return false
        val hasIdealType = when (geometryType) {
            Geometry.Type.EMPTY,
            Geometry.Type.POINT,
            Geometry.Type.MULTIPOINT -> return false
            // Lines need a part of at least 2 points and polygons one of at least 4, so a 3-point
            // part passes only as a line.
            Geometry.Type.POLYLINE -> geometry.pointCountMore(2)
            Geometry.Type.POLYGON -> geometry.pointCountMore(4)
        }

        return hasIdealType
    }

    // True if any part has at least vertexCount points
    private fun Geometry.pointCountMore(vertexCount: Int): Boolean {
        // Parts are counted separately: two 3-point polygon parts fail although they total 6
        // points.
        for (idx in 0 until partCount) {
            val pointCount = getPoints(idx).size
            if (pointCount >= vertexCount) {
                return true
            }
        }

        return false
    }

    fun removeListener() {
        if (paintListener != null) {
            paintManager.removePaintListener(paintListener!!)
            paintListener = null
        }
        listener = null
        // Also cancels polling, so no change callbacks run after removal.
        handler.removeCallbacks(geometryUpdater)
    }
}
