package com.zenvozo.carrymap.base.ui.screen.explorer;

/**
 * Told when the checked items of a list change: whether any item is checked now.
 */
public interface CheckBoxListener {

    /**
     * Called after each change; false once no item is checked any more.
     */
    void onChecked(boolean hasCheckedItems);
}
