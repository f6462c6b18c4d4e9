package com.zenvozo.carrymap.gps;

import java.io.Serializable;

/**
 * Update settings of a location provider. Saved with the map state, so it is serializable.
 */
public class Settings implements Serializable {

    private static final long serialVersionUID = 3409125521875461127L;

    /**
     * Update interval in milliseconds forced while a track is recorded; null when no track runs.
     */
    public static Long TrackInterval = null;

    public static final long DEFAULT_INTERVAL = 1000L;
    public static final long DEFAULT_FASTEST_INTERVAL = 500L;
    public static final long HIDDEN_INTERVAL = 5000L;

    private long interval = DEFAULT_INTERVAL;
    private long fastestInterval = DEFAULT_FASTEST_INTERVAL;

    public Settings() {
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    /**
     * The interval to request now: the track interval while recording, otherwise the own one.
     */
    public long getEffectiveInterval() {
        // The shared static is read once into a local, so a change between the null check and the
        // unboxing can't produce a null. Every Settings instance sees the same track interval.
        Long track = TrackInterval;
        return track != null ? track : interval;
    }
}
