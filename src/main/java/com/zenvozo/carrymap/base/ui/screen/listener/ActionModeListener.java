package com.zenvozo.carrymap.base.ui.screen.listener;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.MenuItem;

/**
 * Hears the commands of a list's selection mode.
 */
public interface ActionModeListener {

    /**
     * @return true when the command was handled
     */
    boolean onMenuItemClicked(MenuItem item, ActionMode actionMode, SparseBooleanArray checkedItemPositions);
}
