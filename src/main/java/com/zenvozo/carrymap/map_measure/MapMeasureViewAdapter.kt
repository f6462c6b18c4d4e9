/*
 * Builds and runs the measure toolbar for a presenter: it takes views from the UISource toolbar,
 * creates the measure button and, for an outside switcher, one image button per available mode,
 * then routes clicks to the presenter. It serves as both the view and the map input, so map taps
 * reach the presenter through measureInputAddPoint. showMode switches labels and visibility per
 * mode and attaches the azimuth arrow beside the bar only in AZIMUTH mode. destroy drops the view
 * references and ends the presenter.
 */
package com.zenvozo.carrymap.map_measure

import android.graphics.drawable.Drawable
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zenvozo.carrymap.map_measure.MapMeasureBuffer.Radius
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IInput
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IPresenter
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IView
import com.zenvozo.carrymap.map_measure.MapMeasureContract.IView.NorthData
import com.zenvozo.carrymap.map_measure.MapMeasureContract.Mode
import com.zenvozo.carrymap.map_measure.MapMeasureContract.Switcher.INSIDE_BAR
import com.zenvozo.carrymap.map_measure.MapMeasureContract.Switcher.OUTSIDE_BAR
import com.zenvozo.carrymap.map_measure.MapMeasureContract.ToastType
import com.zenvozo.carrymap.map_measure.MapMeasureContract.UIData
import com.zenvozo.carrymap.map_measure.MapMeasureContract.UISource
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import java.text.NumberFormat
import java.util.Locale

/**
 * With an inside-bar switcher only LENGTH and AREA have icons; every other mode gets null.
 */
internal fun MapMeasureContract.Switcher.getImage(mode: MapMeasureContract.Mode, on: Boolean): Drawable? {
    return when(this) {
        is MapMeasureContract.Switcher.INSIDE_BAR -> {
            when(mode) {
                MapMeasureContract.Mode.LENGTH -> { if (on) this.lengthOn else this.lengthOff }
                MapMeasureContract.Mode.AREA -> { if (on) this.squareOn else this.squareOff }
                else -> null
            }
        }
        is MapMeasureContract.Switcher.OUTSIDE_BAR -> {
            this.getImage(mode, on)
        }
    }
}

class MapMeasureViewAdapter(
	context: Context?,
	uiData: UIData,
	val availableModes: List<Mode>,
	source: UISource,
	outsideSwitcher: ViewGroup?,
):
	IView,
	IInput
{
	// Each new value is pushed to the presenter, the buffer view and the azimuth arrow.
	override var uiData: UIData = uiData
		set(value)
		{
			field = value
			presenter?.setUIData(value)
			bufferMain?.uiData = value
			azimuthArrowView?.uiData = value
		}

	override val input: IInput
		get() = this

	var context: Context? = context
	var btnMeasure: ImageButton? = null
	override var outsideSwitcher: ViewGroup? = outsideSwitcher
	var unitSwitch: ImageView? = null
	var tvMeasureType: TextView? = null
	var tvMeasureValue: TextView? = null
	var layoutBar: View? = null
	var bufferMain: MapMeasureBufferView? = null
	var btnClose: ImageView? = null
	val switchButtons: HashMap<Mode, ImageButton> = HashMap()
	// Exists only when a context was given. It is not part of any layout until showMode(AZIMUTH)
	// adds it.
	val azimuthArrowView: AzimuthArrowView? = context?.let { AzimuthArrowView(it) }?.also { it.uiData = uiData }

	// Still null while init runs, so findViews hands null to the buffer view; this setter passes
	// the real presenter on later.
	var presenter: IPresenter? = null
		set(value)
		{
			field = value
			bufferMain?.presenter = value
		}

	override val activeMode: Mode?
		get() = presenter?.activeMode


	// Reads as 0 metres and ignores writes when the toolbar has no buffer view.
	override var measureViewBufferRadius: Radius
		get() = bufferMain?.radius ?: Radius(0.0, UnitConverter.LinearUnits.METERS)
		set(radius)
		{
			bufferMain?.setRadius(radius)
		}

	override val measureButton: ImageButton?
		get() = btnMeasure

	override val measureBar: View?
		get() = layoutBar

	override fun hideMeasure()
	{
		btnMeasure?.setImageDrawable(uiData.icons.measureDisabled)
		layoutBar?.visibility = View.GONE
		outsideSwitcher?.visibility = View.GONE
		btnMeasure?.visibility = View.VISIBLE
		bufferMain?.setKeyboardHidden(true)

		// The arrow is detached so it does not stay on screen after the bar is hidden.
		azimuthArrowView?.let()
		{
			(it.parent as? ViewGroup)?.removeView(it)
		}
	}

	override fun showMeasure(mode: Mode)
	{
		showMode(mode)

		btnMeasure?.setImageDrawable(uiData.icons.measureEnabled)
		layoutBar?.visibility = View.VISIBLE
		outsideSwitcher?.visibility =
			if (uiData.switcher is OUTSIDE_BAR)
				View.VISIBLE
			else
				View.GONE
	}

	override fun showMode(mode: Mode)
	{
		val context = this.context ?: return

		switchButtons.forEach()
		{
			val isMode = mode == it.key
			// With an outside switcher the icon is set as the button's background (cleared to null
			// when the button is made), otherwise as its image.
			val image = uiData.switcher.getImage(it.key, isMode)

			if (uiData.switcher is OUTSIDE_BAR)
				it.value.background = image
			else it.value.setImageDrawable(image)
		}

		when (mode)
		{
			Mode.AREA ->
			{
				tvMeasureType?.text = context.getString(R.string.area)
				tvMeasureValue?.visibility = View.VISIBLE
				bufferMain?.visibility = View.GONE
				unitSwitch?.visibility = View.GONE

				azimuthArrowView?.let()
				{
					(it.parent as? ViewGroup)?.removeView(it)
				}
			}
			Mode.AZIMUTH ->
			{
				tvMeasureType?.text = context.getString(R.string.azimuth)
				tvMeasureValue?.visibility = View.VISIBLE
				bufferMain?.visibility = View.GONE
				unitSwitch?.visibility = View.GONE

				// Added only when detached, since Android throws when a view that already has a
				// parent is added again. It goes into the bar's parent and not into the bar.
				azimuthArrowView?.takeIf { it.parent == null }?.let()
				{
					(layoutBar?.parent as? ViewGroup)?.addView(it)
				}
			}
			Mode.BUFFER ->
			{
				tvMeasureType?.text = context.getString(R.string.radius)
				tvMeasureValue?.visibility = View.GONE
				bufferMain?.visibility = View.VISIBLE
				unitSwitch?.visibility = View.VISIBLE

				azimuthArrowView?.let()
				{
					(it.parent as? ViewGroup)?.removeView(it)
				}
			}
			Mode.LENGTH ->
				{
					tvMeasureType?.text = context.getString(R.string.length)
					tvMeasureValue?.visibility = View.VISIBLE
					bufferMain?.visibility = View.GONE
					unitSwitch?.visibility = View.GONE

					azimuthArrowView?.let()
					{
						(it.parent as? ViewGroup)?.removeView(it)
					}
				}
			else ->
				{
				}
		}
	}

	// Always formats in the French locale, whatever the device locale is: 1234.5 becomes "1 234,5"
	// followed by the unit text.
	override fun setValueText(result: Double, unitsResId: Int)
	{
		val context = this.context ?: return

		tvMeasureValue?.text =
			String.format(
				"%s %s",
				NumberFormat.getNumberInstance(Locale.FRANCE).format(result),
				context.getString(unitsResId)
			)
	}

	override fun measureViewApplyNorthData(northData: NorthData)
	{
		azimuthArrowView?.apply(northData)
	}

	override fun measureViewSetBufferKeyboard(hidden: Boolean)
	{
		bufferMain?.setKeyboardHidden(hidden)
	}

	override fun measureViewPresentToast(type: ToastType)
	{
		// No toast appears when uiData has no text for this type.
		uiData.toasts[type]?.let()
		{
			Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
		}
	}

	// The azimuth arrow and switchButtons are not cleared. The presenter is told to clean up
	// before it is dropped.
	override fun destroy()
	{
		btnClose = null
		btnMeasure = null
		outsideSwitcher = null
		tvMeasureType = null
		tvMeasureValue = null
		layoutBar = null
		bufferMain = null
		unitSwitch = null
		context = null
		presenter?.onDestroy()
		presenter = null
	}


	override fun measureInputAddPoint(point: GeoPoint)
	{
		presenter?.addPoint(point)
	}

	// The measure button is created here and not taken from the toolbar; it is only exposed
	// through measureButton and not added to any layout.
	private fun findViews(source: UISource)
	{
		val context = this.context ?: return

		layoutBar = source.toolbar
		btnMeasure = ImageButton(context).apply()
		{
			setBackgroundColor(context.getColor(android.R.color.transparent))
		}
		tvMeasureType = layoutBar?.findViewById(source.typeTextViewId)
		tvMeasureValue =
			layoutBar?.findViewById(source.valueTextViewId)
		bufferMain =
			layoutBar?.findViewById(source.bufferMainId)
		btnClose =
			layoutBar?.findViewById(source.closeViewId)
		source.unitsSwitcherId?.let()
		{
			unitSwitch = layoutBar?.findViewById(it)
		}
		bufferMain?.uiData = uiData
		bufferMain?.presenter = presenter

		// These two ids come from this library's own resources and not from the UISource.
		val length =
			layoutBar?.findViewById<ImageButton?>(R.id.image_bar_button_length)
		val area =
			layoutBar?.findViewById<ImageButton?>(R.id.image_bar_button_square)

		val switcher = uiData.switcher

		if (switcher is INSIDE_BAR)
		{
			length?.let()
			{
				switchButtons[Mode.LENGTH] = it
			}
			length?.visibility = if (availableModes.contains(Mode.LENGTH))
				View.VISIBLE
			else
				View.GONE

			area?.let()
			{
				switchButtons[Mode.AREA] = it
			}
			area?.visibility = if (availableModes.contains(Mode.AREA))
				View.VISIBLE
			else
				View.GONE
		}
		else if (switcher is OUTSIDE_BAR)
		{
			length?.visibility = View.GONE
			area?.visibility = View.GONE

			outsideSwitcher?.let()
			{
				for (i in availableModes.indices)
				{
					val mode = availableModes[i]
					val button = ImageButton(context)
					val params = LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
					)

					// For example, xMarginDip 8 at density 2 gives 16 px. Three buttons then get
					// left and right margins of 16/8, 8/8 and 8/16, and a single button gets
					// 16/16.
					var margin = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							switcher.xMarginDip.toFloat(), context.resources.displayMetrics
						).toInt()

					// Full margin on the outer edges, half margin between neighbouring buttons
					params.leftMargin = if (i == 0) margin else margin / 2
					margin = if (i == availableModes.size - 1) margin else margin / 2
					params.rightMargin = margin

					button.layoutParams = params
					button.background = null

					// Buttons are added in the order of availableModes.
					it.addView(button)

					switchButtons[mode] = button
				}
			}
		}
	}


	private fun postFindViews()
	{
		val context = this.context ?: return

		btnMeasure?.setImageDrawable(uiData.icons.measureDisabled)
		btnClose?.setImageDrawable(uiData.icons.measureClose)
		unitSwitch?.setImageDrawable(uiData.icons.unitsSwitch)
		tvMeasureType?.text = context.getString(R.string.length)
		layoutBar?.visibility = View.GONE
		outsideSwitcher?.visibility = View.GONE
		btnMeasure?.visibility = View.VISIBLE
	}

	private fun setListeners()
	{
		btnMeasure?.setOnClickListener {
			presenter?.onClickMeasure()
		}

		// Only buttons already in switchButtons get a listener, so this has to run after
		// findViews.
		switchButtons.forEach()
		{
			it.value.setOnClickListener { _ -> presenter?.onClickChangeMode(it.key) }
		}

		btnClose?.setOnClickListener {
			presenter?.onClickClose()
		}

		tvMeasureValue?.setOnLongClickListener {
			copyText(tvMeasureValue?.text?.toString() ?: "")

			true
		}

		// Copies the buffer value and its units joined by one space.
		bufferMain?.setOnLongClickListener {
			val value = bufferMain?.textView?.text?.toString() ?: ""
			val units = bufferMain?.unitsView?.text?.toString() ?: ""

			copyText("$value $units")

			true
		}

		unitSwitch?.setOnClickListener {
			bufferMain?.switchUnits()
		}
	}

	// The order matters: findViews fills the views and switchButtons, postFindViews sets their
	// icons and hidden state, and setListeners wires them. The block sits after all property
	// initializers, so switchButtons and the arrow already exist.
	init {
		findViews(source)
		postFindViews()
		setListeners()
	}

	fun copyText(text: String)
	{
		// The clip has an empty label. The toast and presenter.onCopyValue happen only when the
		// clipboard service could be obtained.
		val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
		val clip = ClipData.newPlainText("", text)

		if (clipboard != null)
		{
			clipboard.setPrimaryClip(clip)

			Toast.makeText(context, R.string.value_copied, Toast.LENGTH_SHORT).show()

			presenter?.onCopyValue()
		}
	}
}
