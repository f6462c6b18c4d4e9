/*
 * Runs a DrawManager session that draws geometries from straight segments. start and
 * continueCreation choose the geometry, tracking mode and pulsar and set the editing symbols
 * through setSymbol. addPoint appends an externally supplied point to the manager's geometry and
 * hands the result back through restartGeometry. setListener wraps a DrawerListener in a
 * DrawListener and adds the last point of the current part to geometry-change callbacks.
 * checkGeometry tests the drawn result for enough vertices after simplification, and
 * removeListener detaches the wrapper that setListener registered.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor

import android.graphics.Color

import com.zenvozo.carrymap.base.core.manager.gpkg.GeometryEditingUtils
import com.zenvozo.carrymap.base.core.manager.gpkg.model.BorderedLineSymbol
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import com.zenvozo.carrymap.sdk.map.Pulsar
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawListener
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawManager
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent

class StraightLineDrawer(
    private val drawManager: DrawManager,
    private val pulsar: Pulsar,
) : IDrawer {

    /**
     * Set by setListener and cleared by removeListener, so removeListener does nothing when no
     * wrapper is registered.
     */
    private var drawListener: DrawListener? = null
    override val isManagerActive get() = drawManager.isStarted

    override val geometry get() = drawManager.geometry

    /**
     * Returns false only when the manager has no raw geometry; a point dropped by the 1 m filter
     * still returns true, and in that case the manager is left untouched.
     */
    override fun addPoint(point: GeoPoint): Boolean {
        // 通过drawManager获取当前管理的几何对象
        var geometry: Geometry = drawManager.rawGeometry ?: return false

        // 通过drawManager获取当前管理的几何对象的部分的索引 可能为空
        var partIndex: Int? = drawManager.currentPart

        // 对几何对象的不同部分进行分析 确定绘制状态
        when (geometry.type) {
            // 点模式每次重新创建几何对象 之前的绘制不会被保留
            Geometry.Type.POINT -> {
                // Each point is placed in a fresh WGS84 geometry, so the new point becomes its
                // only vertex and the draw restarts at part 0.
                geometry = Geometry(Geometry.Type.POINT, true, false, SpatialReference.wgs84())
                partIndex = null
            }
            Geometry.Type.POLYLINE -> {
                // An empty polyline is replaced by a fresh WGS84 polyline, so the spatial
                // reference the manager held is dropped.
                if (geometry.isEmpty) {
                    geometry = Geometry(Geometry.Type.POLYLINE, true, false, SpatialReference.wgs84())
                    partIndex = null
                }
                val sr = geometry.spatialReference
                // The distance filter runs only when the spatial reference is known; the fresh
                // WGS84 geometry from the branch above qualifies.
                if (!sr.isUnknown) {
                    // Chooses the part with the same rule the insertion at the end uses: a valid
                    // current part, else part 0 of a multipart geometry, else the whole geometry.
                    val partGeometry: Geometry = if (partIndex != null && partIndex >= 0 && geometry.partCount > partIndex) {
                        geometry.getPart(partIndex).castToProjection(sr)
                    } else {
                        if (geometry.partCount > 1) {
                            geometry.getPart(0).castToProjection(sr)
                        } else {
                            geometry
                        }
                    }
                    if (partGeometry.pointCount > 0) {
                        val targetPoint = point.castToProjection(sr)
                        val lastPoint = partGeometry.getPoint(partGeometry.pointCount - 1)
                        // Both points are in the geometry's reference and the result is in meters.
                        // If the last vertex is 0.6 m from the new point, the method returns at
                        // the next check and adds no vertex.
                        val distance = TopologicalOperator.geodesicDistance(
                            lastPoint,
                            targetPoint.toGeometry(),
                            UnitConverter.LinearUnits.METERS,
                        )
                        // 与上一个点距离不足1米时忽略该点
                        if (distance < 1) {
                            return true
                        }
                    }
                }
            }
            // Polygons skip the distance filter, so vertices lying very close together are kept.
            Geometry.Type.POLYGON -> {
                if (geometry.isEmpty) {
                    geometry = Geometry(Geometry.Type.POLYGON, true, false, SpatialReference.wgs84())
                    partIndex = null
                }
            }
            else -> {}
        }

        // Appends to the current part when its index is in range, to part 0 of a multipart
        // geometry otherwise, and without an index for single-part geometries.
        if (partIndex != null && partIndex >= 0 && geometry.partCount > partIndex) {
            geometry.addPoint(point, partIndex)
        } else if (geometry.partCount > 1) {
            geometry.addPoint(point, 0)
        } else {
            geometry.addPoint(point)
        }
        // A null part index, which is set when a fresh geometry was built, restarts the manager at
        // part 0.
        drawManager.restartGeometry(geometry, partIndex ?: 0)
        return true
    }

    /**
     * The wrapper is registered with the manager at once, so calling this before start lets the
     * listener receive the first callbacks.
     */
    fun setListener(listener: DrawerListener) {
        drawListener = object : DrawListener {
            override fun onStartDraw() {
                listener.onStartDraw()
            }

            override fun onGeometryChanged(geometry: Geometry) {
                // The value -1 is treated as no current part.
                val partIndex: Int = drawManager.currentPart
                var point: GeoPoint? = null
                if (!geometry.isEmpty) {
                    if (geometry.type == Geometry.Type.POINT || geometry.type == Geometry.Type.POLYLINE) {
                        // Points and polylines fall back to the last vertex of the whole geometry
                        // when the part index is not usable.
                        point = if (partIndex != -1 && geometry.partCount > partIndex) {
                            val part = geometry.getPart(partIndex)
                            // An empty part yields a null point rather than failing on getPart's
                            // contents.
                            if (!part.isEmpty) part.points.lastOrNull() else null
                        } else {
                            geometry.points.lastOrNull()
                        }
                    } else if (geometry.type == Geometry.Type.POLYGON) {
                        // Polygons report a point only from a valid current part and never fall
                        // back to the whole geometry.
                        point =
                            if (partIndex != -1 && geometry.partCount > partIndex) {
                                val part = geometry.getPart(partIndex)
                                if (!part.isEmpty) part.points.lastOrNull() else null
                            } else {
                                null
                            }
                    }
                }
                listener.onGeometryChanged(geometry, point)
            }

            override fun onStopDraw(geometry: Geometry) {
                listener.onStopDraw(geometry)
            }

            // The vertex index and point are not forwarded; the listener's answer is returned to
            // the manager unchanged.
            override fun onNewVertex(geometry: Geometry, i: Int, geoPoint: GeoPoint): Boolean {
                return listener.onNewVertex()
            }

            override fun onBeginNewPart() {
                // do nothing
            }

            override fun onRemoveVertex(geometry: Geometry, index: Int): Boolean {
                return listener.onRemoveVertex(geometry)
            }

            override fun onBeginMoveVertex(geometry: Geometry, i: Int): Boolean {
                return listener.onBeginMoveVertex()
            }

            override fun onMissClick(event: TouchEvent) {

            }

            override fun getPriority(): Int {
                return 1
            }
        }
        drawManager.addDrawListener(drawListener)
    }

    override fun start(
        geometry: Geometry,
        row: StoreRow,
        startingGeometry: Geometry?,
    ) {
        // An empty geometry starts in tracking mode 0 and a non-empty one in mode 2; symbols are
        // set before the manager starts.
        val trackingType = if (geometry.isEmpty) {
            0
        } else {
            2
        }
        setSymbol(row.geometryType, row.symbol)
        drawManager.start(
            geometry,
            trackingType,
            0,
            getPulsar(row),
        )
    }

    override fun continueCreation(
        isStarted: Boolean,
        row: StoreRow,
        startingGeometry: Geometry?,
    ) {
        // A running session keeps drawing on the manager's current geometry, otherwise the row's
        // geometry is used. If that is null, an empty geometry of the row's type and spatial
        // reference is created.
        val geometry = if (isStarted) {
            drawManager.rawGeometry
        } else {
            row.geometry
        } ?: Geometry(
            row.geometryType,
            true,
            false,
            row.spatialReference,
        )
        setSymbol(row.geometryType, row.symbol)
        // The tracking mode here depends on startingGeometry rather than on the geometry being
        // drawn: mode 2 when it has content, else 0.
        drawManager.start(
            geometry,
            if (startingGeometry != null && !startingGeometry.isEmpty) {
                2
            } else {
                0
            },
            0,
            getPulsar(row),
        )
    }

    override fun invalidate(row: StoreRow?) {
        // Needs a raw geometry to exist, since the non-null assertion throws otherwise; a null row
        // gives the default white and red symbols.
        setSymbol(drawManager.rawGeometry!!.type, row?.symbol)
        drawManager.invalidate(0)
    }

    override fun resetGeometry(row: StoreRow?) {
        // The row is ignored and the manager's geometry is cleared.
        drawManager.restartGeometry(null, 0)
    }

    override fun resetGeometry(geometry: Geometry) {
        drawManager.restartGeometry(geometry, 0)
    }

    override fun stopDraw() {
        drawManager.stop()
    }

    override fun checkGeometry(geometryType: Geometry.Type): Boolean {
        // Returns false when there is no geometry, when simplification gives null or when the
        // result is empty. Other geometry types pass once these checks succeed.
        val geometry = this.geometry ?: return false
        val partCount = geometry.partCount
        // Part counts are taken from the unsimplified geometry but points are read from the
        // simplified one. A line or polygon part that simplification removes fails the check.
        val simplified = TopologicalOperator.simplify(geometry) ?: return false
        if (simplified.isEmpty) return false
        when (geometryType) {
            Geometry.Type.POLYGON -> {
                if (partCount == 0) {
                    return false
                }
                for (i in 0 until partCount) {
                    // A polygon part needs at least 3 simplified points. For example, a part
                    // reduced to 2 points returns false.
                    if (i >= simplified.partCount || simplified.getPoints(i).size < 3) {
                        return false
                    }
                }
            }
            Geometry.Type.POLYLINE -> {
                // A polyline with zero parts skips the loop and passes.
                for (i in 0 until partCount) {
                    if (i >= simplified.partCount || simplified.getPoints(i).size < 2) {
                        return false
                    }
                }
            }
            else -> {}
        }
        return true
    }

    fun removeListener() {
        if (drawListener != null) {
            drawManager.removeDrawListener(drawListener)
            drawListener = null
        }
    }

    /**
     * The pulsar symbol is a blue circle with a white circle one size smaller on top of it. The
     * line color comes from a BorderedLineSymbol if one can be built from the symbol, otherwise
     * from a marker or fill color. Any other symbol type, or no symbol, gets white editing colors
     * with red vertices.
     */
    private fun setSymbol(geometryType: Geometry.Type, symbol: Symbol?) {
        val pulsarSymbol = MultiLayerSymbol()
        val invisibleVertex = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,
            Color.WHITE,
            3.3333333333333335 - 1)
        val visibleVertex = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,
            Color.BLUE,
            3.3333333333333335)
        invisibleVertex.setOutline(false)
        visibleVertex.setOutline(false)
        pulsarSymbol.addLayer(visibleVertex)
        pulsarSymbol.addLayer(invisibleVertex)
        val pulsarColor = Color.argb(0xFF, 0xFF, 0, 0)
        if (symbol != null) {
            val type = symbol.type
            val borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol)
            val color: Int = if (borderedLineSymbol != null) {
                borderedLineSymbol.color
            } else {
                when (type) {
                    Symbol.Type.SIMPLE_MARKER -> {
                        (symbol as SimpleMarkerSymbol).color
                    }
                    Symbol.Type.SIMPLE_FILL -> {
                        (symbol as SimpleFillSymbol).color
                    }
                    else -> {
                        val white = Color.argb(0xFF, 0xFF, 0xFF, 0xFF)
                        val editing = GeometryEditingUtils.createSymbolForEditing(
                            geometryType,
                            white,
                            pulsarColor,
                            pulsarColor,
                            white,
                        )
                        drawManager.setSymbol(editing, pulsarSymbol)
                        return
                    }
                }
            }
            // The alpha is forced to opaque: a color of 0x80112233 becomes 0xFF112233.
            val pointColor = Color.argb(0xFF, Color.red(color), Color.green(color), Color.blue(color))
            val editing = getEditingSymbol(pointColor, geometryType)
            drawManager.setSymbol(editing, pulsarSymbol)
        } else {
            val white = Color.argb(0xFF, 0xFF, 0xFF, 0xFF)
            val editing = GeometryEditingUtils.createSymbolForEditing(
                geometryType,
                white,
                pulsarColor,
                pulsarColor,
                white,
            )
            drawManager.setSymbol(editing, pulsarSymbol)
        }
    }

    /**
     * Uses the main color for both color slots that take it, with red and white for the vertex
     * colors.
     */
    private fun getEditingSymbol(mainColor: Int, type: Geometry.Type): Symbol {
        val mainVertexColor = Color.argb(0xff, 0xff, 0, 0)
        val secondVertexColor = Color.argb(0xff, 0xff, 0xff, 0xff)
        return GeometryEditingUtils.createSymbolForEditing(
            type,
            mainColor,
            mainVertexColor,
            secondVertexColor,
            mainColor,
        )
    }

    /**
     * While a track is being created, a new Pulsar with the same color and both numeric arguments
     * set to 0.0 is returned. Otherwise the shared instance from the constructor is reused.
     */
    private fun getPulsar(storeRow: StoreRow?): Pulsar {
        if (storeRow != null && storeRow.isTrackCreating) {
            val color = pulsar.color
            return Pulsar(color, 0.0, 0.0)
        }
        return pulsar
    }
}
