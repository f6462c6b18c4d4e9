/*
 * Describes the map measuring feature: UI settings (layout view ids, line and fill symbols, unit
 * resources, buffer and azimuth styling, icons, mode switcher, toasts) and the interfaces that
 * connect view, presenter, interactor, input, permission check and event listener. UIData bundles
 * these settings and is handed to the presenter, interactor and view through their setters.
 * UnitsData.RidData turns a geometry into two Calculator results, one in the minor unit and one in
 * the major unit, using geodesic length or area. Switcher.OUTSIDE_BAR makes grey-out icons from
 * the active ones the first time each is needed and keeps them per mode.
 */
package com.zenvozo.carrymap.map_measure

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.zenvozo.carrymap.sdk.display.LineSymbolEx
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import com.zenvozo.carrymap.sdk.geometry.UnitConverter.AreaUnits
import com.zenvozo.carrymap.sdk.geometry.UnitConverter.LinearUnits
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager
import com.zenvozo.carrymap.sdk.util.calculator.Calculator
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener

interface MapMeasureContract {
    /**
     * Holds the toolbar view and the ids of its child views; unitsSwitcherId may be null. The
     * secondary constructor fills the ids from the default layout, and the toolbar is null when
     * toolbarViewId is not found in it.
     */
    class UISource(
        val toolbar: View?,
        val typeTextViewId: Int,
        val valueTextViewId: Int,
        val bufferMainId: Int,
        val unitsSwitcherId: Int?,
        val closeViewId: Int) {
        // Takes the toolbar out of the inflated default layout so it can be attached elsewhere
        constructor(context: Context, toolbarViewId: Int): this(
            LayoutInflater.from(context).inflate(R.layout.layout_map_measure, null, false)
                ?.findViewById<View>(toolbarViewId)
                ?.also { toolbar -> (toolbar.parent as? ViewGroup)?.removeView(toolbar) },
            R.id.text_view_measure_type,
            R.id.text_view_value,
            R.id.buffer_main,
            R.id.button_units_switch,
            R.id.image_button_close)
    }

    class Symbols(
        val lineSymbol: Symbol,
        val fillSymbol: Symbol) {
        /**
         * The dash color is used for the dashed line and the inner marker, and the back color for
         * the wider solid line and the outer marker.
         */
        constructor(fillColor: Int, lineBackColor: Int, lineDashColor: Int): this(
            createLine(lineDashColor, lineBackColor),
            createFill(fillColor, lineDashColor, lineBackColor)) {
        }

        /**
         * Chooses by MeasureManager.Mode, not by the nested Mode enum declared at the end of this
         * contract.
         */
        fun symbol(mode: MeasureManager.Mode): Symbol {
            return when (mode) {
                MeasureManager.Mode.LENGTH -> lineSymbol
                MeasureManager.Mode.SQUARE -> fillSymbol
            }
        }

        companion object {
            /**
             * The solid line (1.1) is wider than the dashed one (0.9), and the outer circle (10/3)
             * is larger than the inner (8/3), so when stacked the back color frames the dash color
             * on both the line and its vertices.
             */
            fun createLine(dashColor: Int, backColor: Int): Symbol {
                val symbol = MultiLayerSymbol()
                symbol.addLayer(SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, backColor, 1.1, LineSymbolEx.JoinType.BEVEL))
                symbol.addLayer(SimpleLineSymbol(SimpleLineSymbol.Style.DASH, dashColor, 0.9, LineSymbolEx.JoinType.BEVEL))
                symbol.addLayer(SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, backColor, 10.0 / 3.0))
                symbol.addLayer(SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, dashColor, 8.0 / 3.0))
                return symbol
            }
            /**
             * Same layers as createLine, with a solid fill added first so the outline and vertex
             * markers come after it.
             */
            fun createFill(fillColor: Int, outlineDashColor: Int, outlineBackColor: Int): Symbol {
                val symbol = MultiLayerSymbol()
                symbol.addLayer(SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, fillColor))
                symbol.addLayer(SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, outlineBackColor, 1.1, LineSymbolEx.JoinType.BEVEL))
                symbol.addLayer(SimpleLineSymbol(SimpleLineSymbol.Style.DASH, outlineDashColor, 0.9, LineSymbolEx.JoinType.BEVEL))
                symbol.addLayer(SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, outlineBackColor, 10.0 / 3.0))
                symbol.addLayer(SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, outlineDashColor, 8.0 / 3.0))
                return symbol
            }
        }
    }
    class UnitsData(
        val length: RidData<LinearUnits>,
        val square: RidData<AreaUnits>) {
        /**
         * Returns an empty string when linearUnits matches neither the minor nor the major unit of
         * length.
         */
        fun getString(context: Context, linearUnits: LinearUnits): String {
            return  length.getRid(linearUnits)?.let {  context.getString(it.rid)   } ?: ""
        }

        /**
         * Pairs a string resource id with the unit it names.
         */
        data class UnitRID<TUnits : UnitConverter.Units>(val rid: Int, val units: TUnits)
        /**
         * format is one resource id shared by both results; minor and major are the two units
         * every calculation reports.
         */
        data class RidData<TUnits : UnitConverter.Units>(val format: Int, val minor: UnitRID<TUnits>, val major: UnitRID<TUnits>) {
            fun getRidList(): List<UnitRID<TUnits>> {
                return listOf(minor, major)
            }

            /**
             * A null geometry gives an empty list. Otherwise there is one Result per unit, minor
             * first, then major. Area is computed on the simplified geometry, and a unit that is
             * neither linear nor area gives 0.0.
             */
            fun toCalc(): Calculator {
                return Calculator { geometry ->
                    geometry?.let {
                        getRidList().map {
                            val value = when (it.units) {
                                is LinearUnits ->   TopologicalOperator.calculateGeodesicLength(geometry, it.units)
                                is AreaUnits -> TopologicalOperator.calculateGeodesicArea(TopologicalOperator.simplify(geometry), it.units)
                                else -> 0.0
                            }
                            Calculator.Result(value, it.units, format, it.rid)
                        }
                    } ?: run { arrayListOf() }
                }
            }
            /**
             * Declared in the body, so it is not part of equals, hashCode or copy; a copied
             * RidData starts with an empty cache.
             */
            private var _calculator: Calculator? = null
            /**
             * Built by toCalc on the first read and reused after that.
             */
            val calculator: Calculator get() {
                return _calculator ?: run {
                    toCalc().also { _calculator = it }
                }
            }
            /**
             * If minor and major share the same unit, minor is returned.
             */
            fun getRid(units: TUnits): UnitRID<TUnits>? {
                val all = getRidList()
                return all.firstOrNull { it.units == units }
            }
        }
    }
    /**
     * North label text, its color resource and size in sp, and the arrow color resource for the
     * azimuth mode; it has no behaviour of its own.
     */
    class Azimuth(
        val northText: String,
        val northColorRID: Int,
        val northTextSizeSP: Float,
        val arrowColorRID: Int) {

    }
    class Buffer(
        val centerMainColorRID: Int,
        val centerSecondaryColorRID: Int
    ) {
        /**
         * The big marker (10/3) in the main color is added before the small one (7/3) in the
         * secondary color, so the center shows as a main-colored ring around a secondary-colored
         * dot.
         */
        fun createCenterSymbol(context: Context): Symbol {
            val small = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, context.getColor(centerSecondaryColorRID), 7.0 / 3.0)
            val big = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, context.getColor(centerMainColorRID), 10.0 / 3.0)
            return MultiLayerSymbol().apply {
                addLayer(big)
                addLayer(small)
            }
        }

        fun createBufferSymbol(context: Context): Symbol {
            val color = context.getColor(centerMainColorRID)
            val lineSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color, 1.1, LineSymbolEx.JoinType.ROUND)
            // Alpha 51 of 255 is 20% opacity with the main color's RGB, so the buffer area is a
            // light tint of its outline color.
            val fillSymbol = SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, Color.argb(51, Color.red(color), Color.green(color), Color.blue(color)))
            fillSymbol.setOutlineSymbol(lineSymbol)
            return fillSymbol
        }
    }
    class Icons(
        val measureDisabled: Drawable?,
        val measureEnabled: Drawable?,
        val unitsSwitch: Drawable?,
        val measureClose: Drawable?)
    /**
     * INSIDE_BAR gives explicit on and off images per mode; OUTSIDE_BAR takes only active images
     * and derives the inactive ones.
     */
    sealed class Switcher {
        class INSIDE_BAR(
            val lengthOn: Drawable?,
            val lengthOff: Drawable?,
            val squareOn: Drawable?,
            val squareOff: Drawable?,
            val azimuthOn: Drawable?,
            val azimuthOff: Drawable?,
            val bufferOn: Drawable?,
            val bufferOff: Drawable?): Switcher()
        class OUTSIDE_BAR(
            val activeImages: Map<Mode, Drawable>,
            val position: Position,
            val xMarginDip: Int,
            val inactiveColor: Int): Switcher() {
            enum class Position {
                LEFT, TO_BUTTON_LEFT, RIGHT, TO_BUTTON_RIGHT
            }
            /**
             * Filled by getImage; a mode with no active image never gets an entry.
             */
            private val _inactiveImages = HashMap<Mode, Drawable>()

            /**
             * An active request returns the supplied image directly. An inactive one returns the
             * cached copy, or creates and caches it; when creation gives null, nothing is stored
             * and the next call tries again.
             */
            fun getImage(mode: Mode, active: Boolean): Drawable? {
                return if (active) activeImages[mode]
                else {
                    _inactiveImages[mode] ?: run {
                        createInactiveImage(mode)?.also { _inactiveImages[mode] = it }
                    }
                }
            }
            private fun createInactiveImage(mode: Mode): Drawable? {
                return activeImages[mode]?.let {
                    // A new drawable from the constant state, then mutate, keeps the color filter
                    // off the active drawable that shares that state. This gives null when
                    // constantState is null.
                    it.constantState?.newDrawable()?.mutate()?.also {
                        // SRC_IN keeps the image's alpha shape and replaces its colors with
                        // inactiveColor.
                        val filter = PorterDuffColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN)
                        it.colorFilter = filter
                    }
                }
            }
        }
    }
    enum class ToastType {
        SPECIFY_POINT
    }

    /**
     * All fields are var, so single parts can be swapped after the UIData has been handed out.
     */
    class UIData(
        var symbols: Symbols,
        var icons: Icons,
        var switcher:  Switcher,
        var units: UnitsData,
        var buffer: Buffer?,
        var azimuth: Azimuth?,
        var toasts: Map<ToastType, Int>) {
    }
    /**
     * Callbacks from the measure feature to its host, for mode start, open and close, value
     * changes and copying.
     */
    interface IEventListener {
        fun onStartMode(mode: Mode)
        fun onOpenMeasure()
        fun onCloseMeasure(geometry: Geometry)
        fun onMeasureChanged(geometry: Geometry, result: Calculator.Result)
        fun onCopyValue()
    }
    interface IInput {
        /**
         * Entry point for adding a measured point from outside the map gestures.
         */
        fun measureInputAddPoint(point: GeoPoint)
    }
    interface IPermissionProcessor {
        /**
         * Asynchronous check; completion receives whether measuring may go on.
         */
        fun check(completion: (Boolean) -> Unit)
    }
    /**
     * Holds the measured geometry, buffer and azimuth state, and reacts to mode changes and new
     * points.
     */
    interface IInteractor {
        /**
         * Writable, so the buffer can be replaced from outside.
         */
        var measureInteractorBuffer: MapMeasureBuffer
        val measureInteractorAzimuthInfo: MapMeasureAzimuth.Info
        val measureInteractorGeometry: Geometry?

        fun measureInteractorStart(mode: Mode)
        fun measureInteractorStop()
        fun measureInteractorSetUIData(uiData: UIData)
        fun measureInteractorAddPoint(point: GeoPoint, mode: Mode)
        /**
         * Receives both modes so the reset can depend on the mode being left as well as the one
         * being entered.
         */
        fun measureInteractorReset(newMode: Mode, oldMode: Mode)
        fun measureInteractorHandleDestroy()

        /**
         * Extends TransformationListener, so whoever receives the interactor's output also
         * receives map transformation events.
         */
        interface IOutput: TransformationListener {
            fun measureInteractorOutputOnChangeGeometry(geometry: Geometry, result: Calculator.Result)
            fun measureInteractorOutputAzimuthDidChange()
            fun measureInteractorOutputOnChangeBuffer(bufferCenter: GeoPoint)
        }
    }
    /**
     * Connects the view, the interactor and the outside callbacks; view, eventListener and
     * permissionProcessor must be assigned before use.
     */
    interface IPresenter {
        var view: IView
        var eventListener: IEventListener
        var permissionProcessor: IPermissionProcessor
        val activeMode: Mode
        fun onDestroy()
        fun onClickMeasure()
        fun onClickClose()

        fun setUIData(uiData: UIData)
        fun addPoint(point: GeoPoint)
        fun onBufferRadiusDidChange(radius: MapMeasureBuffer.Radius)
        fun onClickChangeMode(mode: Mode)
        fun onCopyValue()
    }

    /**
     * Display side of the feature; activeMode is nullable here, unlike in IPresenter.
     */
    interface IView {
        fun destroy()
        /**
         * unitsResId is the string resource of the unit shown next to the value.
         */
        fun setValueText(result: Double, unitsResId: Int)
        fun measureViewPresentToast(type: ToastType)
        fun showMode(mode: Mode)
        fun showMeasure(mode: Mode)
        fun hideMeasure()
        fun measureViewSetBufferKeyboard(hidden: Boolean)
        fun measureViewApplyNorthData(northData: NorthData)

        var measureViewBufferRadius: MapMeasureBuffer.Radius
        val measureButton: ImageButton?
        val activeMode: Mode?
        val outsideSwitcher: View?
        val measureBar: View?
        var uiData: UIData
        val input: IInput

        /**
         * Screen position and azimuth in degrees used to draw the north indicator.
         */
        class NorthData(
            val devicePoint: PointF,
            val azimuthDegrees: Double)
    }

    /**
     * Modes of this feature; separate from MeasureManager.Mode, which Symbols uses and whose
     * values are LENGTH and SQUARE.
     */
    enum class Mode { LENGTH, AREA, AZIMUTH, BUFFER }


}
