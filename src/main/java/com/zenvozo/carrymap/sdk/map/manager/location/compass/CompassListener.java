package com.zenvozo.carrymap.sdk.map.manager.location.compass;

/**
 * Readings of the {@link CompassProvider}.
 */
public interface CompassListener {

    /**
     * Called after the sensors are registered, before any reading.
     */
    void onStartTrack();

    /**
     * Called after the sensors are unregistered; no readings follow.
     */
    void onStopTrack();

    /**
     * @param direction the point of the compass the device heads to
     * @param azimuth   the heading in degrees clockwise from magnetic north, 0 to 360
     */
    void onCompassChanged(Direction direction, float azimuth);
}
