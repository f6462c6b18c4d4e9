/*
 * Wraps an engine handle for an object read from a GPS file and builds a WGS84 Geometry from it.
 * getType maps the engine's numeric type id onto the Type enum, and getGeometry uses that kind to
 * choose how to collect points. A waypoint gives one point, a route gives its waypoints in order,
 * and a track gives each segment's points as a separate part. toPoint turns each engine value
 * array into a GeoPoint and drops entries it can't read.
 */
package com.zenvozo.carrymap.sdk.gps;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * A track, route or waypoint read from a GPS file; coordinates are WGS84 degrees.
 */
public class GPSObject {

    /**
     * Kinds of objects; id is the engine's type id (ObjectGetTypeID).
     */
    public enum Type {
        UNKNOWN(0),
        WAYPOINT(30),
        ROUTE(31),
        TRACK(32);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * Linear search over the four kinds. An id that the enum doesn't list, such as 33, gives
         * UNKNOWN instead of throwing.
         */
        public static Type fromId(int id) {
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    protected final long handle;

    public GPSObject(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public Type getType() {
        return Type.fromId(Native.ObjectGetTypeID(handle));
    }

    public GPSMetadata getMetadata() {
        long metadata = Native.GPSObjectGetMetadata(handle);
        // A zero handle means the engine has no metadata for this object.
        return metadata == 0 ? null : new GPSMetadata(metadata);
    }

    /**
     * A point for a waypoint, a line for a route, a line of one part per segment for a track;
     * null for an unknown kind or no points.
     */
    public Geometry getGeometry() {
        SpatialReference wgs84 = SpatialReference.wgs84();
        switch (getType()) {
            case WAYPOINT: {
                GeoPoint point = toPoint(Native.GPSWayPointGetPoint(handle), wgs84);
                if (point == null) {
                    return null;
                }
                Geometry geometry = new Geometry(Geometry.Type.POINT, true, false, wgs84);
                geometry.addPoint(point);
                return geometry;
            }
            case ROUTE: {
                Geometry geometry = new Geometry(Geometry.Type.POLYLINE, true, false, wgs84);
                long wayPoint;
                // The loop ends when the engine returns 0. Points that can't be read are skipped,
                // so a route whose points all fail gives null.
                while ((wayPoint = Native.GPSRouteNextWayPoint(handle)) != 0) {
                    GeoPoint point = toPoint(Native.GPSWayPointGetPoint(wayPoint), wgs84);
                    if (point != null) {
                        geometry.addPoint(point);
                    }
                }
                return geometry.isEmpty() ? null : geometry;
            }
            case TRACK: {
                Geometry geometry = new Geometry(Geometry.Type.POLYLINE, true, false, wgs84);
                // part counts only segments that added a point, so an empty or unreadable segment
                // leaves no gap. With segments of 3, 0 and 2 points, the geometry gets parts 0 and
                // 1.
                int part = 0;
                long segment;
                while ((segment = Native.GPSTrackNextSegment(handle)) != 0) {
                    boolean added = false;
                    Object[] values;
                    while ((values = Native.GPSTrackSegmentNextPoint(segment)) != null) {
                        GeoPoint point = toPoint(values, wgs84);
                        if (point != null) {
                            geometry.addPoint(point, part);
                            added = true;
                        }
                    }
                    if (added) {
                        part++;
                    }
                }
                return geometry.isEmpty() ? null : geometry;
            }
            default:
                return null;
        }
    }

    /**
     * @param values x (longitude), y (latitude), z or null, time or null
     */
    private static GeoPoint toPoint(Object[] values, SpatialReference spatialReference) {
        // Needs numeric x and y at least. A missing or non-numeric z becomes null rather than 0,
        // and a time element in the array is not read here.
        if (values == null || values.length < 2 || !(values[0] instanceof Number) || !(values[1] instanceof Number)) {
            return null;
        }
        Double z = values.length > 2 && values[2] instanceof Number ? ((Number) values[2]).doubleValue() : null;
        return new GeoPoint(((Number) values[0]).doubleValue(), ((Number) values[1]).doubleValue(), z, spatialReference);
    }
}
