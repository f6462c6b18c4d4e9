/*
 * Collects optional settings through chained setters. build() then wires a MapMeasureInteractor, a
 * MapMeasureViewAdapter and a MapMeasurePresenter over the shared input and returns only the view,
 * wrapped in a Result. A missing event listener falls back to one that ignores every event, and a
 * missing permission processor falls back to one that always grants. Each build makes new objects,
 * so two calls give two separate sets over the same input.
 */
package com.zenvozo.carrymap.map_measure

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IEventListener
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IPermissionProcessor
import com.zenvozo.carrymap.map_measure.MapMeasureContract.Mode
import com.zenvozo.carrymap.map_measure.MapMeasureContract.UIData
import com.zenvozo.carrymap.map_measure.MapMeasureContract.UISource
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.util.calculator.Calculator
import java.lang.ref.WeakReference

/**
 * Puts the measure tools of one map together: the bar and button (the view), the presenter and
 * the interactor over the map's input. UI data must be given; the bar comes from the default
 * layout unless a source is given.
 */
class MapMeasureBuilder internal constructor(
    private val context: Context,
    private val input: MapMeasureInput
) {

    class Result internal constructor(internal val view: MapMeasureContract.IView)

    private var availableModes: List<Mode> = listOf(Mode.LENGTH, Mode.AREA)
    private var uiSource: UISource? = null
    private var uiData: UIData? = null
    private var eventListener: IEventListener? = null
    private var permissionProcessor: IPermissionProcessor? = null

    internal fun setAvailableModes(modes: List<Mode>): MapMeasureBuilder = apply {
        // An empty list is ignored and the previous modes stay (LENGTH and AREA by default). The
        // presenter starts in availableModes.first(), which would throw on an empty list.
        if (modes.isNotEmpty()) availableModes = modes
    }

    internal fun setUiSource(source: UISource): MapMeasureBuilder = apply { uiSource = source }

    internal fun setUiData(data: UIData): MapMeasureBuilder = apply { uiData = data }

    internal fun setEventListener(listener: IEventListener): MapMeasureBuilder = apply {
        eventListener = listener
    }

    /**
     * Asked before the tools open; without one they open at once.
     */
    internal fun setPermissionProcessor(processor: IPermissionProcessor): MapMeasureBuilder = apply {
        permissionProcessor = processor
    }

    fun build(): Result {
        // Building without UI data fails here, before anything is created or the input is touched.
        val uiData = this.uiData ?: throw IllegalStateException("The measure tools need UI data")
        val source = uiSource ?: UISource(
            LayoutInflater.from(context).inflate(R.layout.layout_map_measure, null, false),
            R.id.text_view_measure_type,
            R.id.text_view_value,
            R.id.buffer_main,
            R.id.button_units_switch,
            R.id.image_button_close
        )
        // The modes chosen outside the bar get their own row of buttons.
        val outsideSwitcher = if (uiData.switcher is MapMeasureContract.Switcher.OUTSIDE_BAR) {
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
        } else {
            null
        }

        // The input gets the UI data before the interactor is made, so both read the same data.
        input.uiData = uiData
        val interactor = MapMeasureInteractor(input, uiData)
        val view = MapMeasureViewAdapter(context, uiData, availableModes, source, outsideSwitcher)
        val presenter = MapMeasurePresenter(interactor, availableModes)
        // The presenter's view, listener and processor are lateinit, so they are set here before
        // any view event can reach them.
        presenter.view = view
        presenter.eventListener = eventListener ?: SilentEventListener
        presenter.permissionProcessor = permissionProcessor ?: GrantingPermissionProcessor
        // The interactor reaches the presenter only through a weak reference. The presenter stays
        // reachable through the view, which the Result holds.
        interactor.output = WeakReference(presenter)
        // The view holds the presenter, the presenter the interactor.
        view.presenter = presenter
        return Result(view)
    }

    private object SilentEventListener : IEventListener {
        override fun onStartMode(mode: Mode) {}
        override fun onOpenMeasure() {}
        override fun onCloseMeasure(geometry: Geometry) {}
        override fun onMeasureChanged(geometry: Geometry, result: Calculator.Result) {}
        override fun onCopyValue() {}
    }

    private object GrantingPermissionProcessor : IPermissionProcessor {
        /**
         * The completion runs at once with true, so the tools open in the same call as the tap.
         */
        override fun check(completion: (Boolean) -> Unit) = completion(true)
    }
}
