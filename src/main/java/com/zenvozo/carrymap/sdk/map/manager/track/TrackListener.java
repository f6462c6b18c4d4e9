package com.zenvozo.carrymap.sdk.map.manager.track;

import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Recording of a track on the map.
 */
public interface TrackListener {

    void onStartTrack();

    void onStopTrack(Geometry geometry);

    /**
     * Called with the geometry of the track each time it changes.
     */
    void onGeometryChanged(Geometry geometry);

    /**
     * No location provider can record now, so the track was dropped.
     */
    void onProvidersNotAvailable();
}
