/*
 * Implements each of its five transformation callbacks as an empty method. CompassButton overrides
 * only onRotationChanged, and ScaleBar only onExtentChanged and onScaleChanged; the other
 * callbacks do nothing.
 */
package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * A {@link TransformationListener} whose callbacks do nothing.
 */
public class SimpleTransformationListener implements TransformationListener {

    @Override
    public void onExtentChanged(MapView mapView, MapState newState) {
    }

    @Override
    public void onScaleChanged(MapView mapView, double scale, double planarScale) {
    }

    @Override
    public void onRotationChanged(MapView mapView, double rotation, double azimuth) {
    }

    @Override
    public void onDrawStateChanged(MapView mapView, boolean isDrawing) {
    }

    @Override
    public void onRealScaleChanged(MapView mapView, double newScale) {
    }
}
