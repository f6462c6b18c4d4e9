/*
 * Binds one bookmark list row to its presenter, looking up the row's views by the IDs in
 * RIDContainer.ListItemRIDs and taking its default drawables from the shared RIDContainer
 * instance. Taps on the row and on its action button go to the presenter. The presenter pushes
 * text, description and enabled state back through the IBookmarkView setters. showActions turns a
 * list of Action objects into a popup menu. Performing a chosen action calls back into onDelete or
 * onRename on this holder, which log the event and forward it to the presenter.
 */
package com.zenvozo.carrymap.bookmarks.show.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import com.zenvozo.carrymap.actions.Action
import com.zenvozo.carrymap.actions.DeleteAction
import com.zenvozo.carrymap.actions.RenameAction
import com.zenvozo.carrymap.bookmarks.R
import com.zenvozo.carrymap.bookmarks.show.RIDContainer
import com.zenvozo.carrymap.bookmarks.show.presenter.BookmarkPresenter
import com.zenvozo.carrymap.mvp.view.ViewHolder
import com.zenvozo.iservices.ILog

internal class BookmarkHolder(rids: RIDContainer.ListItemRIDs, view: View)
    : ViewHolder<BookmarkPresenter>(view), IBookmarkView, DeleteAction.Handler, RenameAction.Handler {

    /**
     * The views are looked up once, at construction; the layout's IDs come from rids, so any
     * layout that provides these four IDs works.
     */
    private val textView = view.findViewById<TextView>(rids.textViewRID)
    private val descriptionView = view.findViewById<TextView>(rids.descriptionTextViewRID)
    private val imageView = view.findViewById<ImageView>(rids.imageViewRID)
    private val actionButton = view.findViewById<ImageView>(rids.actionButtonViewRID)

    /**
     * The adapter assigns this after construction; while it is null, delete and rename events are
     * not logged.
     */
    var logEvent: ILog? = null

    init {
        // If no shared container is set, the image keeps whatever the inflated layout gives it.
        RIDContainer.shared?.let {
            imageView.setImageDrawable(it.listItemRIDs.bookmarkImage)
        }

        // The action button's drawable is replaced only when the container supplies one.
        RIDContainer.shared?.listItemRIDs?.actionButtonDrawable?.let {
            actionButton.setImageDrawable(it)
        }
        // The listeners read presenter only when a click happens, so a presenter must be bound
        // before the row is tapped.
        onSetListeners()
    }

    private fun onSetListeners() {
        itemView.setOnClickListener{
            presenter.onItemClicked()
        }

        actionButton.setOnClickListener{
            presenter.onActionButtonClicked()
        }
    }

    override fun setBookmarkText(text: String) {
        textView.text = text
    }

    override fun setBookmarkDescription(text: String) {
        descriptionView.text = text
    }

    /**
     * The enabled state switches both the text colour and the icon between their enabled and
     * disabled variants.
     */
    override fun setBookmarkEnable(isEnable: Boolean) {
        if (isEnable) {
            val color = itemView.context.getColor(R.color.text_bookmark_enable)
            textView.setTextColor(color)
            RIDContainer.shared?.let {
                imageView.setImageDrawable(it.listItemRIDs.bookmarkImage)
            }
        } else {
            val color = itemView.context.getColor(R.color.text_bookmark_disabled)
            textView.setTextColor(color)
            RIDContainer.shared?.let {
                imageView.setImageDrawable(it.listItemRIDs.bookmarkDisabledImage)
            }
        }
    }


    override fun showActions(actions: List<Action>) {
        val context = itemView.context ?: return

        val popup = PopupMenu(context, actionButton, 0)
        val menu = popup.menu

        // Each action's list index serves as both its item id and its order, so the click listener
        // can map item.itemId straight back to actions. For example, with three actions the ids
        // are 0, 1 and 2, and tapping the second item runs actions[1].
        for ((index, action) in actions.withIndex()) {
            menu.add(0, index, index, action.description)
            // The menu starts empty and items are added in index order, so getItem(index) returns
            // the item that was just added.
            val menuItem = menu.getItem(index)
            action.drawable?.let {
                menuItem.icon = it
            }

        }

        // PopupMenu hides icons by default; force them on through its internal helper
        getField<MenuPopupHelper>(popup, "mPopup", false)?.setForceShowIcon(true)

        // perform(this) passes this holder as the handler, which leads to onDelete or onRename;
        // returning true marks the click as consumed.
        popup.setOnMenuItemClickListener { item ->
            actions[item.itemId].perform(this)
            true
        }
        popup.show()

    }

    /**
     * Reads a field through reflection. getDeclaredField sees only fields declared on the
     * instance's own class, not inherited ones. On any failure it throws when isRuntime is true
     * and returns null otherwise; showActions passes false, so a missing "mPopup" just leaves
     * icons hidden. The cast to Type is unchecked, so a wrong type surfaces only where the result
     * is used.
     */
    fun <Type> getField(instance: Any, fieldName: String, isRuntime: Boolean): Type? {
        try {
            val field = instance.javaClass.getDeclaredField(fieldName)
            field.isAccessible = true
            return field.get(instance) as Type
        } catch (e: Exception) {
            if (isRuntime) {
                throw RuntimeException(String.format("Can't get specified field with name %s in class: %s.", fieldName, instance.javaClass.name))
            }
            return null
        }
    }

    /**
     * Logs the event first, then lets the presenter handle the delete.
     */
    override fun onDelete(action: DeleteAction) {
        logEvent?.logEvent("delete_bookmark")
        presenter.onDeleteClicked()
    }

    override fun onRename(action: RenameAction) {
        logEvent?.logEvent("rename_bookmark")
        presenter.onRenameClicked()
    }
}
