/*
 * Stores the map's pan mode under one key in a private preferences file named after this class. It
 * saves the enum constant's name and reads it back with valueOf. A read that finds no value, or a
 * name that no constant matches, gives NOTHING.
 */
package com.zenvozo.repo.pan_mode;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;

/**
 * Keeps the pan mode in the application's preferences; NOTHING until one is set.
 */
public class PanModeRepository implements IPanModeRepository {

    private static final String PREFERENCES_NAME = PanModeRepository.class.getName();
    private static final String KEY_PAN_MODE = "pan_mode";

    private final SharedPreferences preferences;

    public PanModeRepository(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public LocationManager.PanMode getPanMode() {
        String name = preferences.getString(KEY_PAN_MODE, null);
        if (name != null) {
            try {
                return LocationManager.PanMode.valueOf(name);
            } catch (IllegalArgumentException ignored) {
                // a mode stored by another version
            }
        }
        return LocationManager.PanMode.NOTHING;
    }

    public void setPanMode(LocationManager.PanMode panMode) {
        // A null mode removes the stored name, so the next read gives NOTHING; apply writes to
        // disk in the background.
        preferences.edit().putString(KEY_PAN_MODE, panMode == null ? null : panMode.name()).apply();
    }
}
