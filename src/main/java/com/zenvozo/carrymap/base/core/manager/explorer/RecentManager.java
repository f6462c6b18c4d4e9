package com.zenvozo.carrymap.base.core.manager.explorer;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;

/**
 * Remembers when each catalogue item was last opened, by its source's id.
 */
public class RecentManager {

    /**
     * Name of the preferences that hold the open times and the last opened project.
     */
    public static final String OPEN_RECENT = "open_recent";

    /**
     * Each key is this prefix plus the source's uid, so open times share the preferences with the
     * last opened project without clashing.
     */
    private static final String PREFIX = "open_time:";

    private final SharedPreferences preferences;

    public RecentManager() {
        preferences = ADE.getContext().getSharedPreferences(OPEN_RECENT, Context.MODE_PRIVATE);
    }

    private static String key(Item item) {
        // Items whose sources share a uid share one open time.
        return PREFIX + item.getSource().getUid();
    }

    /** Marks the item as opened now. */
    public void put(Item item) {
        preferences.edit().putLong(key(item), System.currentTimeMillis()).apply();
    }

    /** Time in milliseconds the item was last opened, or 0 if never. */
    public long getOpenTime(Item item) {
        return preferences.getLong(key(item), 0);
    }

    public void delete(Item item) {
        // Removing the key makes getOpenTime give 0 again.
        preferences.edit().remove(key(item)).apply();
    }
}
