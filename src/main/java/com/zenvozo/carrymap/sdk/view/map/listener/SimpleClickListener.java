/*
 * Implements both tap callbacks as empty methods, so a subclass overrides only the one it needs.
 */
package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * A {@link ClickListener} whose callbacks do nothing.
 */
public class SimpleClickListener implements ClickListener {

    @Override
    public void onClick(MapView view, TouchEvent event) {
    }

    @Override
    public void onLongClick(MapView view, TouchEvent event) {
    }
}
