package com.zenvozo.carrymap.gps;

import android.location.Location;

/**
 * A {@link LocationListener} whose callbacks do nothing, so that subclasses override only what
 * they need.
 */
public class SimpleLocationListener implements LocationListener {

    /**
     * Replays of the last fix also arrive here, with isCorrect false. Overriders that want only
     * real fixes must check it.
     */
    @Override
    public void onLocationChanged(Location location, boolean isCorrect) {
    }

    @Override
    public void onLocationLost(boolean isTracked, boolean isEnableProviders) {
    }

    @Override
    public void onProviderChange(String provider) {
    }

    @Override
    public void onStartTrack(boolean isEnableProviders, Location location) {
    }

    @Override
    public void onStopTrack() {
    }

    @Override
    public void onChangeSettings() {
    }
}
