/*
 * Stores one optional point in a private preferences file named after the class, as the raw long
 * bits of its WGS84 x and y under two keys.
 */
package com.zenvozo.carrymap.base.ui.screen.main.repo;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * Keeps the point the user navigates to across openings of the map. The point is stored in WGS84;
 * a null point clears it.
 */
public class TargetRepository {
    private static final String PREFERENCES_NAME = TargetRepository.class.getName();
    private static final String KEY_X = "target_x";
    private static final String KEY_Y = "target_y";

    private final SharedPreferences preferences;

    public TargetRepository(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public GeoPoint getTargetPoint() {
        // Both keys are needed; if either one is missing, there is no target.
        if (!preferences.contains(KEY_X) || !preferences.contains(KEY_Y)) {
            return null;
        }
        double x = Double.longBitsToDouble(preferences.getLong(KEY_X, 0L));
        double y = Double.longBitsToDouble(preferences.getLong(KEY_Y, 0L));
        // The stored numbers are already WGS84, so the point is rebuilt in that reference without
        // any projection.
        return new GeoPoint(x, y, SpatialReference.wgs84());
    }

    public void setTargetPoint(GeoPoint point) {
        SharedPreferences.Editor editor = preferences.edit();
        GeoPoint wgs = null;
        // A point that throws while being projected to WGS84 is treated like null, so the old
        // target is removed rather than kept.
        try {
            wgs = point == null ? null : point.castToProjection(SpatialReference.wgs84());
        } catch (Exception ignored) {
        }
        if (wgs == null) {
            editor.remove(KEY_X).remove(KEY_Y);
        } else {
            editor.putLong(KEY_X, Double.doubleToRawLongBits(wgs.getX()));
            editor.putLong(KEY_Y, Double.doubleToRawLongBits(wgs.getY()));
        }
        editor.apply();
    }
}
