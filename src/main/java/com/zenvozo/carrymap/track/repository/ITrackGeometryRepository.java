package com.zenvozo.carrymap.track.repository;

import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.GeometryStorage;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.util.HashMap;

/**
 * The track being recorded: its key and the geometry stored for it so far.
 */
public interface ITrackGeometryRepository {

    /**
     * The key of the current track, or null when no track is stored.
     */
    TrackKey getTrackKey();

    /**
     * getGeometry and getOutput then read the track under this key.
     */
    void setTrackKey(TrackKey trackKey);

    /**
     * The stored points of the current track as recorded; null when there is none.
     */
    Geometry getGeometry();

    /**
     * The current track built as its geometry type and thinned; null when there is none.
     */
    Geometry getGeneralizedGeometry();

    /**
     * Forgets the current track's key; a storage kept only for the running track also drops the
     * track.
     */
    void clearRepositoryAsync();

    /**
     * The current track with its storage data, built here from the stored points and the key's
     * type for stores that keep no more; null when there is no track.
     */
    default StorageOutput getOutput() {
        TrackKey trackKey = getTrackKey();
        Geometry geometry = getGeometry();
        // A key without stored points, or points without a key, counts as no track.
        if (trackKey == null || geometry == null) {
            return null;
        }
        // A fresh empty attribute map each call; the epsilon is the storage's generalizing
        // tolerance.
        return new StorageOutput(geometry, trackKey.getType(), new HashMap<String, Object>(),
                GeometryStorage.Companion.getGeneralizedEpsilon());
    }

    /**
     * Appends the last known position to the stored track. Stores that the track service writes
     * by itself keep the points as written.
     */
    default void addLastPoint(GeoPoint point) {
    }
}
