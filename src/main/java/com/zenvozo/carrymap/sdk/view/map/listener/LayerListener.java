package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Layers added to, loaded in and removed from the map.
 */
public interface LayerListener {

    /**
     * LayerObservable calls these while holding its observer lock, last registered listener first.
     */
    void onAdded(MapView mapView, MapLayer mapLayer);

    void onLoaded(MapView mapView, MapLayer mapLayer, boolean isSuccessful);

    void onRemoved(MapView mapView, MapLayer mapLayer);

    void onConflict(MapView mapView, MapView.Conflict conflict);

    void onReinit(MapView mapView);
}
