package com.zenvozo.carrymap.sdk.gps;

/**
 * A point of a track segment: latitude and longitude in degrees, height and time when known.
 */
public class GPSPoint {
    private final double latitude;
    private final double longitude;
    /**
     * Null when the height is not known.
     */
    private final Double z;
    /**
     * Held as Object so a Calendar or a Date can be given. GPSWriter turns a Calendar into its
     * Date.
     */
    private final Object time;

    /**
     * @param time a Calendar or Date, or null
     */
    public GPSPoint(double latitude, double longitude, Double z, Object time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.z = z;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Double getZ() {
        return z;
    }

    public Object getTime() {
        return time;
    }
}
