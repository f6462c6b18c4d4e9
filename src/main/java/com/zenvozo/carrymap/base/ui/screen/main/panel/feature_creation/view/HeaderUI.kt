/*
 * Fills the feature-creation header from FeatureCreation.UIData. If the store row has an editable
 * layer, the object block is shown and the attachments top border is hidden; otherwise it is the
 * reverse. LayerUI then sets the checkbox icon style and the label. The views are nullable fields
 * assigned from outside, and any that are still null are skipped.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.IconStyle
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation

/**
 *  表头UI
 */
internal class HeaderUI {

    class LayerUI {

        fun apply(uiData: FeatureCreation.UIData) {
            // A null storeRow and a row without an editable layer both fall to the run block,
            // giving a disabled checkbox and the "nothing is set" text.
            uiData.storeRow?.editableLayer?.also { editableLayer ->
                checkbox?.setImageDrawable(
                    SimpleIconName.img_checkbox_on.cell(IconStyle.MARKED)
                )
                textView?.text = editableLayer.name
            } ?: run {
                checkbox?.setImageDrawable(
                    SimpleIconName.img_checkbox_on.cell(IconStyle.DISABLED)
                )
                textView?.text =
                    ADE.getString(R.string.feature_creation_nothing_is_set)
            }
        }

        var checkbox: ImageView? = null
        var textView: TextView? = null

    }

    val layerUI = LayerUI()

    fun apply(uiData: FeatureCreation.UIData) {

        // This uses plain let rather than ?.also, so the null case still reaches the when and
        // hides the object block.
        uiData.storeRow?.editableLayer.let { editableLayer ->
            when (editableLayer) {
                null -> {
                    objectLayout?.visibility = View.GONE
                    attachmentsTopBorder?.visibility = View.VISIBLE
                }
                else -> {
                    objectLayout?.visibility = View.VISIBLE
                    attachmentsTopBorder?.visibility = View.GONE
                }
            }
        }

        // This runs on every call after the visibility switch, so the layer label is refreshed
        // even while the object block is gone.
        layerUI.apply(uiData)
    }

    var objectLayout: View? = null
    var attachmentsTopBorder: View? = null

}
