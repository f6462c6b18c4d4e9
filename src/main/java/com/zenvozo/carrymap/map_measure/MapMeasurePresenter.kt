/*
 * Keeps the active mode and whether measuring is open, and passes user actions from the view to
 * the MapMeasureInteractor. Opening waits for the permission processor. Closing stops the
 * interactor and hands its last geometry to the event listener. As the interactor's output it
 * writes lengths, areas and azimuth angles to the bar, and changes of map extent, scale or
 * rotation redraw the azimuth's north arrow.
 */
package com.zenvozo.carrymap.map_measure

import com.zenvozo.carrymap.map_measure.MapMeasureContract.IEventListener
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IPermissionProcessor
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IView
import com.zenvozo.carrymap.map_measure.MapMeasureContract.Mode
import com.zenvozo.carrymap.map_measure.MapMeasureContract.ToastType
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.map.MapState
import com.zenvozo.carrymap.sdk.util.calculator.Calculator
import com.zenvozo.carrymap.sdk.view.map.MapView

/**
 * Runs the measure tools: the measure button opens and closes them (once the permission check
 * agrees), the switcher changes the mode, points and radius go to the interactor and its results
 * to the bar.
 */
internal class MapMeasurePresenter(
    private val interactor: MapMeasureInteractor,
    private val availableModes: List<Mode>
) : MapMeasureContract.IPresenter, MapMeasureContract.IInteractor.IOutput {

    /**
     * This and the next two lateinit properties throw UninitializedPropertyAccessException if read
     * before the builder sets them.
     */
    override lateinit var view: IView
    override lateinit var eventListener: IEventListener
    override lateinit var permissionProcessor: IPermissionProcessor

    /**
     * Takes the first available mode; an empty list would throw NoSuchElementException here.
     */
    override var activeMode: Mode = availableModes.first()
        private set

    private var isMeasuring = false

    override fun onClickMeasure() {
        // The measure button toggles: a tap while measuring closes the tools.
        if (isMeasuring) {
            onClickClose()
            return
        }
        // The completion may run at once or later. It opens only if access is granted and nothing
        // opened meanwhile, so two taps while a check is pending open the tools once.
        permissionProcessor.check { granted ->
            if (granted && !isMeasuring) open()
        }
    }

    private fun open() {
        isMeasuring = true
        // The interactor starts first, then the bar is shown, then the listener hears of the
        // opening and of the mode, in that order.
        interactor.measureInteractorStart(activeMode)
        view.showMeasure(activeMode)
        eventListener.onOpenMeasure()
        eventListener.onStartMode(activeMode)
        presentHint(activeMode)
    }

    override fun onClickClose() {
        if (!isMeasuring) return
        // Taken before the interactor stops; onCloseMeasure is called only when a geometry exists.
        val geometry: Geometry? = interactor.measureInteractorGeometry
        isMeasuring = false
        interactor.measureInteractorStop()
        view.hideMeasure()
        geometry?.let { eventListener.onCloseMeasure(it) }
    }

    override fun onClickChangeMode(mode: Mode) {
        // Choosing the current mode or one not in availableModes does nothing.
        if (mode == activeMode || !availableModes.contains(mode)) return
        val oldMode = activeMode
        activeMode = mode
        view.showMode(mode)
        // While the tools are closed only the bar changes mode, and the next open() starts in it.
        if (isMeasuring) {
            // The interactor gets both the new and the old mode, for example AREA replacing
            // LENGTH.
            interactor.measureInteractorReset(mode, oldMode)
            eventListener.onStartMode(mode)
            presentHint(mode)
        }
    }

    /**
     * The azimuth and the buffer start from a point the user places on the map.
     */
    private fun presentHint(mode: Mode) {
        // Only these two modes show the hint; LENGTH and AREA open without it.
        if (mode == Mode.AZIMUTH || mode == Mode.BUFFER) {
            view.measureViewPresentToast(ToastType.SPECIFY_POINT)
        }
    }

    override fun setUIData(uiData: MapMeasureContract.UIData) {
        interactor.measureInteractorSetUIData(uiData)
    }

    override fun addPoint(point: GeoPoint) {
        // Points that arrive while the tools are closed are dropped.
        if (isMeasuring) {
            interactor.measureInteractorAddPoint(point, activeMode)
        }
    }

    override fun onBufferRadiusDidChange(radius: MapMeasureBuffer.Radius) {
        // Before any centre is placed this is null. The radius is still stored with a null centre,
        // and the user is asked for a point.
        val center = interactor.measureInteractorBuffer?.center
        interactor.measureInteractorBuffer = MapMeasureBuffer(center, radius, true)
        if (center == null) {
            view.measureViewPresentToast(ToastType.SPECIFY_POINT)
        }
    }

    override fun onCopyValue() {
        eventListener.onCopyValue()
    }

    override fun onDestroy() {
        // Clears the flag without hiding the bar or calling onCloseMeasure.
        isMeasuring = false
        interactor.measureInteractorHandleDestroy()
    }

    // ===========================================================================================
    // MapMeasureContract.IInteractor.IOutput

    override fun measureInteractorOutputOnChangeGeometry(geometry: Geometry, result: Calculator.Result) {
        // Shows the interactor's measure in its units, then passes the geometry and result to the
        // listener.
        view.setValueText(result.measure, result.unitsResId)
        eventListener.onMeasureChanged(geometry, result)
    }

    override fun measureInteractorOutputAzimuthDidChange() {
        val info = interactor.measureInteractorAzimuthInfo
        // The angle is shown with the degree sign; the north arrow updates only when the info
        // carries north data.
        view.setValueText(info.angleDegrees, R.string.degree_sign)
        info.northData?.let { view.measureViewApplyNorthData(it) }
    }

    /**
     * Once the centre stands, the radius is asked for.
     */
    override fun measureInteractorOutputOnChangeBuffer(bufferCenter: GeoPoint) {
        view.measureViewSetBufferKeyboard(false)
    }

    /**
     * The north arrow of the azimuth follows the map.
     */
    private fun updateNorth() {
        // Only an open azimuth measure redraws the arrow; map changes in other modes are ignored.
        if (!isMeasuring || activeMode != Mode.AZIMUTH) return
        interactor.measureInteractorAzimuthInfo.northData?.let { view.measureViewApplyNorthData(it) }
    }

    /**
     * Extent, scale and rotation changes all take the same path to the arrow.
     */
    override fun onExtentChanged(mapView: MapView, newState: MapState) = updateNorth()

    override fun onScaleChanged(mapView: MapView, scale: Double, planarScale: Double) = updateNorth()

    override fun onRotationChanged(mapView: MapView, rotation: Double, azimuth: Double) = updateNorth()

    override fun onDrawStateChanged(mapView: MapView, isDrawing: Boolean) {}

    override fun onRealScaleChanged(mapView: MapView, newScale: Double) {}
}
