package com.zenvozo.carrymap.controls.ui.action.listener;

import com.zenvozo.carrymap.controls.core.action.Action;

/** Told which action was picked for which item. */
public interface ActionListener<Type> {
    /**
     * The item is the one given to show; the action is the entry picked from its actions.
     */
    void onActionClick(Type item, Action action);
}
