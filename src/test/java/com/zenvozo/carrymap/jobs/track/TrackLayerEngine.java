/*
 * Stands in for the native engine in tests that run a recorded track and a map layer side by side.
 * Every static call is passed on to EngineShadow or TrackEngine, so both keep their own state and
 * reset together. Map-layer inserts are also copied into layerRow, so a test can read back the
 * values written to the layer. Calls that EngineShadow does not answer here give a fixed answer
 * for map-layer handles: a polygon type, or null.
 */
package com.zenvozo.carrymap.jobs.track;

import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test shadow of the native engine holding both a GeoPackage layer on the map ({@link EngineShadow})
 * and a recorded track's storage and geometries ({@link TrackEngine}). Robolectric takes one shadow
 * of Native, so this one hands each call on by its handle: TrackEngine's handles start at 100000,
 * EngineShadow's far below; handle-less creations of geometries, fields, filters and property sets
 * go to TrackEngine, and a workspace opens in both.
 */
@Implements(Native.class)
public class TrackLayerEngine extends EngineShadow {

    /**
     * Robolectric calls this between tests; it clears both delegate engines and the captured row,
     * so no handle, dataset or row outlives a test.
     */
    @Resetter
    public static void reset() {
        EngineShadow.reset();
        TrackEngine.reset();
        layerRow.clear();
    }

    /**
     * The split point for every routed call, e.g. 100000 goes to TrackEngine and 99999 to
     * EngineShadow.
     */
    private static boolean track(long handle) {
        return handle >= 100_000;
    }

    @Implementation
    public static long GPKGWorkspaceOpen(String path, boolean readOnly, boolean create, boolean overwrite) {
        // EngineShadow's returned handle is dropped, so later workspace calls carry TrackEngine's
        // handle even when they fall through to EngineShadow.
        EngineShadow.GPKGWorkspaceOpen(path, readOnly, create, overwrite);
        return TrackEngine.GPKGWorkspaceOpen(path, readOnly, create, overwrite);
    }

    @Implementation
    public static long WorkspaceOpenDataset(long handle, String name) {
        // TrackEngine is asked first; a zero answer passes the same name and handle on to
        // EngineShadow.
        long dataset = TrackEngine.WorkspaceOpenDataset(handle, name);
        return dataset != 0 ? dataset : EngineShadow.WorkspaceOpenDataset(handle, name);
    }

    @Implementation
    public static String[] WorkspaceGetDatasetNames(long handle) {
        // Only TrackEngine's datasets are listed, even though WorkspaceOpenDataset can also open
        // EngineShadow's.
        return TrackEngine.WorkspaceGetDatasetNames(handle);
    }

    @Implementation
    public static long WorkspaceCreateFeatureClass(long handle, String name, long[] fields, int geometryType,
            long spatialReference, double xMin, double yMin, double xMax, double yMax, boolean hasZ, boolean hasM,
            boolean overwrite) {
        // New feature classes are always made in TrackEngine, so their handles land in its range.
        return TrackEngine.WorkspaceCreateFeatureClass(handle, name, fields, geometryType, spatialReference,
                xMin, yMin, xMax, yMax, hasZ, hasM, overwrite);
    }

    /** EngineShadow's feature classes are the map's polygon layers here. */
    @Implementation
    public static int FeatureClassGetGeometryType(long handle) {
        // Non-track feature classes always report a polygon type, without asking EngineShadow.
        return track(handle) ? TrackEngine.FeatureClassGetGeometryType(handle) : Geometry.Type.POLYGON.getIndex();
    }

    @Implementation
    public static String FeatureClassGetShapeField(long handle) {
        // Map-layer feature classes report no shape field.
        return track(handle) ? TrackEngine.FeatureClassGetShapeField(handle) : null;
    }

    @Implementation
    public static long FieldCreate() {
        return TrackEngine.FieldCreate();
    }

    @Implementation
    public static void FieldSetName(long handle, String name) {
        // No handle check is needed, because FieldCreate here only hands out TrackEngine fields.
        TrackEngine.FieldSetName(handle, name);
    }

    @Implementation
    public static void FieldSetType(long handle, int type) {
        TrackEngine.FieldSetType(handle, type);
    }

    @Implementation
    public static String FieldGetName(long handle) {
        // Reading fields does check the handle, since EngineShadow's tables return their own field
        // handles.
        return track(handle) ? TrackEngine.FieldGetName(handle) : EngineShadow.FieldGetName(handle);
    }

    @Implementation
    public static int FieldGetType(long handle) {
        return track(handle) ? TrackEngine.FieldGetType(handle) : EngineShadow.FieldGetType(handle);
    }

    @Implementation
    public static int TableGetFieldCount(long handle) {
        return track(handle) ? TrackEngine.TableGetFieldCount(handle) : EngineShadow.TableGetFieldCount(handle);
    }

    @Implementation
    public static long TableGetFieldByIdx(long handle, int index) {
        return track(handle) ? TrackEngine.TableGetFieldByIdx(handle, index) : EngineShadow.TableGetFieldByIdx(handle, index);
    }

    @Implementation
    public static long TableGetFieldByName(long handle, String name) {
        return track(handle) ? TrackEngine.TableGetFieldByName(handle, name) : EngineShadow.TableGetFieldByName(handle, name);
    }

    @Implementation
    public static String TableGetOIDFieldName(long handle) {
        return track(handle) ? TrackEngine.TableGetOIDFieldName(handle) : EngineShadow.TableGetOIDFieldName(handle);
    }

    /** The last row written to a layer of the map, by field name. */
    public static final java.util.Map<String, Object> layerRow = new java.util.HashMap<>();

    @Implementation
    public static long TableInsert(long handle, String[] names, Object[] values) {
        if (track(handle)) {
            return TrackEngine.TableInsert(handle, names, values);
        }
        // Cleared first so the map holds only the latest insert, not fields left over from an
        // earlier row. Values pair with names by index, and a repeated name keeps its last value.
        layerRow.clear();
        for (int i = 0; i < names.length; i++) {
            layerRow.put(names[i], values[i]);
        }
        // The row is captured before delegating, so it is recorded even if EngineShadow's insert
        // then fails.
        return EngineShadow.TableInsert(handle, names, values);
    }

    @Implementation
    public static void TableUpdate(long handle, long oid, String[] names, Object[] values) {
        if (track(handle)) {
            TrackEngine.TableUpdate(handle, oid, names, values);
        } else {
            EngineShadow.TableUpdate(handle, oid, names, values);
        }
    }

    @Implementation
    public static void TableDelete(long handle, long filter) {
        if (track(handle)) {
            TrackEngine.TableDelete(handle, filter);
        } else {
            EngineShadow.TableDelete(handle, filter);
        }
    }

    @Implementation
    public static long TableSearch(long handle, long filter) {
        return track(handle) ? TrackEngine.TableSearch(handle, filter) : EngineShadow.TableSearch(handle, filter);
    }

    @Implementation
    public static long QueryFilterCreate() {
        // Filters always come from TrackEngine, so a search or delete on a map layer receives a
        // filter handle made there.
        return TrackEngine.QueryFilterCreate();
    }

    @Implementation
    public static void QueryFilterAddField(long handle, String fieldName) {
        TrackEngine.QueryFilterAddField(handle, fieldName);
    }

    @Implementation
    public static void QueryFilterSetWhereClause(long handle, String clause) {
        TrackEngine.QueryFilterSetWhereClause(handle, clause);
    }

    @Implementation
    public static void QueryFilterSetParameters(long handle, long parameters) {
        // The parameters handle comes from PropertySetPropertyCreate, which also lives in
        // TrackEngine.
        TrackEngine.QueryFilterSetParameters(handle, parameters);
    }

    @Implementation
    public static long PropertySetPropertyCreate() {
        return TrackEngine.PropertySetPropertyCreate();
    }

    @Implementation
    public static void PropertySetSetProperty(long handle, String name, Object value) {
        TrackEngine.PropertySetSetProperty(handle, name, value);
    }

    @Implementation
    public static boolean CursorMoveNext(long handle) {
        return track(handle) ? TrackEngine.CursorMoveNext(handle) : EngineShadow.CursorMoveNext(handle);
    }

    @Implementation
    public static Object[] CursorGetRow(long handle) {
        return track(handle) ? TrackEngine.CursorGetRow(handle) : EngineShadow.CursorGetRow(handle);
    }

    @Implementation
    public static Object CursorGetValue(long handle, String fieldName) {
        // Map-layer cursors answer null here; their values are read through CursorGetRow.
        return track(handle) ? TrackEngine.CursorGetValue(handle, fieldName) : null;
    }

    @Implementation
    public static long GeometryCreate(int type, boolean hasZ, boolean hasM) {
        return TrackEngine.GeometryCreate(type, hasZ, hasM);
    }

    @Implementation
    public static int GeometryGetType(long handle) {
        return track(handle) ? TrackEngine.GeometryGetType(handle) : EngineShadow.GeometryGetType(handle);
    }

    @Implementation
    public static void GeometryAddPoint(long handle, double x, double y) {
        if (track(handle)) {
            TrackEngine.GeometryAddPoint(handle, x, y);
        } else {
            EngineShadow.GeometryAddPoint(handle, x, y);
        }
    }

    @Implementation
    public static int GeometryGetPointCount(long handle) {
        // Point and part reads go to TrackEngine for any handle, including a geometry EngineShadow
        // created by cloning.
        return TrackEngine.GeometryGetPointCount(handle);
    }

    @Implementation
    public static int GeometryGetPartCount(long handle) {
        return TrackEngine.GeometryGetPartCount(handle);
    }

    @Implementation
    public static int GeometryGetPartSize(long handle, int part) {
        return TrackEngine.GeometryGetPartSize(handle, part);
    }

    @Implementation
    public static double[] GeometryGetPoints(long handle) {
        return TrackEngine.GeometryGetPoints(handle);
    }

    @Implementation
    public static long GeometryClone(long handle) {
        return track(handle) ? TrackEngine.GeometryClone(handle) : EngineShadow.GeometryClone(handle);
    }

    @Implementation
    public static byte[] GeometryToWkb(long handle) {
        // Map-layer geometries have no WKB here; callers get null.
        return track(handle) ? TrackEngine.GeometryToWkb(handle) : null;
    }

    @Implementation
    public static long GeometryFromWkb(byte[] wkb) {
        // Parsed geometries are always created in TrackEngine.
        return TrackEngine.GeometryFromWkb(wkb);
    }
}
