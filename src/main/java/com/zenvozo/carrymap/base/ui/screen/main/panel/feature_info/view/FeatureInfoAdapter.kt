/*
 * Expandable list adapter for the feature-info panel. Groups reuse the search screen's group
 * holder with its caption hidden. Each child row shows one FieldContent as a name label and a
 * value text view. At bind time, each ChildHolder's textListener receives the bound field and the
 * weak handler reference, so clicks, the Done key and text edits reach IFeatureInfoViewHandler
 * without the adapter holding it strongly. Binding does not rewrite a focused value view, so a
 * field being typed into is not overwritten when rows are rebound.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.ui.adapter.Layout
import com.zenvozo.ade.ui.adapter.expandable.ExpandableLayoutAdapter
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldUtils
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.IFieldContentsSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.setupEditText
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.IFeatureInfoViewHandler
import com.zenvozo.carrymap.base.ui.screen.search.view.SearchAdapter

import java.lang.ref.WeakReference

@Layout(
    layoutName = "lst_search_item_group",
    childLayoutName = "feature_creation_list_item")
class FeatureInfoAdapter :
    ExpandableLayoutAdapter<FeatureInfo.Group, FieldContent,
            SearchAdapter.GroupHolder,
            FeatureInfoAdapter.ChildHolder>() {

    /**
     * Weak so the adapter does not keep the handler alive; it is copied into each row's listener
     * on bind, so it must be set before rows are bound.
     */
    var handler: WeakReference<IFeatureInfoViewHandler>? = null

    class ChildHolder(rootView: View?) : ViewsHolder(rootView) {

        val nameView = findViewById<View>(R.id.feature_creation_item_name)
                as? TextView

        /**
         * Holds the value view plus the field and handler set on bind; the same object is
         * registered as the value view's text watcher in onLoadChildContent.
         */
        val textListener = ObjectUI.TextListener().apply {
            textView = rootView?.findViewById(R.id.feature_creation_item_value)
        }

        /**
         * Field bound last time; onLoadChildContent compares it with the new item to detect that a
         * recycled row now shows a different field.
         */
        var fieldContent: FieldContent? = null

        init {
            // The value view takes no focus from touches, so a tap fires the click listener and
            // the handler decides how the field is edited; a row with no bound field ignores taps.
            textListener.textView?.apply {
                isFocusable = false
                isFocusableInTouchMode = false
                setOnClickListener {
                    val field = textListener.fieldContent
                        ?: return@setOnClickListener
                    textListener.handler?.get()?.featureInfoViewFieldContentDidClick(
                        field,
                        this
                    )
                }

                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        textListener.handler?.get()?.featureInfoViewEnterDidTap(this)
                    }
                    // Returning true consumes every editor action, not only Done.
                    true
                }
            }
        }

    }

    override fun onCreateGroupHolder(rootView: View?): SearchAdapter.GroupHolder {
        return SearchAdapter.GroupHolder(rootView).apply {
            // The caption is hidden once here, since onLoadGroupContent binds nothing per group.
            captionTextView.visibility = View.GONE
        }
    }

    override fun onCreateChildHolder(rootView: View?): ChildHolder {
        return ChildHolder(rootView)
    }

    override fun onLoadGroupContent(holder: SearchAdapter.GroupHolder?, item: FeatureInfo.Group?, groupPosition: Int, isExpanded: Boolean) {

    }

    override fun onLoadChildContent(
        holder: ChildHolder?,
        item: FieldContent?,
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean
    ) {

        if (holder != null) {

            if (item == null) {
                return
            }

            // Optional fields show the plain title, grey when neither editable nor in VIEW mode
            // and blue otherwise. Required fields get a marked title from
            // FieldUtils.getRequiredText and keep their current text colours.
            if (item.field.isNullable) {
                holder.nameView?.text = item.title

                if (!item.isEditable && item.mode != IFieldContentsSource.Mode.VIEW) {
                    holder.nameView?.setTextColor(
                        ADE.getColor(com.zenvozo.carrymap.base.R.color.callout_text_grey_color)
                    )

                    holder.textListener.textView?.setTextColor(
                        ADE.getColor(com.zenvozo.carrymap.base.R.color.callout_text_grey_color)
                    )
                } else {
                    holder.nameView?.setTextColor(
                        ADE.getColor(com.zenvozo.carrymap.base.R.color.feature_creation_text_blue_color)
                    )

                    holder.textListener.textView?.setTextColor(
                        ADE.getColor(com.zenvozo.carrymap.base.R.color.feature_creation_text_color)
                    )
                }
            } else {
                // The colour resource read as a string has its opaque alpha prefix dropped, for
                // example "#ffaabbcc" becomes "#aabbcc"; a string without that prefix passes
                // unchanged.
                val color = ADE.getString(com.zenvozo.carrymap.base.R.color.feature_creation_text_blue_color).replace("#ff", "#")

                holder.nameView?.text =
                    FieldUtils.getRequiredText(
                        name = item.title,
                        color = color
                    )
            }

            holder.textListener.apply {
                fieldContent = item
                this.handler = this@FeatureInfoAdapter.handler
            }

            holder.textListener.textView?.let { editText ->
                val lastItem = holder.fieldContent

                holder.fieldContent = item

                // If this recycled row last showed a different field that was focused, the handler
                // is sent an Enter tap for the value view, as if editing of that field finished.
                if (lastItem?.field?.name != item.field.name && lastItem?.isFocused == true) {
                    handler?.get()?.featureInfoViewEnterDidTap(editText)
                }

                // A focused value view is left as is, so text being typed is not replaced by the
                // stored value.
                if (editText.isFocused) {
                    return
                }

                // Detach the watcher so filling in the value is not reported as an edit
                editText.removeTextChangedListener(holder.textListener)

                // Input setup follows the field's type before the stored text is filled in.
                setupEditText(
                    fieldType = item.field.type,
                    editText = editText
                )

                editText.setText(
                    item.detailText
                )

                editText.addTextChangedListener(holder.textListener)
            }
        }
    }
}
