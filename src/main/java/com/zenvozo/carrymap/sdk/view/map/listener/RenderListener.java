package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Start and end of drawing layers on the map.
 */
public interface RenderListener {

    /**
     * Implementations provide both callbacks, even when only one is needed.
     */
    void onBeginDraw(MapView mapView);

    void onEndDraw(MapView mapView);
}
