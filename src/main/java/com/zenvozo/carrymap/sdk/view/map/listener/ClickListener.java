/*
 * Receives taps and long presses on a map view, each with the view and its touch event.
 */
package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Taps on the map.
 */
public interface ClickListener {

    void onClick(MapView view, TouchEvent event);

    void onLongClick(MapView view, TouchEvent event);
}
