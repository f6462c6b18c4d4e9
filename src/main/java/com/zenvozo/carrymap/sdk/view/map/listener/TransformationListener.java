package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Changes of the map's position, scale and rotation.
 */
public interface TransformationListener {

    /**
     * These can arrive on the engine's drawing thread. CompassButton and ScaleBar post to the UI
     * thread before touching views.
     */
    void onExtentChanged(MapView mapView, MapState newState);

    /**
     * @param scale       the new geodesic scale
     * @param planarScale the new planar scale
     */
    void onScaleChanged(MapView mapView, double scale, double planarScale);

    /**
     * @param rotation the new rotation of the map
     * @param azimuth  the new azimuth of the map's up direction
     */
    void onRotationChanged(MapView mapView, double rotation, double azimuth);

    void onDrawStateChanged(MapView mapView, boolean isDrawing);

    void onRealScaleChanged(MapView mapView, double newScale);
}
