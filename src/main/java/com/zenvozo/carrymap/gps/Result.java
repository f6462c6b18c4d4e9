/*
 * Holds the answer to a provider start: either a fix or the error reason. The public constructors
 * always set exactly one of the two.
 */
package com.zenvozo.carrymap.gps;

import android.location.Location;

/**
 * One answer of {@link com.zenvozo.carrymap.gps.provider.ILocationProvider#start}: a fix or the
 * reason why there is none.
 */
public class Result {

    public enum Error {
        PERMISSION_DENIED,
        PROVIDERS_DISABLED,
        PROVIDER_NOT_READY
    }

    private final Location location;
    private final Error error;

    public Result(Location location) {
        this(location, null);
    }

    public Result(Error error) {
        this(null, error);
    }

    private Result(Location location, Error error) {
        this.location = location;
        this.error = error;
    }

    public Location getLocation() {
        return location;
    }

    public Error getError() {
        return error;
    }

    /**
     * Only an error value counts here, so a Result built from a null location is not an error even
     * though it has no fix.
     */
    public boolean isError() {
        return error != null;
    }
}
