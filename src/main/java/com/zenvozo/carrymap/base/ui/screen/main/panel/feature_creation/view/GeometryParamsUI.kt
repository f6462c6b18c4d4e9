/*
 * Binds the geometry-parameter rows shown during feature creation. setup must run first with the
 * container layout. It caches the row views and turns the first row's edit field into a tap target
 * that forwards to the handler held in the shared TextListener. apply then fills the rows from a
 * GeometryParams value: hidden for null, one editable height field for a point, and two read-only
 * value rows for a polyline or polygon.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.gpkg.model.GeometryParams
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.setupEditText
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.FeatureInfoEditText
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.ObjectUI

class GeometryParamsUI {
    var rootLayout: ViewGroup? = null
    var params1Text: TextView? = null
    var params1Value: TextView? = null
    var params2Layout: ViewGroup? = null
    var params2Text: TextView? = null
    var params2Value: TextView? = null

    /**
     * Carries the edit view, the current field content and a weak handler reference between
     * setup's listeners and apply.
     */
    val textListener = ObjectUI.TextListener()

    fun setup(layout: ViewGroup?) {
        // With no layout every reference stays null, so apply later only reaches null-safe calls,
        // and the point branch returns early.
        if (layout == null) return

        params1Text = layout.findViewById(R.id.callout_geo_params_param1_text)
        params1Value = layout.findViewById(R.id.callout_geo_params_param1_value)
        textListener.textView =
            layout.findViewById<FeatureInfoEditText?>(R.id.callout_geo_params_param1_edit_value)
                .also {
                    it?.qrBlock = null
                }

        params2Layout = layout.findViewById(R.id.callout_geo_params_param2_layout)
        params2Text = layout.findViewById(R.id.callout_geo_params_param2_text)
        params2Value = layout.findViewById(R.id.callout_geo_params_param2_value)

        this.rootLayout = layout

        // Focus is turned off so taps arrive as clicks and do not place a cursor. A tap on the
        // field or its parent row is ignored until apply has stored field content and a live
        // handler is set.
        textListener.textView?.let { textView ->
            textView.isFocusable = false
            textView.isFocusableInTouchMode = false
            (textView.parent as? ViewGroup)?.setOnClickListener {
                val fieldContent = textListener.fieldContent ?: return@setOnClickListener
                val handler = textListener.handler?.get() ?: return@setOnClickListener

                handler.featureInfoViewFieldContentDidClick(fieldContent, textView)
            }

            textView.setOnClickListener {
                val fieldContent = textListener.fieldContent ?: return@setOnClickListener
                val handler = textListener.handler?.get() ?: return@setOnClickListener

                handler.featureInfoViewFieldContentDidClick(fieldContent, textView)
            }
            // Returns true for every action, so the event is consumed even when it is not Done.
            textView.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    textListener.handler?.get()?.featureInfoViewEnterDidTap(textView)
                }
                true
            }
        }
    }

    fun apply(params: GeometryParams?) {
        // Made visible first so that a non-null value undoes an earlier hide from a null call.
        rootLayout?.visibility = View.VISIBLE
        when {
            params == null -> {
                rootLayout?.visibility = View.GONE
            }

            params is GeometryParams.PointGeometryParams -> {
                params2Layout?.visibility = View.GONE

                params1Text?.text = ADE.getString(R.string.height)
                params1Value?.visibility = View.GONE

                val fieldContent = params.fieldContent
                textListener.fieldContent = fieldContent
                // The field content is stored before this early return, so taps can still find it
                // once an edit view is bound.
                val textView = textListener.textView ?: return

                textView.visibility = View.VISIBLE

                // The watcher is removed while the text is set from code, so that this update does
                // not reach the listener as a user edit. It is added back afterwards.
                textView.removeTextChangedListener(textListener)

                val fieldType = fieldContent.field.type
                fieldType.setupEditText(textView)

                // A focused field shows the raw value with the cursor at the end; a non-String
                // value sets null text. An unfocused field shows the formatted detailText.
                if (textView.isFocused) {
                    textView.setText(fieldContent.value as? String)
                    textView.setSelection(textView.text?.length ?: 0)
                } else {
                    textView.setText(fieldContent.detailText)
                }

                textView.addTextChangedListener(textListener)

            }

            // Polyline and polygon rows show read-only text in both rows, and the height edit
            // field from a previous point call is hidden.
            params is GeometryParams.PolylineGeometryParams -> {
                params2Layout?.visibility = View.VISIBLE
                params1Value?.visibility = View.VISIBLE
                textListener.textView?.visibility = View.GONE
                params1Text?.text = ADE.getString(R.string.total_length)
                params2Text?.text = ADE.getString(R.string.section_length)

                params1Value?.text = params.param1
                params2Value?.text = params.param2
            }

            // Same layout as the polyline case, with area and perimeter labels.
            params is GeometryParams.PolygonGeometryParams -> {
                params2Layout?.visibility = View.VISIBLE
                params1Value?.visibility = View.VISIBLE
                textListener.textView?.visibility = View.GONE
                params1Text?.text = ADE.getString(R.string.area)
                params2Text?.text = ADE.getString(R.string.perimeter)

                params1Value?.text = params.param1
                params2Value?.text = params.param2
            }
        }
    }
}
