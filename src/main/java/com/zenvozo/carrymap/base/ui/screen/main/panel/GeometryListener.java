package com.zenvozo.carrymap.base.ui.screen.main.panel;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Receives the geometry being drawn on the map as it changes.
 */
public interface GeometryListener {

    /**
     * lastAddedPoint is null when the change added no vertex.
     */
    void onGeometryChanged(Geometry geometry, GeoPoint lastAddedPoint);

    /**
     * The point comes first here, unlike in onGeometryChanged.
     */
    void onNewPointAdded(GeoPoint geoPoint, Geometry geometry);
}
