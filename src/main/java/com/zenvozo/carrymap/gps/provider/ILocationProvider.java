package com.zenvozo.carrymap.gps.provider;

import android.content.Context;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.zenvozo.carrymap.gps.IRestrictionsResultHandler;
import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Result;
import com.zenvozo.carrymap.gps.Settings;

import kotlin.jvm.functions.Function2;

/**
 * A source of location fixes: the device's own receivers or an external one.
 */
public interface ILocationProvider {

    /**
     * Lower values are asked first.
     */
    Integer getPriority();

    /**
     * @return true if the provider can deliver fixes now.
     */
    boolean isReady();

    /**
     * With isBackground set, background location access is required as well where the platform
     * separates it.
     */
    boolean getPermissionsGranted(boolean isBackground);

    boolean isGPSEnabled();

    boolean isAvailableProviders();

    /**
     * Starts delivering fixes to the callback. The callback gets each result and whether it is the
     * last one the provider will send; it answers whether it wants more.
     *
     * @param context  a context; an activity lets the provider open the location settings
     * @param fragment the screen asking, or null
     * @param callback receives results, or null to only start the updates
     */
    void start(Context context, Fragment fragment, Function2<Result, Boolean, Boolean> callback);

    /**
     * Drops the pending start callbacks and stops updates that are not needed by a track.
     */
    void cancelAction();

    /**
     * Asks for a fresh fix; listeners get the last known one at once if there is one.
     */
    void requestLocation();

    /**
     * A track keeps updates running until stopTrack, apart from any start callbacks.
     */
    void startTrack();

    void stopTrack();

    boolean isTracked();

    Location getLocation();

    Location getLastKnownLocation();

    /**
     * This answers through the callback. onFailedLoaded without an exception means no fix is
     * known.
     */
    void getLastKnownLocation(Callback callback);

    void addListener(LocationListener listener);

    void removeListener(LocationListener listener);

    Settings getSettings();

    void setSettings(Settings settings);

    /**
     * Called on every map extent change so that the provider may slow down while the location is
     * off screen.
     */
    void onMapExtentChanged(boolean isLocationVisible, double planarScale);

    IRestrictionsResultHandler getRestrictionsResultHandler();

    interface Callback {

        void onSuccessLoaded(Location location);

        void onFailedLoaded(Exception exception);

        void onFailedLoaded();
    }
}
