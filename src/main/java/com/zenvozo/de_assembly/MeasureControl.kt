/*
 * Builds a measuring tool for the map and exposes its button as a top-right control, leaving the
 * concrete build step to subclasses through build. prepare configures a MapMeasureBuilder from
 * uiData and uiSource and keeps the resulting view. It then moves the view's bar into a container
 * looked up beside the map and, for an outside-bar switcher, adds a pill-shaped switcher to the
 * map positioned from this control's constraints. Modes, source and bar id are read only in
 * prepare, so they must be set before it; later uiData changes reach the view only through builder
 * data.
 */
package com.zenvozo.de_assembly

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.map_measure.MapMeasureBuilder
import com.zenvozo.carrymap.map_measure.MapMeasureContract
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IView
import com.zenvozo.carrymap.map_measure.MapMeasureContract.Mode
import com.zenvozo.carrymap.map_measure.MapMeasureContract.Switcher
import com.zenvozo.carrymap.map_measure.MapMeasureContract.UISource
import com.zenvozo.carrymap.map_measure.MapMeasureInput
import com.zenvozo.carrymap.map_measure.MapMeasureInput.IPaint
import com.zenvozo.carrymap.map_measure.SDKPaint
import com.zenvozo.carrymap.sdk.view.map.MapView
import com.zenvozo.elitemapsdk.MapControl
import com.zenvozo.elitemapsdk.UISize
import com.zenvozo.elitemapsdk.XConstraint
import com.zenvozo.elitemapsdk.YConstraint

abstract class MeasureControl() : MapControl(XConstraint.XPosition.right, YConstraint.YPosition.top) {

    private var _measureView: IView? = null

    /**
     * @property measureView available after [prepare] was called.
     */
    val measureView: IView?
        get() = _measureView

    var needsHideButtonOnStart: Boolean = false

    var uiSource: UISource? = null
    class UIData(
        barRID:Int?,
        availableModes:List<Mode>,
        builderUIData:MapMeasureContract.UIData?
    ) {
        val barRID = barRID
        val availableModes = availableModes
        val builderUIData = builderUIData
    }

    /**
     * The default has no bar container, offers length and area modes, and carries no builder data.
     */
    var uiData: UIData = UIData(null,
        listOf(MapMeasureContract.Mode.LENGTH, MapMeasureContract.Mode.AREA),
        null)
        set(value) {
            field = value
            val data = field.builderUIData
            if (data != null) {
                // Sets size to the disabled icon's minimum width and height; this runs only when a
                // value is assigned, not for the initial value.
                data.icons.measureDisabled?.apply {
                    size = UISize(minimumWidth, minimumHeight)
                }
                // Before prepare there is no view yet, so the data only reaches the builder later
                // through prepare.
                _measureView?.uiData = data
            }
        }

    final override fun prepare(parent: MapView): View? {
        val paint: IPaint = SDKPaint(parent)
        val input = MapMeasureInput(paint)
        val builder = MapMeasureBuilder(parent.context, input).apply {
            setAvailableModes(this@MeasureControl.uiData.availableModes)
            this@MeasureControl.uiSource?.let { setUiSource(it) }
            val data = this@MeasureControl.uiData.builderUIData
            if (data != null) {
                setUiData(data)
            }
        }
        val result = build(builder)
        val measureView = result.view.also {
            _measureView = it
        }
        val measureButton = measureView.measureButton
        // Looks up the bar container in the map view's parent by barRID. With no id, a parent that
        // is not a ViewGroup, or no match, it stays null and setupViews leaves the bar unattached.
        val barContainer = uiData.barRID?.let { id ->
            (parent.parent as? ViewGroup)?.findViewById<ViewGroup>(id)
        }
        setupViews(measureView, barContainer, parent)

        return measureButton
    }

    private fun setupViews(measureView: IView,
                           parentBar: ViewGroup?,
                           parent: MapView) {
        measureView.measureBar?.let { measureBar ->
            parentBar?.addView(measureBar)
        }

        val data = uiData.builderUIData
        val switcher = data?.switcher
        if (switcher is Switcher.OUTSIDE_BAR) {
            measureView.outsideSwitcher?.let { outsideSwitcher ->
                outsideSwitcher.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size.height).apply {
                    when (yConstraint.position) {
                        YConstraint.YPosition.bottom -> {
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            bottomMargin = yConstraint.inset
                        }
                        YConstraint.YPosition.top -> {
                            addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            topMargin = yConstraint.inset
                        }
                        YConstraint.YPosition.middle -> {
                            addRule(RelativeLayout.CENTER_VERTICAL)
                        }
                        else -> {}
                    }
                    when (switcher.position) {
                        Switcher.OUTSIDE_BAR.Position.LEFT -> {
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            leftMargin = xConstraint.inset
                        }
                        // Aligning to the parent's right, with the button width added to the
                        // margin, puts the switcher just left of the button. A width of 48 and an
                        // inset of 16 give a right margin of 64.
                        Switcher.OUTSIDE_BAR.Position.TO_BUTTON_LEFT -> {
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            rightMargin = size.width + xConstraint.inset
                        }
                        Switcher.OUTSIDE_BAR.Position.RIGHT -> {
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            rightMargin = xConstraint.inset
                        }
                        // Mirrors the case above from the parent's left edge, using the same
                        // width-plus-inset margin.
                        Switcher.OUTSIDE_BAR.Position.TO_BUTTON_RIGHT -> {
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            leftMargin = size.width + xConstraint.inset
                        }
                        else -> {}
                    }
                }
                // A corner radius of half the height makes a pill, such as 24 for a height of 48,
                // with a white fill and a one-dip stroke.
                outsideSwitcher.background = GradientDrawable().apply {
                    cornerRadius = size.height.toFloat() / 2
                    setColor(ADE.getColor(android.R.color.white))
                    setStroke(ADE.dipToPixel(1f).toInt(), Color.parseColor("#AAAAAA"))
                }
                parent.addView(outsideSwitcher)
            }

        }
    }

    /**
     * Once a measure mode is active, hide and show requests are ignored unless
     * needsHideButtonOnStart is set, so the button keeps its state during a measurement.
     */
    override var isHidden: Boolean
        get() = super.isHidden
        set(value) {
            val activeMode = _measureView?.activeMode
            if (activeMode != null && !needsHideButtonOnStart) {
                return
            }
            super.isHidden = value
        }

    /**
     * Forwards disposal to the measure view created in prepare; before prepare there is nothing to
     * destroy.
     */
    override fun dispose() {
        _measureView?.destroy()
    }

    /**
     * Subclasses finish configuring the builder and return its result. Its view becomes
     * measureView, and its measureButton becomes this control's view.
     */
    abstract fun build(builder: MapMeasureBuilder): MapMeasureBuilder.Result
}
