package com.zenvozo.carrymap.sdk.gps;

import com.zenvozo.carrymap.sdk.Native;

/**
 * A single named place of a GPS file.
 */
public class GPSWayPoint extends GPSObject {

    public GPSWayPoint() {
        super(Native.GPSWayPointCreate());
    }

    /**
     * @param time a Calendar or Date, or null
     */
    public void setPoint(double latitude, double longitude, Double z, Object time) {
        // The engine takes longitude before latitude, and NaN stands for an unknown height.
        Native.GPSWayPointSetPoint(handle, longitude, latitude, z == null ? Double.NaN : z, time);
    }
}
