/*
 * Stores one optional double in a private preferences file named after the class.
 * SharedPreferences holds no doubles, so the value is saved as its raw bits in a long.
 */
package com.zenvozo.carrymap.base.ui.screen.main.repo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last planar scale of the map so that the next opening starts at it. A null scale
 * clears it.
 */
public class ScaleRepository {
    private static final String PREFERENCES_NAME = ScaleRepository.class.getName();
    private static final String KEY_PLANAR_SCALE = "planar_scale";

    private final SharedPreferences preferences;

    public ScaleRepository(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public Double getPlanarScale() {
        // Whether the key is present, not its stored value, decides whether there is a scale, so a
        // saved 0.0 still reads back as 0.0.
        if (!preferences.contains(KEY_PLANAR_SCALE)) {
            return null;
        }
        return Double.longBitsToDouble(preferences.getLong(KEY_PLANAR_SCALE, 0L));
    }

    public void setPlanarScale(Double planarScale) {
        SharedPreferences.Editor editor = preferences.edit();
        if (planarScale == null) {
            editor.remove(KEY_PLANAR_SCALE);
        } else {
            editor.putLong(KEY_PLANAR_SCALE, Double.doubleToRawLongBits(planarScale));
        }
        // apply writes to disk in the background, but a read right after it already sees the new
        // value in memory.
        editor.apply();
    }
}
