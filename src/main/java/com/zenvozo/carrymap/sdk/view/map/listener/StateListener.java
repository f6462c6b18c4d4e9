package com.zenvozo.carrymap.sdk.view.map.listener;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Changes of the map's full extent and spatial reference.
 */
public interface StateListener {

    /**
     * Both must be implemented.
     */
    void onFullExtentChanged(MapView mapView, Envelope fullExtent);

    void onSpatialReferenceChanged(MapView mapView, SpatialReference spatialReference);
}
