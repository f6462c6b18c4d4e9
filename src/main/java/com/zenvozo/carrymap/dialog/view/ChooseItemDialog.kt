package com.zenvozo.carrymap.dialog.view

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.dialog.model.ChooseItem
import com.zenvozo.carrymap.dialog.presenter.ChooseItemListener

/**
 * A dialog with a list of choices; the tag of the picked one goes to the listener, which may be
 * set after the dialog is shown.
 */
class ChooseItemDialog {

    private var listener: ChooseItemListener? = null

    fun setListener(listener: ChooseItemListener?) {
        this.listener = listener
    }

    /**
     * The choices under a title; tapping outside closes the dialog without a choice.
     */
    fun showDialog(context: Context, title: Int, items: List<ChooseItem>) {
        MaterialDialog.Builder(context)
            .title(title)
            .items(items.map { it.title })
            .itemsCallback { _, _, position, _ -> listener?.onItemSelected(items[position].tag) }
            .show()
    }

    /**
     * The choices under a title and a message, with a cancel button; onDone runs when the dialog
     * is cancelled without a choice.
     */
    fun showDialog(
        context: Context,
        title: String,
        message: String,
        items: List<ChooseItem>,
        cancelButtonRID: Int,
        onDone: (() -> Unit)?
    ) {
        MaterialDialog.Builder(context)
            .title(title)
            .content(message)
            .items(items.map { it.title })
            .itemsCallback { _, _, position, _ -> listener?.onItemSelected(items[position].tag) }
            .negativeText(cancelButtonRID)
            .onNegative { _, _ -> onDone?.invoke() }
            .cancelListener { onDone?.invoke() }
            .show()
    }
}
