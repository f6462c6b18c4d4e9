package com.zenvozo.carrymap.controls.core.action;

/**
 * Builds the action menu for an item of a given kind.
 */
public interface ActionsFactory<Type> {

    /**
     * The returned actions are in the order the menu shows them.
     */
    Actions create(Type item);

    /** True when the item has at least one action, so its menu button is shown. */
    boolean isExist(Type item);
}
