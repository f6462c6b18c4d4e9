/*
 * Connects the measure screen's commands to MapMeasureInput for the length, area, azimuth and
 * buffer modes. Length and area run through the input's measure manager, whose change callbacks
 * are passed on to the output. Azimuth and buffer are kept as values on the input and are edited
 * on the map through a GeometryChangeHandler. Construction registers this object as the manager's
 * measure listener and the handler as the input's draw listener. measureInteractorHandleDestroy
 * drops the output and the measure listener; the draw listener stays set.
 */
package com.zenvozo.carrymap.map_measure

import android.location.Location
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureListener
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager
import com.zenvozo.carrymap.sdk.util.calculator.Calculator
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener
import java.lang.ref.WeakReference

internal class MapMeasureInteractor(
    val input: MapMeasureInput,
    uiData: MapMeasureContract.UIData
): MapMeasureContract.IInteractor, MeasureListener {
    /**
     * Source of the symbols and units used below; measureInteractorSetUIData updates both this and
     * the input's copy, while the constructor sets only this one.
     */
    var uiData: MapMeasureContract.UIData = uiData

    /**
     * The input keeps the handler only through a weak reference, so this field is what keeps the
     * handler alive.
     */
    val geometryChangeHandler = GeometryChangeHandler()

    init {
        this.input.measureManager.addMeasureListener(this)
        // The handler refers back weakly, so it does not keep this interactor alive.
        this.geometryChangeHandler.setInteractor(WeakReference(this))
        this.input.setDrawListener(WeakReference(this.geometryChangeHandler))
    }

    /**
     * The output must also implement TransformationListener, or the cast below throws. The old
     * output is unregistered before the new one is registered, so assigning null only unregisters,
     * and assigning the same output again leaves it registered once.
     */
    var output: WeakReference<MapMeasureContract.IInteractor.IOutput>? = null
        set(newValue) {
            val oldValue = field?.get()
            val newOutput = newValue?.get()
            field = newValue

            oldValue?.let { this.input.removeTransformationListener(it as TransformationListener) }
            newOutput?.let { this.input.addTransformationListener(it as TransformationListener) }
        }

    // ===========================================================================================
    // MeasureListener

    override fun onStartMeasure(mode: MeasureManager.Mode) {}
    override fun onStopMeasure(geometry: Geometry) {}

    /**
     * Dropped silently once the output has been collected or cleared.
     */
    override fun onChangeMeasure(geometry: Geometry, result: Calculator.Result) {
        this.output?.get()?.measureInteractorOutputOnChangeGeometry(geometry, result)
    }

    // ===========================================================================================
    // MapMeasureContract.IInteractor

    override val measureInteractorGeometry: Geometry?
        get() = this.input.measureManager.geometry

    override var measureInteractorBuffer: MapMeasureBuffer
        get() = this.input.buffer
        set(value) { this.input.buffer = value }

    /**
     * Never null: with no azimuth it returns an Info whose three parts are all null.
     */
    override val measureInteractorAzimuthInfo: MapMeasureAzimuth.Info
        get() = this.input.azimuth?.info?: MapMeasureAzimuth.Info(null, null, null)

    override fun measureInteractorSetUIData(uiData: MapMeasureContract.UIData) {
        this.uiData = uiData
        this.input.uiData = uiData
    }

    override fun measureInteractorHandleDestroy() {
        this.output = null
        this.input.measureManager.removeMeasureListener(this)
    }

    /**
     * The current azimuth and buffer are cleared and the manager is stopped before the new mode
     * starts. Only LENGTH and AREA start the manager; AREA maps to the manager's SQUARE mode.
     */
    override fun measureInteractorStart(mode: MapMeasureContract.Mode) {
        this.input.azimuth = null
        // Hides the buffer but keeps its centre and radius; the BUFFER branch below then resets
        // the centre to null and the radius to 0 in the same units.
        this.input.buffer = MapMeasureBuffer(this.input.buffer.center, this.input.buffer.radius, false)
        this.input.measureManager.stop()

        when (mode) {
            MapMeasureContract.Mode.LENGTH -> {
                this.input.measureManager.symbol = this.uiData.symbols.symbol(MeasureManager.Mode.LENGTH)
                this.input.measureManager.start(MeasureManager.Mode.LENGTH)
            }
            MapMeasureContract.Mode.AREA -> {
                this.input.measureManager.symbol = this.uiData.symbols.symbol(MeasureManager.Mode.SQUARE)
                this.input.measureManager.start(MeasureManager.Mode.SQUARE)
            }
            MapMeasureContract.Mode.AZIMUTH -> {
                this.geometryChangeHandler.setUseCase(GeometryChangeHandler.UseCase.AZIMUTH)
                this.input.azimuth = MapMeasureAzimuth(
                    start = null,
                    end = null,
                    northData = null,
                    symbol = this.uiData.symbols.lineSymbol,
                    delegate = this.geometryChangeHandler
                )
            }
            MapMeasureContract.Mode.BUFFER -> {
                this.geometryChangeHandler.setUseCase(GeometryChangeHandler.UseCase.BUFFER)
                this.input.buffer = MapMeasureBuffer(
                    center = null,
                    radius = MapMeasureBuffer.Radius(value = 0.0, units = this.input.buffer.radius.units),
                    needsToBeDrawed = true
                )
            }
        }
    }

    override fun measureInteractorStop() {
        this.input.measureManager.symbol = this.uiData.symbols.lineSymbol
        this.input.stop()
    }

    /**
     * A switch between LENGTH and AREA keeps the drawn geometry and changes only its type. Any
     * other old mode starts the manager afresh. For example, LENGTH after AREA calls
     * resetGeometryType(POLYLINE), but LENGTH after AZIMUTH calls start(LENGTH).
     */
    override fun measureInteractorReset(newMode: MapMeasureContract.Mode, oldMode: MapMeasureContract.Mode) {
        when (newMode) {
            MapMeasureContract.Mode.LENGTH -> {
                this.input.azimuth = null
                this.input.buffer = MapMeasureBuffer(null, this.input.buffer.radius, false)

                this.input.measureManager.symbol = this.uiData.symbols.symbol(MeasureManager.Mode.LENGTH)

                if (oldMode == MapMeasureContract.Mode.AREA) {
                    this.input.measureManager.resetGeometryType(Geometry.Type.POLYLINE)
                } else {
                    this.input.measureManager.start(MeasureManager.Mode.LENGTH)
                }
            }
            MapMeasureContract.Mode.AREA -> {
                this.input.azimuth = null
                this.input.buffer = MapMeasureBuffer(null, this.input.buffer.radius, false)

                this.input.measureManager.symbol = this.uiData.symbols.symbol(MeasureManager.Mode.SQUARE)

                if (oldMode == MapMeasureContract.Mode.LENGTH) {
                    this.input.measureManager.resetGeometryType(Geometry.Type.POLYGON)
                } else {
                    this.input.measureManager.start(MeasureManager.Mode.SQUARE)
                }
            }
            MapMeasureContract.Mode.AZIMUTH -> {
                // The previous azimuth is not cleared first; the assignment below replaces it with
                // an empty line.
                this.input.buffer = MapMeasureBuffer(null, this.input.buffer.radius, false)
                this.input.measureManager.stop()
                this.geometryChangeHandler.setUseCase(GeometryChangeHandler.UseCase.AZIMUTH)
                this.input.azimuth = MapMeasureAzimuth(
                    start = null,
                    end = null,
                    northData = null,
                    symbol = this.uiData.symbols.lineSymbol,
                    delegate = this.geometryChangeHandler
                )
            }
            // Unlike measureInteractorStart, the radius units here are taken from the UI's minor
            // length unit.
            MapMeasureContract.Mode.BUFFER -> {
                this.input.azimuth = null
                this.input.measureManager.stop()
                this.geometryChangeHandler.setUseCase(GeometryChangeHandler.UseCase.BUFFER)
                this.input.buffer = MapMeasureBuffer(
                    center = null,
                    radius = MapMeasureBuffer.Radius(
                        value = 0.0,
                        units = this.uiData.units.length.minor.units
                    ),
                    needsToBeDrawed = true
                )
            }
        }
    }

    /**
     * For LENGTH and AREA the point is appended to the manager's current raw geometry, or to a new
     * geometry whose z flag comes from the point, and the manager is restarted with it. For BUFFER
     * the point becomes the centre and the radius is kept.
     */
    override fun measureInteractorAddPoint(point: GeoPoint, mode: MapMeasureContract.Mode) {
        when (mode) {
            MapMeasureContract.Mode.LENGTH -> {
                val geometry = this.input.measureManager.rawGeometry ?: Geometry(
                    Geometry.Type.POLYLINE, point.z != null, false, point.spatialReference
                )
                geometry.addPoint(point)

                this.input.measureManager.start(geometry)
            }
            MapMeasureContract.Mode.AREA -> {
                val geometry = this.input.measureManager.rawGeometry ?: Geometry(
                    Geometry.Type.POLYGON, point.z != null, false, point.spatialReference
                )
                geometry.addPoint(point)

                this.input.measureManager.start(geometry)
            }
            MapMeasureContract.Mode.BUFFER -> {
                this.input.buffer = MapMeasureBuffer(center = point, radius = this.input.buffer.radius, needsToBeDrawed = true)
            }
            MapMeasureContract.Mode.AZIMUTH -> {
                // Does nothing unless an azimuth was set up by start or reset in AZIMUTH mode.
                val azimuth = this.input.azimuth ?: return
                val wgs84 = point.castToProjection(SpatialReference.wgs84())
                val loc = Location("MapMeasure.Azimuth").also {
                    it.latitude = wgs84.y
                    it.longitude = wgs84.x
                }
                // The first tap fills start and the second fills end; once both are set, each
                // further tap replaces start and keeps end. With three taps A, B and C the line
                // runs from C to B.
                val info = when {
                    azimuth.info.start == null -> MapMeasureAzimuth.Info(loc, azimuth.info.end, azimuth.info.northData)
                    azimuth.info.end == null -> MapMeasureAzimuth.Info(azimuth.info.start, loc, azimuth.info.northData)
                    else -> MapMeasureAzimuth.Info(loc, azimuth.info.end, azimuth.info.northData)
                }

                this.input.azimuth = MapMeasureAzimuth(
                    info = info, symbol = this.uiData.symbols.lineSymbol, delegate = this.geometryChangeHandler
                )

                // The output is notified through the handler's schedule and not inline.
                this.geometryChangeHandler.schedule {
                    this.output?.get()?.measureInteractorOutputAzimuthDidChange()
                }
            }
        }
    }
}
