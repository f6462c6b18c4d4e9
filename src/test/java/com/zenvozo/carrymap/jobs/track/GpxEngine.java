/*
 * Extends the track-layer shadow so that every feature class reports polyline geometry with a
 * "SHAPE" shape field. It also replaces the GPS writer with one that appends a readable line to
 * written for each call, in call order. A writer session starts with GPXWriterCreate, whose handle
 * is always 1. Metadata gets its handle from TrackEngine's geometry counter, its name is kept by
 * handle in names, and GPSWriterWriteMetadata turns that handle back into a "name ..." line. Tests
 * clear written themselves before comparing it.
 */
package com.zenvozo.carrymap.jobs.track;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadow of the native engine for a GeoPackage line layer on the map whose geometries hold
 * their points ({@link TrackLayerEngine}), and a GPS writer that records what it is handed.
 */
@Implements(Native.class)
public class GpxEngine extends TrackLayerEngine {

    /** The GPS writer's calls, in order. */
    public static final List<String> written = Collections.synchronizedList(new ArrayList<>());
    /**
     * Metadata names by the handle GPSMetadataCreate gave; a metadata handle that was never named
     * is written as "name null".
     */
    private static final Map<Long, String> names = new HashMap<>();

    @Implementation
    public static int FeatureClassGetGeometryType(long handle) {
        // Any handle reads as a polyline, whatever feature class it comes from.
        return Geometry.Type.POLYLINE.getIndex();
    }

    @Implementation
    public static String FeatureClassGetShapeField(long handle) {
        return "SHAPE";
    }

    @Implementation
    public static long GPXWriterCreate(String path, String creator) {
        written.add("create " + path + " by " + creator);
        // The same handle for every writer, since the writer calls ignore their handle.
        return 1;
    }

    @Implementation
    public static void GPSWriterBeginTrack(long handle) {
        written.add("track");
    }

    @Implementation
    public static void GPSWriterBeginTrackSegment(long handle) {
        written.add("segment");
    }

    @Implementation
    public static void GPSWriterEndElement(long handle) {
        written.add("end");
    }

    @Implementation
    public static long GPSMetadataCreate() {
        // Takes a fresh handle from TrackEngine's counter, so metadata handles never coincide with
        // its geometries or tables.
        return TrackEngine.GeometryCreate(0, false, false);
    }

    @Implementation
    public static void GPSMetadataSetName(long handle, String name) {
        names.put(handle, name);
    }

    @Implementation
    public static void GPSWriterWriteMetadata(long handle, long metadata) {
        written.add("name " + names.get(metadata));
    }

    @Implementation
    public static void GPSWriterWritePoint(long handle, double x, double y, double z, Object time) {
        // Only x and y are recorded and z and time are dropped, so a line reads like "point 37.0
        // 55.0".
        written.add("point " + x + " " + y);
    }
}
