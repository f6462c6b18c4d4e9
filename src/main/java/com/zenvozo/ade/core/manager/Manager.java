package com.zenvozo.ade.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the managers that keep their own state in the application: each one has private shared
 * preferences named after its class.
 */
public class Manager {

    private final Context context;

    public Manager(Context context) {
        // Holds the application context when there is one, so a manager never keeps a screen
        // alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    protected SharedPreferences getSharedPreferences() {
        // The file is named after the runtime class, so each subclass has its own preferences;
        // renaming or moving a subclass leaves its stored values behind.
        return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }
}
