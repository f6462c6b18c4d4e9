package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;

/**
 * The data behind a map layer, as the engine serves it: its name, extents, units and spatial
 * reference. Holds the handle the engine gave.
 */
public class MapService {

    protected final long handle;

    public MapService(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public String getName() {
        return Native.MapServiceGetName(handle);
    }

    public String getDescription() {
        return Native.MapServiceGetDescription(handle);
    }

    /**
     * The extent the map opens at.
     */
    public Envelope getInitialExtent() {
        // The engine gives the bounds as an array of numbers, and toEnvelope turns them into an
        // Envelope.
        return toEnvelope(Native.MapServiceGetInitialExtent(handle));
    }

    /**
     * The extent of all the data.
     */
    public Envelope getFullExtent() {
        return toEnvelope(Native.MapServiceGetFullExtent(handle));
    }

    public UnitConverter.LinearUnits getUnits() {
        return UnitConverter.LinearUnits.fromValue(Native.MapServiceGetUnits(handle));
    }

    public SpatialReference getSpatialReference() {
        // Each call wraps the engine's reference in a new object.
        return new SpatialReference(Native.MapServiceGetSpatialReference(handle));
    }

    /**
     * @param bounds xMin, yMin, xMax, yMax in the service's spatial reference
     */
    protected Envelope toEnvelope(double[] bounds) {
        // A missing array, or one with fewer than four numbers, gives an empty envelope instead of
        // an exception.
        if (bounds == null || bounds.length < 4) {
            return Envelope.empty();
        }
        // The order is xMin, yMin, xMax, yMax: {0, 0, 100, 50} is 100 units wide and 50 high.
        return new Envelope(bounds[0], bounds[1], bounds[2], bounds[3], getSpatialReference());
    }
}
