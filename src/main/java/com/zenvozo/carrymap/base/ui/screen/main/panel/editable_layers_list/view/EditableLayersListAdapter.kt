/*
 * Lists the editable layers in a RecyclerView with one extra footer row after the items. Taps and
 * name edits are forwarded to a weakly held handler. Positions below items.size bind ItemHolder
 * rows, and the position equal to items.size binds the footer with its add-from-data and
 * create-new buttons. A selected row shows a checkbox and, unless its layer data is New, a
 * settings button. The New row gets a focusable name field, which is remembered in textView.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.IconStyle
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.entity.EditableLayersListEntity
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.presenter.IEditableLayersListViewHandler

import java.lang.ref.WeakReference

class EditableLayersListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Must differ from the default view type 0 returned by super.getItemViewType, which all
         * layer rows use.
         */
        const val FOOTER_TYPE = 2
    }

    var handler: WeakReference<IEditableLayersListViewHandler>? = null
    /**
     * Points to the EditText of the last bound New row. It is held weakly so a recycled view is
     * not kept alive.
     */
    var textView: WeakReference<EditText>? = null
    var items: List<EditableLayersListEntity.Item> = emptyList()

    override fun getItemViewType(position: Int): Int {
        // Example: with 3 items, positions 0 to 2 are layer rows and position 3 is the footer.
        if (position < items.size)
            return super.getItemViewType(position)

        return FOOTER_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == FOOTER_TYPE) {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.editable_layers_list_footer, parent, false)
            return FooterHolder(view)
        }

        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.editable_layers_list_item, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        // One extra row for the footer
        return items.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer listeners are set again on every bind. The footer then fails the ItemHolder check
        // below and returns.
        if (holder is FooterHolder) {
            holder.addFromData.setOnClickListener {
                handler?.get()?.editableLayersListViewAddFromDataDidTap()
            }
            holder.createNew.setOnClickListener {
                handler?.get()?.editableLayersListViewCreateNewDidTap()
            }
        }

        if (holder !is ItemHolder)
            return

        val item = items[position]
        val isCreateNew = item.layerData is EditableLayersListEntity.Item.LayerData.New

        // A selected row has two states. If selection is done, the checkbox is marked and has no
        // click. Otherwise the checkbox is disabled-styled, and tapping it submits the current
        // text.
        if (item.isSelected) {
            holder.settingsView.visibility = if (isCreateNew) View.GONE else  View.VISIBLE
            if (item.isSelectedDone) {
                holder.checkView.setImageDrawable(
                    SimpleIconName.img_checkbox_on.cell(IconStyle.MARKED)
                )
                holder.checkView.setOnClickListener(
                    null
                )
            } else {
                holder.checkView.setImageDrawable(
                    SimpleIconName.img_checkbox_on.cell(IconStyle.DISABLED)
                )
                holder.checkView.setOnClickListener {
                    handler?.get()?.editableLayersListDoneDidTap(
                        holder.textView.text.toString()
                    )
                }
            }
            holder.checkView.visibility = View.VISIBLE
        } else {
            holder.checkView.setImageDrawable(
                SimpleIconName.img_checkbox_on.cell(IconStyle.MARKED)
            )
            // INVISIBLE rather than GONE keeps the checkbox's space in the layout, so unselected
            // rows keep the same text position.
            holder.checkView.visibility = View.INVISIBLE
            holder.checkView.setOnClickListener(
                null
            )
            holder.settingsView.visibility = View.GONE
        }

        holder.textView.setText(item.name)

        // Both branches reset focusability and listeners, because a recycled holder may last have
        // shown the other kind of row.
        if (isCreateNew) {
            holder.textView.isFocusable = true
            holder.textView.isFocusableInTouchMode = true

            holder.textView.setOnClickListener(
                null
            )

            textView = WeakReference(holder.textView)
        } else {
            // Focus is cleared before the view is made unfocusable. This makes a holder that was
            // being edited drop its focus.
            holder.textView.clearFocus()
            holder.textView.isFocusable = false
            holder.textView.isFocusableInTouchMode = false

            holder.textView.setOnClickListener {
                handler?.get()?.editableLayersListItemDidClick(item)
            }
        }

        // Returns true for every editor action, so all IME actions are consumed. Only Done
        // forwards the typed text.
        holder.textView.setOnEditorActionListener  { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handler?.get()?.editableLayersListDoneDidTap(v.text.toString())
            }
            return@setOnEditorActionListener true
        }

        holder.layout.setOnClickListener {
            handler?.get()?.editableLayersListItemDidClick(item)
        }

        // The listener is set even when the settings view is GONE, so it fires only when the view
        // is shown.
        holder.settingsView.setOnClickListener {
            handler?.get()?.editableLayersListSettingsDidClick(item)
        }
    }

    class FooterHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val addFromData: View = itemView.findViewById(R.id.editable_layers_list_add)
        val createNew: View = itemView.findViewById(R.id.editable_layers_list_create)

        /**
         * Footer icons are set once, when the holder is created, not on each bind.
         */
        init {
            addFromData.findViewById<ImageView>(R.id.editable_layers_list_add_image)
                .setImageDrawable(
                    SimpleIconName.img_layers_list_add.cell()
                )
            createNew.findViewById<ImageView>(R.id.editable_layers_list_create_image)
                .setImageDrawable(
                    SimpleIconName.img_layers_list_create.cell()
                )
        }
    }

    class ItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val checkView: ImageView = itemView.findViewById(R.id.editable_layers_list_item_check)
        val textView: EditText = itemView.findViewById(R.id.editable_layers_list_item_text)
        val settingsView: ImageView = itemView.findViewById(R.id.editable_layers_list_item_settings)
        val layout: View = itemView.findViewById(R.id.editable_layers_list_item_layout)

        /**
         * The settings icon never changes per item, so it is set once here.
         */
        init {
            settingsView.setImageDrawable(
                SimpleIconName.img_menu_action_layer_properties.cell()
            )
        }
    }
}
