/*
 * Edit field for a buffer radius, with a units label. The typed text is read as
 * MapMeasureBuffer.Radius and sent to a weakly held presenter on Done or on a units switch. uiData
 * picks the minor length unit and the text colour, and setRadius writes a value back. An input
 * filter blocks edits that fail to parse or have more than three digits after a dot. Property
 * initializers run before either constructor body, so formatter already exists there. A new
 * constructor must also assign textView and unitsView.
 */
package com.zenvozo.carrymap.map_measure

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import java.lang.ref.WeakReference
import java.text.DecimalFormat

class MapMeasureBufferView : RelativeLayout {
    constructor(context: Context) : super(context) {
        inflate(context,  R.layout.layout_map_measure_buffer, this)
        textView = findViewById(R.id.buffer_edit_text)
        unitsView = findViewById(R.id.buffer_units_text)

        // Overrides the pattern's two fixed decimals, so 2.5 formats as "2.5" and 1.23456 as
        // "1.235".
        formatter.setMinimumFractionDigits(0)
        formatter.setMaximumFractionDigits(3)

        setListeners()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context,  R.layout.layout_map_measure_buffer, this)
        textView = findViewById(R.id.buffer_edit_text)
        unitsView = findViewById(R.id.buffer_units_text)

        formatter.setMinimumFractionDigits(0)
        formatter.setMaximumFractionDigits(3)

        setListeners()
    }

    // MARK: - work with model
    private var _wPresenter: WeakReference<MapMeasureContract.IPresenter>? = null
    /**
     * Reads return null once the presenter is collected, so presenter?. calls are then skipped.
     */
    var presenter: MapMeasureContract.IPresenter?
        get() = _wPresenter?.get()
        set(value) { _wPresenter = if (value != null) { WeakReference(value) } else { null } }

    /**
     * Units go through their setter so the label refreshes. Without buffer data the text colour is
     * left unchanged.
     */
    var uiData: MapMeasureContract.UIData? = null
        set(value) {
            field = value
            if (value == null) return

            val pUnits = value.units
            if (pUnits != null) {
                this.units = pUnits.length.minor.units
            }

            val pBuffer = value.buffer ?: return
            textView.setTextColor(context.getColor(pBuffer.centerMainColorRID))
        }

    var units: UnitConverter.LinearUnits = UnitConverter.LinearUnits.METERS
        set(value) {
            field = value
            // With no uiData the label text becomes null.
            unitsView.text = uiData?.units?.getString(context, value)
        }

    val formatter = DecimalFormat("#0.00")

    val textView: EditText
    val unitsView: TextView

    /**
     * Commas become dots before parsing. Empty or unparseable text yields 0.0. DecimalFormat.parse
     * reads a leading number, so "12abc" gives 12.
     */
    val radius
        get() = (textView.text?.toString() ?: "")
            .replace(",",".")
            .let { (try { formatter.parse(it)?.toDouble() } catch (e: Exception) { null }) ?: 0.0 }
            .let { MapMeasureBuffer.Radius(it, units) }

    /**
     * Zero is shown as empty text, mirroring how radius reads empty text as 0.0. Units are set
     * afterwards, which refreshes the label.
     */
    fun setRadius(value: MapMeasureBuffer.Radius) {
        if (value.value == 0.0) {
            textView.setText(null)
        } else {
            textView.setText(formatter.format(value.value))
        }

        units = value.units
    }

    private fun setListeners() {
        textView.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) { onDone() }
            // Returning true consumes every editor action, not only Done.
            true
        }

        textView.setFilters(mutableListOf<InputFilter>(object : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // Builds the text as it would read after this edit. InputFilter treats null as
                // accept and "" as drop the inserted text.
                val text =
                    "" + dest.subSequence(0, dstart) + source + dest.subSequence(dend, dest.length)

                if (text.isEmpty()) { return null }

                // Проверяем можно ли распарсить как число
                try {
                    val value = formatter.parse(text)
                    if (value == null) {
                        return ""
                    }
                    value.toDouble()
                } catch (e: java.lang.Exception) {
                    return null
                }

                // Проверяем что после точки не больше указанного количества цифр
                val dotPos = text.indexOf(".", 0,false)

                if (dotPos < 0) return null

                try {
                    val st = text.substring(dotPos+1)

                    if (st.length > formatter.maximumFractionDigits) {
                        return ""
                    }
                } catch (e: Exception) {}

                return  null
            }
        }).toTypedArray());
    }

    fun setKeyboardHidden(hidden: Boolean) {
        if (hidden) {
            this.hideKeyboard()
        } else {
            this.showKeyboard()
        }
    }

    private fun showKeyboard() {
        // Focus comes first so the soft keyboard attaches to this field. The caret is then moved
        // to the end of the text.
        textView.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(textView, 0)
        textView.setSelection(textView.text?.length ?: 0)
    }

    private fun hideKeyboard() {
        textView.clearFocus()
        val imm: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }

    // MARK: - events
    fun onDone() {
        // Reports the radius parsed from the current text, even when it is 0.0.
        hideKeyboard()
        presenter?.onBufferRadiusDidChange(radius)
    }

    /**
     * Toggles between meters and kilometres, or miles and feet. Other units return before
     * notifying. The typed number is not converted: 5 meters becomes 5 kilometres.
     */
    fun switchUnits() {
        units = when(units) {
                    UnitConverter.LinearUnits.METERS     -> UnitConverter.LinearUnits.KILOMETERS
                    UnitConverter.LinearUnits.KILOMETERS -> UnitConverter.LinearUnits.METERS
                    UnitConverter.LinearUnits.MILES      -> UnitConverter.LinearUnits.FEET
                    UnitConverter.LinearUnits.FEET       -> UnitConverter.LinearUnits.MILES
                    else -> return
                }
        presenter?.onBufferRadiusDidChange(radius)
    }
}
