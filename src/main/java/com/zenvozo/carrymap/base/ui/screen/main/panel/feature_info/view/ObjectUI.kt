/*
 * ObjectUI fills the header of a feature info panel with a symbol thumbnail, a subtitle and the
 * object's name, which is shown either as a read-only text view or as an editable field. apply
 * pulls everything from an IData source, then switches between the VIEW and EDIT name fields
 * according to isReadOnly. The EDIT field's TextListener forwards text edits and QR button clicks
 * to a weakly held IFeatureInfoViewHandler. For the edit path to do anything, its handler and
 * textView have to be assigned, for example through getTextListener, before apply runs. Both name
 * fields render empty values through the shared NameField.setText.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.IconSize
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldUtils
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.isUserAvailable
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.setupEditText
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.IFeatureInfoViewHandler
import com.zenvozo.carrymap.controls.DEImageSource
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.lang.ref.WeakReference

class ObjectUI {
    enum class TextType {
        NAME;

        val emptyTextRID: Int
            get() = run {
                when (this) {
                    NAME -> R.string.feature_creation_object_name
                }
            }

        /**
         * Fields that are not user-available never match. Otherwise NAME matches the layer's
         * display field by exact name when the layer gives a non-empty one. With no layer or an
         * empty display field, it matches a field named like Field.NAME, ignoring case.
         */
        fun check(field: Field, featureLayer: FeatureLayer?): Boolean {
            if (!field.isUserAvailable()) {
                return false
            }
            val displayField = featureLayer?.getDisplayField() ?: ""
            return when (this) {
                NAME -> if (displayField.isNotEmpty()) field.name == displayField else field.name.equals(
                    Field.NAME.name,
                    ignoreCase = true
                )
            }
        }
    }

    interface IData {
        val objectUIDataGeometryType: Geometry.Type?
        val objectUIDataOpacity: Float
        val objectUIDataSymbol: Symbol?
        val objectUIDataSubtitle: String?
        fun objectUIDataGetFieldContent(type: TextType): FieldContent?
    }

    class TextListener : TextWatcher {
        var handler: WeakReference<IFeatureInfoViewHandler>? = null
        var fieldContent: FieldContent? = null
        var textView: FeatureInfoEditText? = null
            set(value) {
                // The QR block reads fieldContent when the button is clicked, not when it is
                // installed, so a later setup call changes which field is reported.
                value?.qrBlock = {
                    fieldContent?.field?.let {
                        handler?.get()?.featureInfoViewHandlerQRButtonDidClick(value, it)
                    }
                }

                field = value
            }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing is reported until setup has given the listener its field content. The text
            // sent is read from textView rather than from s.
            fieldContent?.field?.let { field ->
                handler?.get()?.featureInfoViewTextDidChange(
                    field,
                    textView?.text?.toString() ?: ""
                )
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    sealed class NameField {
        class VIEW(var textView: WeakReference<TextView>?) : NameField()
        class EDIT : NameField() {
            val textListener: TextListener = TextListener()
            fun setup(fieldContent: FieldContent) {
                // setup does nothing while no edit text has been attached to the listener.
                textListener.textView?.let { editText ->
                    textListener.fieldContent = fieldContent

                    // The listener is detached while the field type configures the edit text and
                    // the text is filled in, so this programmatic text is not reported as a user
                    // edit. Re-adding it afterwards keeps it registered only once across repeated
                    // apply calls.
                    editText.removeTextChangedListener(textListener)

                    fieldContent.field.type.setupEditText(editText)

                    setText(editText, fieldContent)

                    editText.addTextChangedListener(textListener)
                }
            }
        }

        /**
         * Empty detail text on a nullable field shows the grey placeholder. On a non-nullable
         * field it shows the required-field text built by FieldUtils in grey. Any other text is
         * shown in the normal feature creation colour.
         */
        fun setText(view: TextView, fieldContent: FieldContent) {
            val type = TextType.NAME
            if (fieldContent.detailText.isEmpty()) {
                if (fieldContent.field.isNullable == true) {
                    view.setText(type.emptyTextRID)
                    view.setTextColor(ADE.getColor(R.color.callout_text_grey_color))
                } else {
                    // The colour resource read as text ("#ffRRGGBB") with its alpha part dropped
                    val color = ADE.getString(R.color.callout_text_grey_color).replace("#ff", "#")
                    view.setText(
                        FieldUtils.getRequiredText(ADE.getString(type.emptyTextRID), color)
                    )
                }
            } else {
                view.text = fieldContent.detailText
                view.setTextColor(ADE.getColor(R.color.feature_creation_text_color))
            }
        }
    }

    /**
     * Holds its TextView only weakly and starts with none, so the read-only path does nothing
     * until a view reference is assigned.
     */
    val nameViewField: NameField.VIEW = NameField.VIEW(null)
    val nameEditField: NameField.EDIT = NameField.EDIT()

    var symbolView: ImageView? = null
    var subtitleView: TextView? = null

    fun apply(data: IData, isReadOnly: Boolean, context: Context) {
        val dimension = IconSize.CELL.mm
        // The thumbnail is a square whose side is the cell icon size converted from millimetres to
        // pixels.
        val width = DEImageSource.mmToPx(dimension)
        val height = width
        val geometryType = data.objectUIDataGeometryType

        symbolView?.apply {
            alpha = data.objectUIDataOpacity
        }

        // A thumbnail needs a geometry type, so without one any earlier bitmap is cleared.
        if (null != geometryType) {
            val image = data.objectUIDataSymbol?.getThumbnail(width, height, geometryType)
            symbolView?.setImageBitmap(image)
        } else {
            symbolView?.setImageBitmap(null)
        }

        val subtitle = data.objectUIDataSubtitle ?: ""
        (subtitleView)?.apply {
            this.isVisible = subtitle.isNotEmpty()
        }
        subtitleView?.text = subtitle

        val nameContent: FieldContent? = data.objectUIDataGetFieldContent(TextType.NAME)

        // When the data has no name content, both name views are hidden.
        nameContent?.let { content ->
            if (isReadOnly) {
                // Read-only mode hides the edit text and shows the plain view. Edit mode does the
                // reverse and refills the edit text through setup.
                nameEditField.textListener.textView?.setVisibility(View.GONE)

                nameViewField.textView?.get()?.also { view ->
                    view.setVisibility(View.VISIBLE)
                    nameViewField.setText(view, content)
                }
            } else {
                nameViewField.textView?.get()?.setVisibility(View.GONE)
                nameEditField.textListener.textView?.setVisibility(View.VISIBLE)
                nameEditField.setup(content)
            }
        } ?: run {
            nameViewField.textView?.get()?.setVisibility(View.GONE)
            nameEditField.textListener.textView?.setVisibility(View.GONE)
        }
    }

    /**
     * NAME is the only case, and each call returns the same listener instance, so anything
     * configured on it is kept.
     */
    fun getTextListener(textType: TextType): TextListener {
        return when (textType) {
            TextType.NAME -> {
                nameEditField.textListener
            }
        }
    }
}
