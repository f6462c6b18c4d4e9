package com.zenvozo.carrymap.sdk.detected;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;

/**
 * A feature found on the map by identify or search.
 */
public interface DetectRow {

    /**
     * The map layer the feature was found in.
     */
    Detectable getDetectable();

    /**
     * The feature's object id within its layer.
     */
    long getOid();

    /**
     * The layer inside the map layer that holds the feature.
     */
    ILayer getLayer();

    String getLayerUid();

    String getLayerCaption();

    String getCaption();

    Geometry getGeometry();

    /**
     * Where the feature's label is put, in the feature's spatial reference.
     */
    GeoPoint getLabelPoint();

    /**
     * The label point in the given reference; FeatureRow returns it unchanged for null.
     */
    GeoPoint getLabelPoint(SpatialReference spatialReference);

    /**
     * The area of the cluster the feature was found in, null when it is not clustered.
     */
    Envelope getClusterExtent();

    /**
     * Distance from the point identify was asked at, null when not known.
     */
    Double getDistanceToPoint();
}
