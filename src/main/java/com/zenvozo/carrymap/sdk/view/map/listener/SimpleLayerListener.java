/*
 * Implements all five layer callbacks as empty methods, so a subclass overrides only the events it
 * needs, such as onLoaded with its success flag.
 */
package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * A {@link LayerListener} whose callbacks do nothing.
 */
public class SimpleLayerListener implements LayerListener {

    @Override
    public void onAdded(MapView mapView, MapLayer mapLayer) {
    }

    @Override
    public void onLoaded(MapView mapView, MapLayer mapLayer, boolean isSuccessful) {
    }

    @Override
    public void onRemoved(MapView mapView, MapLayer mapLayer) {
    }

    @Override
    public void onConflict(MapView mapView, MapView.Conflict conflict) {
    }

    @Override
    public void onReinit(MapView mapView) {
    }
}
