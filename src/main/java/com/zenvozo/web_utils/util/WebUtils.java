package com.zenvozo.web_utils.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

/**
 * Network state: whether the device is online, and receivers told when connectivity changes.
 */
public class WebUtils {

    private final Context context;

    public WebUtils(Context context) {
        // The application context outlives screens, so neither it nor the registered receivers
        // keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isOnline() {
        return isOnline(context);
    }

    /**
     * True when the device has a connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        // A null context counts as offline rather than failing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The receiver gets the system's connectivity change broadcasts (with
     * ConnectivityManager.EXTRA_NO_CONNECTIVITY) until it is unregistered.
     */
    @SuppressWarnings("deprecation")
    public void registerConnectionListener(BroadcastReceiver receiver) {
        // Not exported; system broadcasts such as this one still reach the receiver.
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unRegisterConnectionListener(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // it was not registered
        }
    }
}
