package com.zenvozo.carrymap.sdk.map.touch;

import android.graphics.PointF;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

/**
 * A tap on the map: where on the screen and which map point is under it.
 */
public class TouchEvent {

    /**
     * Both are held as given, and the getters return the same objects.
     */
    private final PointF screenPoint;
    private final GeoPoint mapPoint;

    public TouchEvent(PointF screenPoint, GeoPoint mapPoint) {
        this.screenPoint = screenPoint;
        this.mapPoint = mapPoint;
    }

    public PointF getScreenPoint() {
        return screenPoint;
    }

    public GeoPoint getMapPoint() {
        return mapPoint;
    }
}
