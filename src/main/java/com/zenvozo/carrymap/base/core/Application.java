package com.zenvozo.carrymap.base.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.cache.manager.memory.BmpMemoryManager;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.iservices.ILog;

import java.util.UUID;

/**
 * The application of the map viewer: holds the brand data, the settings, the library paths, the
 * image cache and the explorer clipboard for the whole process.
 */
public class Application extends com.zenvozo.carrymap.controls.Application {

    /**
     * True until the library has been shown once after launch.
     */
    public static boolean IS_FIRST_LOAD = true;

    /**
     * Extension of the data file the app was started with, or null.
     */
    public static String importedType;

    private BrendData brendData;
    private SettingsManager settingsManager;
    private Cache<Bitmap> diskImageCache;
    private Object clipboard;
    /**
     * A new id is drawn for each process and is never stored, so it changes on every launch.
     */
    private final String sessionId = UUID.randomUUID().toString();

    @Override
    public void onCreate() {
        super.onCreate();
        // The getters below also build these when they are read while still null.
        brendData = BrendData.create(this);
        settingsManager = new SettingsManager(this);
        // This also runs again from onRelease, once storage access is granted.
        LocalManager.init(this);
    }

    public BrendData getBrendData() {
        if (brendData == null) brendData = BrendData.create(this);
        return brendData;
    }

    public SettingsManager getSettingsManager() {
        if (settingsManager == null) settingsManager = new SettingsManager(this);
        return settingsManager;
    }

    /**
     * Synchronized so that concurrent first calls share one cache instead of each building its
     * own.
     */
    public synchronized Cache<Bitmap> getDiskImageCache() {
        if (diskImageCache == null) diskImageCache = new Cache<>(new BmpMemoryManager());
        return diskImageCache;
    }

    /**
     * Items copied or cut in the library, waiting to be pasted; null when empty.
     */
    public Object getClipboard() {
        return clipboard;
    }

    public void setClipboard(Object clipboard) {
        this.clipboard = clipboard;
    }

    /**
     * Identifies this run of the app in gallery requests.
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any lookup failure gives an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Called once storage access is granted: the library folders are created where they were
     * refused before, and images cached from the old state are dropped.
     */
    public void onRelease() {
        LocalManager.init(this);
        // Clearing the reference makes the next getDiskImageCache call build a new, empty cache.
        diskImageCache = null;
    }

    public ILog createLog(Context context) {
        return new EventLog();
    }

    /**
     * Usage events go to the system log; no analytics service is part of the app.
     */
    private static class EventLog implements ILog {

        private static final long serialVersionUID = 1L;

        private String screen = "";

        @Override
        public void build(Context context) {
            // Events are tagged with the screen's class name. A null context leaves the tag empty,
            // so the logged line starts with a space.
            screen = context == null ? "" : context.getClass().getSimpleName();
        }

        @Override
        public void logEvent(String event) {
            Log.i("EVENT", screen + " " + event);
        }

        @Override
        public void logEvent(String event, Bundle values) {
            // The Bundle is logged through its toString.
            Log.i("EVENT", screen + " " + event + " " + values);
        }
    }
}
