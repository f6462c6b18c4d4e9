package com.zenvozo.carrymap.gps;

import android.location.Location;

/**
 * Receives the fixes and state changes of a location provider.
 */
public interface LocationListener {

    /**
     * @param location  the new fix
     * @param isCorrect true when the fix comes from the provider itself, false when it was
     *                  produced by an animation or a replay of the last fix
     */
    void onLocationChanged(Location location, boolean isCorrect);

    /**
     * Sent when the source stops. isEnableProviders is true only when location permission is held
     * and the receivers are on.
     */
    void onLocationLost(boolean isTracked, boolean isEnableProviders);

    void onProviderChange(String provider);

    void onStartTrack(boolean isEnableProviders, Location location);

    void onStopTrack();

    void onChangeSettings();
}
