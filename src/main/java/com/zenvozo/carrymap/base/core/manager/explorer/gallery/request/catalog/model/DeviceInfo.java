package com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zenvozo.carrymap.controls.core.security.SecurityManager;

/**
 * What the gallery and the map shop are told about this device: the id protected maps are bound
 * to, the model, and the screen size in pixels.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return new SecurityManager().getDeviceID().getLabel();
    }

    public String getDeviceModel() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public int getScreenWidth() {
        // Read on each call, so the values follow the current orientation: width and height swap
        // when the screen turns.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
