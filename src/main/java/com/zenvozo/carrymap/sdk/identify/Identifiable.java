package com.zenvozo.carrymap.sdk.identify;

import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.MapState;

/**
 * A map layer that tells which of its features lie at a point of the map.
 */
public interface Identifiable {

    /**
     * The features at the point, within the engine's default tolerance; null for none.
     */
    DetectResult identify(GeoPoint point, MapState mapState, TrackCancel trackCancel);

    /**
     * @param tolerance how far from the point a feature may be, in device pixels
     */
    DetectResult identify(GeoPoint point, MapState mapState, int tolerance, TrackCancel trackCancel);
}
