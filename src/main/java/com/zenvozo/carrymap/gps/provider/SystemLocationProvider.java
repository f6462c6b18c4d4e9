/*
 * Feeds fixes from a LocationService into the delivery methods of DefaultLocationProvider and sets
 * the service's update intervals again whenever map visibility, tracking or the start of updates
 * changes. The receiver passes on each location. A provider change that leaves GPS not enabled
 * also reports the location as lost. The visibility flag from onMapExtentChanged and the tracking
 * state from the superclass both feed intervals(), which every path calls before it hands
 * intervals to the service.
 */
package com.zenvozo.carrymap.gps.provider;

import android.content.Context;
import android.location.Location;

import com.zenvozo.carrymap.gps.Settings;

/**
 * Fixes of the device's own receivers. While the location is off screen the updates slow down.
 */
public class SystemLocationProvider extends DefaultLocationProvider {

    public static final int PRIORITY = 10;

    private final LocationService activeService;
    /**
     * Starts true, so the constructor's first call to intervals() uses the normal interval before
     * any map extent is known.
     */
    private boolean isLocationVisible = true;

    public SystemLocationProvider(Context context, Settings settings) {
        super(context, settings);
        // Java runs field initializers before the rest of the constructor body, so intervals()
        // here already sees isLocationVisible as true.
        activeService = new LocationService(this.context, intervals(), new LocationService.Receiver() {
            @Override
            public void onLocation(Location location) {
                deliverLocation(location);
            }

            @Override
            public void onProviderChanged(String provider, boolean enabled) {
                deliverProviderChange(provider);
                // A change that leaves either the system location mode or the service off also
                // reports the fix as lost.
                if (!isGPSEnabled()) {
                    deliverLocationLost();
                }
            }
        });
    }

    public LocationService getActiveService() {
        return activeService;
    }

    @Override
    public Integer getPriority() {
        return PRIORITY;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isGPSEnabled() {
        // Both the system-wide location mode and the service's own state must be on.
        return isLocationModeOn(context) && activeService.isEnabled();
    }

    @Override
    public void onMapExtentChanged(boolean isLocationVisible, double planarScale) {
        this.isLocationVisible = isLocationVisible;
        // The new intervals are pushed at once, so moving the location off screen slows updates
        // without a restart.
        activeService.setUpdateIntervals(intervals());
    }

    @Override
    public void startTrack() {
        // Computed before the superclass call, so intervals() sees the tracking state as it was
        // before super.startTrack ran.
        activeService.setUpdateIntervals(intervals());
        super.startTrack();
    }

    @Override
    public void stopTrack() {
        super.stopTrack();
        // Computed after the superclass call, so intervals() sees the state that super.stopTrack
        // leaves.
        activeService.setUpdateIntervals(intervals());
    }

    @Override
    protected void startUpdates() {
        activeService.setUpdateIntervals(intervals());
        activeService.start();
    }

    @Override
    protected void stopUpdates() {
        activeService.stop();
    }

    @Override
    protected Location readLastKnownLocation() {
        return activeService.getLastKnownLocation();
    }

    /**
     * A recorded track keeps its interval; otherwise an off-screen location is updated slowly.
     */
    private LocationService.UpdateIntervals intervals() {
        Settings settings = getSettings();
        long standard = settings.getEffectiveInterval();
        // Fastest never exceeds standard: a standard of 1000 with a fastest setting of 5000 gives
        // 1000 for both.
        long fastest = Math.min(settings.getFastestInterval(), standard);
        // Slowing applies only when the location is off screen, nothing is tracked and no
        // TrackInterval is set. A smaller standard is raised to HIDDEN_INTERVAL, and fastest
        // follows it so no quicker fix is asked for.
        if (!isLocationVisible && !isTracked() && Settings.TrackInterval == null) {
            standard = Math.max(standard, Settings.HIDDEN_INTERVAL);
            fastest = standard;
        }
        return new LocationService.UpdateIntervals(standard, fastest);
    }
}
