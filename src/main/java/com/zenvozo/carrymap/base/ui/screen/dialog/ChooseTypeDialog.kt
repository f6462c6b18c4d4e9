package com.zenvozo.carrymap.base.ui.screen.dialog

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.ui.dialog.Dialog
import com.zenvozo.ade.ui.screen.Activity
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.model.Type

/**
 * Offers a list of items under the message's title and text. Picking one ends the dialog with
 * the positive result (-1) and the item as data; cancelling ends it with -2. A [Type] is shown by
 * its name, anything else by its text.
 */
open class ChooseTypeDialog<T>(activity: Activity?) : Dialog(activity, true) {

    fun show(message: Message, items: List<T>) {
        // Cancelable by default.
        show(message, items, true)
    }

    /** With isCancelable false the dialog has no cancel button and ignores back. */
    fun show(message: Message, items: List<T>, isCancelable: Boolean) {
        // Without an activity, or once disposed, nothing is shown.
        val activity = activity ?: return
        if (isDispose) {
            return
        }
        val padding = activity.getDimensionPixelSize(com.zenvozo.ade.R.dimen.dialog_padding)
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        val description = message.description
        // The text row appears only when the message has a description.
        if (!description.isNullOrEmpty()) {
            val textView = TextView(activity)
            textView.text = description
            // No bottom padding, so the list follows the text directly.
            textView.setPadding(padding, padding, padding, 0)
            layout.addView(textView)
        }
        val listView = ListView(activity)
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items.map { titleOf(it) })
        // Titles are mapped in item order, so the position indexes both the titles and the items.
        listView.setOnItemClickListener { _, _, position, _ ->
            finish(DialogInterface.BUTTON_POSITIVE, items[position])
        }
        layout.addView(listView)

        val builder = AlertDialog.Builder(activity).setView(layout)
        val title = message.title
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        if (isCancelable) {
            // No listener of its own; pressing it only dismisses the dialog.
            builder.setNegativeButton(R.string.dlg_btn_cancel, null)
        }
        val alertDialog = builder.create()
        show(alertDialog)
        // Set after show(alertDialog), so these settings are the last ones applied.
        alertDialog.setCancelable(isCancelable)
        alertDialog.setCanceledOnTouchOutside(isCancelable)
    }

    /**
     * A null item is shown as "null".
     */
    private fun titleOf(item: T): String = (item as? Type)?.name ?: item.toString()
}

/**
 * A chooser whose item type the caller leaves open; its data is one of the shown items.
 */
fun ChooseTypeDialog(activity: Activity?): ChooseTypeDialog<Any?> = ChooseTypeDialog<Any?>(activity)
