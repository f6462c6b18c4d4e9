/*
 * Wraps the system LocationManager for the satellite and network providers. start registers one
 * listener with each of them on the main looper, and stop removes it. Each fix goes to the
 * Receiver, except a network fix that arrives within ten seconds of the last satellite fix.
 * isRunning prevents double registration, and setUpdateIntervals restarts a running service so new
 * intervals take effect. getLastKnownLocation returns the newest fix the two providers remember.
 */
package com.zenvozo.carrymap.gps.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes of the device's own receivers (satellite and network) through the system location
 * service, at the intervals last asked for.
 */
public class LocationService {

    /**
     * Requested update intervals in milliseconds.
     */
    public static class UpdateIntervals {
        private final long standard;
        private final long fastest;

        public UpdateIntervals(long standard, long fastest) {
            this.standard = standard;
            this.fastest = fastest;
        }

        public long getStandard() {
            return standard;
        }

        public long getFastest() {
            return fastest;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof UpdateIntervals)) {
                return false;
            }
            UpdateIntervals other = (UpdateIntervals) o;
            return standard == other.standard && fastest == other.fastest;
        }

        @Override
        public int hashCode() {
            // Agrees with equals. For example, 1000 and 500 give 31500.
            return (int) (standard * 31 + fastest);
        }
    }

    public interface Receiver {
        void onLocation(Location location);

        void onProviderChanged(String provider, boolean enabled);
    }

    /**
     * A network fix older than this while satellite fixes arrive is ignored.
     */
    private static final long SATELLITE_PREFERENCE_MS = 10_000L;

    private final LocationManager locationManager;
    private final Receiver receiver;
    private UpdateIntervals updateIntervals;
    private boolean isRunning;
    /**
     * Zero until the first satellite fix, so network fixes pass from the start.
     */
    private long lastSatelliteFixTime;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Example: after a satellite fix at time t, a network fix at t+4 s is dropped, while
            // one at t+12 s is passed on.
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                lastSatelliteFixTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastSatelliteFixTime < SATELLITE_PREFERENCE_MS) {
                // Satellites are better; network fixes only fill gaps.
                return;
            }
            receiver.onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            receiver.onProviderChanged(provider, true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            receiver.onProviderChanged(provider, false);
        }
    };

    public LocationService(Context context, UpdateIntervals updateIntervals, Receiver receiver) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.updateIntervals = updateIntervals;
        this.receiver = receiver;
    }

    public UpdateIntervals getUpdateIntervals() {
        return updateIntervals;
    }

    /**
     * New intervals restart a running service.
     */
    public void setUpdateIntervals(UpdateIntervals intervals) {
        // Equal intervals are ignored, which avoids a needless re-registration.
        if (intervals == null || intervals.equals(updateIntervals)) {
            return;
        }
        updateIntervals = intervals;
        if (isRunning) {
            // Removing and re-registering applies the new minimum time.
            stop();
            start();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isEnabled() {
        // True when at least one of the two providers is enabled; without a manager it is false.
        if (locationManager == null) {
            return false;
        }
        for (String provider : providers()) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (isRunning || locationManager == null) {
            return;
        }
        for (String provider : providers()) {
            // Only the fastest interval is passed, as the minimum time. A minimum distance of zero
            // lets every fix through.
            locationManager.requestLocationUpdates(provider, updateIntervals.getFastest(), 0f, listener, Looper.getMainLooper());
        }
        // Set even when neither provider exists and nothing was registered.
        isRunning = true;
    }

    public void stop() {
        if (!isRunning) {
            return;
        }
        if (locationManager != null) {
            // Removes this listener from every provider in one call.
            locationManager.removeUpdates(listener);
        }
        isRunning = false;
    }

    /**
     * The newest fix any receiver remembers.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : providers()) {
            Location candidate = locationManager.getLastKnownLocation(provider);
            // The newest fix wins by its time. On a tie the earlier candidate stays, so the
            // satellite fix is kept.
            if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                best = candidate;
            }
        }
        return best;
    }

    private List<String> providers() {
        List<String> result = new ArrayList<>();
        // The satellite provider is listed before network, and absent ones are skipped, so the
        // list may be empty. The callers have already checked that the manager is not null.
        List<String> all = locationManager.getAllProviders();
        if (all.contains(LocationManager.GPS_PROVIDER)) {
            result.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            result.add(LocationManager.NETWORK_PROVIDER);
        }
        return result;
    }
}
