package com.zenvozo.carrymap.base.ui.screen.main.listener;

/**
 * Told once the map screen has finished its own back handling.
 */
public interface BackPressedListener {
    /**
     * Gets back presses only after the map screen's own handling.
     */
    void onBackPressed();
}
