/*
 * Each call to show builds a new PopupMenu with one entry per action and uses the action's index
 * as the entry's item id, so a click can look the action up again. The listener field is read when
 * an entry is clicked, not when the menu is built, so setting or clearing it while a menu is open
 * still takes effect.
 */
package com.zenvozo.carrymap.controls.ui.action;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;

/**
 * Pop-up menu of an item's actions, anchored to a view; the picked action goes to the listener.
 */
public class ActionMenu<Type> {

    private ActionListener<Type> actionListener;

    public void setActionListener(ActionListener<Type> actionListener) {
        this.actionListener = actionListener;
    }

    public void show(Activity activity, Type item, Actions actions, View anchor) {
        show(activity, item, actions, anchor, true);
    }

    /** With showIcons false the entries show their titles only. */
    public void show(Activity activity, final Type item, final Actions actions, View anchor, boolean showIcons) {
        // Nothing is shown for a null activity or an empty action list.
        if (activity == null || actions == null || actions.size() == 0) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            String title = action.getDescription();
            // The index is both item id and order, so entries keep the list order. If the list
            // changes while the menu is open, a click reaches whatever action then sits at that
            // index. A null title becomes empty text.
            MenuItem menuItem = menu.add(Menu.NONE, i, i, title == null ? "" : title);
            if (showIcons) {
                menuItem.setIcon(action.getImage());
            }
            menuItem.setEnabled(action.isEnable());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (actionListener != null) {
                    actionListener.onActionClick(item, actions.get(menuItem.getItemId()));
                }
                // The click counts as handled even when no listener is set.
                return true;
            }
        });
        popupMenu.show();
    }
}
