/*
 * Finds the application context once, by asking the platform's ActivityThread for the current
 * application through reflection, and keeps it in a static field. The screen getters read the
 * display metrics of that context's resources on each call; nothing is cached.
 */
package com.zenvozo.carrymap.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Process-wide access to the application context and screen metrics used by the SDK.
 */
public final class SDK {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private SDK() {
    }

    /**
     * The application context, taken from the running process on first use.
     */
    public static synchronized Context getContext() {
        // While no context has been found, each call tries again; any reflection failure is
        // swallowed and leaves the field null.
        if (context == null) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Object application = activityThread.getMethod("currentApplication").invoke(null);
                if (application instanceof Context) {
                    context = ((Context) application).getApplicationContext();
                    // Uses the application object itself when it reports no application context.
                    if (context == null) {
                        context = (Context) application;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return context;
    }

    private static DisplayMetrics metrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
