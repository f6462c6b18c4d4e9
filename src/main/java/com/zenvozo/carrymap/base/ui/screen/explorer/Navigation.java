package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.os.Bundle;

import com.zenvozo.ade.ui.controll.drawer.event.toggle.EndDrawerToggle;

/**
 * The library screen as its fragments see it: its modes, its drawer toggle and the fragment it
 * shows.
 */
public interface Navigation {

    /**
     * True while the screen is in add mode.
     */
    boolean isAddMode();

    boolean isFromPlusButton();

    boolean isMultiChoiceMode();

    boolean isAddBasemapMode();

    boolean isShowRefresh();

    boolean isShowSearch();

    EndDrawerToggle getToggle();

    ExplorerFragment getFragment();

    /**
     * Shows a new fragment of the given class with the given arguments.
     */
    void setFragment(Class<? extends ExplorerFragment> fragmentClass, Bundle arguments);

    /**
     * Also passes the view mode and whether the screen counts as opened from the plus button.
     */
    void setFragment(Class<? extends ExplorerFragment> fragmentClass, Bundle arguments,
                     boolean isViewMode, boolean isFromPlusButton);
}
