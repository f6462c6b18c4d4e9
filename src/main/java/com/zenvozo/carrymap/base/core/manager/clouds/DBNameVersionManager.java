package com.zenvozo.carrymap.base.core.manager.clouds;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;

/**
 * Remembers the names and versions of the data bases read from online services, so they are not
 * asked for again; clearing it makes the next read ask the services anew.
 */
public class DBNameVersionManager {

    private static final String PREFERENCES = "db_name_version";

    private final SharedPreferences preferences;

    public DBNameVersionManager() {
        preferences = ADE.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void clear() {
        // Removes every stored name and version at once. Apply changes the preferences in memory
        // at once and saves them to disk in the background.
        preferences.edit().clear().apply();
    }
}
