/*
 * Builds a MaterialDialog from a custom layout, fills its vertical container with rows of up to
 * three menu item views, and reports the tapped item through listener before closing. show creates
 * the dialog, lays out the items, shows it and keeps it in _dialog. Item click handlers and hide
 * use that stored dialog to dismiss it. listener is read only when an item is clicked, so it may
 * be set or changed after show. Each call to show builds a new dialog and replaces the stored one.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.choose_menu_item_dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R

class ChooseMenuItemDialog<T : ChooseMenuItemDialog.IMenuItem> {

    /**
     * Holds the dialog from the latest show call; it stays null until show runs.
     */
    private var _dialog: MaterialDialog? = null

    var listener: IChooseMenuItemListener<T>? = null

    fun show(
        context: Context,
        title: String = "",
        menuItemList: List<T> = listOf()
    ) {

        val dialog = MaterialDialog.Builder(context)
            .title(title)
            .customView(R.layout.dlg_choose_menu_item, true)
            .canceledOnTouchOutside(false)
            .build()

        val contentVertical =
            dialog.findViewById(R.id.dlg_choose_menu_item_content_vertical) as? LinearLayout
        val buttonNegative = dialog.findViewById(R.id.dlg_choose_menu_item_cancel) as? Button

        var horizontalLinearLayout = getHorizontalLinearLayout(context)

        // Items are laid out in rows of three
        menuItemList.forEachIndexed { index, item ->
            horizontalLinearLayout.addView(getMenuItemView(context, item))
            // A row is closed after every third item, at indexes 2, 5, 8 and so on. With 7 items,
            // two full rows are added, each followed by a spacer, and the seventh item stays in
            // the open row.
            if ((index + 1) % 3 == 0) {
                contentVertical?.addView(horizontalLinearLayout)
                contentVertical?.addView(getSpace(context))
                horizontalLinearLayout = getHorizontalLinearLayout(context)
            }
        }

        // Adds the last open row. When the item count is a multiple of three, or zero, this row is
        // empty; with 6 items an empty row follows the second spacer.
        contentVertical?.addView(horizontalLinearLayout)

        buttonNegative?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

        _dialog = dialog
    }

    /**
     * Gap between rows, 10 raw pixels high, since LayoutParams sizes are in pixels.
     */
    private fun getSpace(context: Context): Space {
        val result = Space(context)
        result.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            10
        )
        return result
    }

    private fun getHorizontalLinearLayout(context: Context): LinearLayout {
        val result = LinearLayout(context)
        result.orientation = LinearLayout.HORIZONTAL
        result.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        result.gravity = Gravity.CENTER
        return result
    }

    private fun getMenuItemView(context: Context, menuItem: T): View {
        val inflater = LayoutInflater.from(context)
        val result = inflater.inflate(R.layout.menu_item, null)
        // Zero width with weight 1 splits the row's width equally among its items. A last row
        // holding one item gives it the whole width, and two items get half each.
        result.layoutParams = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        )
        val imageView = result.findViewById(R.id.menu_item_image) as ImageView
        val textView = result.findViewById(R.id.menu_item_text) as TextView
        imageView.setImageDrawable(menuItem.image)
        textView.text = menuItem.text
        // A null textSizeSP keeps the size set in the layout.
        menuItem.textSizeSP?.let {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it)
        }
        // Only the width of the text view's existing params is replaced, so its other layout
        // settings are kept.
        if (menuItem.wrapWidth) {
            val params = textView.layoutParams
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.layoutParams = params
        }
        // The listener is called before the dialog closes.
        result.setOnClickListener {
            listener?.onMenuItemSelected(menuItem)
            _dialog?.dismiss()
        }
        return result
    }

    fun hide() {
        // Has no effect if show has not been called yet.
        _dialog?.dismiss()
    }

    interface IChooseMenuItemListener<T : IMenuItem> {
        fun onMenuItemSelected(menuItem: T)
    }

    interface IMenuItem {
        val image: Drawable?
        val text: String
        val textSizeSP: Float?
        val wrapWidth: Boolean
    }
}
