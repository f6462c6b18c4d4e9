/*
 * Connects a list's multi-choice mode to an ActionModeListener. When the mode starts, the menu
 * resource is inflated into it, and each check change sets the count of checked rows as the title.
 * A command is passed on with the list's checked positions, and ending the mode clears the checks.
 */
package com.zenvozo.carrymap.base.ui.screen.listener;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

/**
 * Selection mode of a list: shows the menu with the number of checked rows as title and hands
 * its commands, with the checked rows, to the listener.
 */
public class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    private final AbsListView listView;
    private final int menuRes;
    private final ActionModeListener listener;

    public MultiChoiceListener(AbsListView listView, int menuRes, ActionModeListener listener) {
        this.listView = listView;
        this.menuRes = menuRes;
        this.listener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false: the menu stays as it was inflated in onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Without a listener, every command is reported as unhandled.
        return listener != null && listener.onMenuItemClicked(item, mode, listView.getCheckedItemPositions());
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the checks when the mode ends, so the next selection starts with none.
        listView.clearChoices();
    }
}
