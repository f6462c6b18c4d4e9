package com.zenvozo.carrymap.jobs.track;

import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadow of the native engine for a track: geometries that hold their points, and GeoPackage
 * feature classes that keep inserted and updated rows (one key per test, so searches give all
 * rows). Every other native method keeps the stand-in's 0/false/null.
 */
@Implements(Native.class)
public class TrackEngine {

    /** Inserted or updated rows of every feature class, by field name. */
    public static final List<Map<String, Object>> rows = new ArrayList<>();
    private static final Map<Long, Map<String, Object>> objects = new HashMap<>();
    private static final Map<String, Map<String, Long>> workspaces = new HashMap<>();
    private static long next = 100;

    @Resetter
    public static void reset() {
        rows.clear();
        objects.clear();
        workspaces.clear();
        next = 100;
    }

    private static synchronized long create(Object... pairs) {
        long handle = next++;
        Map<String, Object> props = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            props.put((String) pairs[i], pairs[i + 1]);
        }
        objects.put(handle, props);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(long handle, String key) {
        Map<String, Object> props = objects.get(handle);
        return props == null ? null : (T) props.get(key);
    }

    private static synchronized void put(long handle, String key, Object value) {
        objects.computeIfAbsent(handle, h -> new HashMap<>()).put(key, value);
    }

    /** The points (x, y pairs) the engine holds for a geometry. */
    public static List<double[]> points(long geometry) {
        List<double[]> points = get(geometry, "points");
        return points == null ? new ArrayList<>() : points;
    }

    @Implementation
    protected static long FieldCreate() {
        return create();
    }

    @Implementation
    protected static void FieldSetName(long handle, String name) {
        put(handle, "name", name);
    }

    @Implementation
    protected static void FieldSetType(long handle, int type) {
        put(handle, "fieldType", type);
    }

    @Implementation
    protected static String FieldGetName(long handle) {
        return get(handle, "name");
    }

    @Implementation
    protected static int FieldGetType(long handle) {
        Integer type = get(handle, "fieldType");
        return type == null ? 0 : type;
    }

    @Implementation
    protected static synchronized long GPKGWorkspaceOpen(String path, boolean readOnly, boolean create, boolean overwrite) {
        workspaces.computeIfAbsent(path, p -> new LinkedHashMap<>());
        return create("path", path);
    }

    private static Map<String, Long> datasets(long workspace) {
        return workspaces.get((String) get(workspace, "path"));
    }

    @Implementation
    protected static String[] WorkspaceGetDatasetNames(long handle) {
        return datasets(handle).keySet().toArray(new String[0]);
    }

    @Implementation
    protected static long WorkspaceOpenDataset(long handle, String name) {
        Long fc = datasets(handle).get(name);
        return fc == null ? 0 : fc;
    }

    @Implementation
    protected static long WorkspaceCreateFeatureClass(long handle, String name, long[] fields, int geometryType,
            long spatialReference, double xMin, double yMin, double xMax, double yMax, boolean hasZ, boolean hasM,
            boolean overwrite) {
        long fc = create("fields", fields, "geometry", geometryType);
        datasets(handle).put(name, fc);
        return fc;
    }

    @Implementation
    protected static int FeatureClassGetGeometryType(long handle) {
        Integer type = get(handle, "geometry");
        return type == null ? 0 : type;
    }

    private static long[] fields(long table) {
        long[] fields = get(table, "fields");
        return fields == null ? new long[0] : fields;
    }

    private static String fieldOf(long table, int type) {
        for (long field : fields(table)) {
            if (FieldGetType(field) == type) {
                return FieldGetName(field);
            }
        }
        return null;
    }

    @Implementation
    protected static String FeatureClassGetShapeField(long handle) {
        return fieldOf(handle, 9);
    }

    @Implementation
    protected static String TableGetOIDFieldName(long handle) {
        return fieldOf(handle, 8);
    }

    @Implementation
    protected static int TableGetFieldCount(long handle) {
        return fields(handle).length;
    }

    @Implementation
    protected static long TableGetFieldByIdx(long handle, int index) {
        return ((long[]) get(handle, "fields"))[index];
    }

    @Implementation
    protected static long TableGetFieldByName(long handle, String name) {
        for (long field : fields(handle)) {
            if (name != null && name.equalsIgnoreCase(FieldGetName(field))) {
                return field;
            }
        }
        return 0;
    }

    @Implementation
    protected static synchronized long TableInsert(long handle, String[] fieldNames, Object[] values) {
        Map<String, Object> row = new HashMap<>();
        row.put(TableGetOIDFieldName(handle), (long) rows.size() + 1);
        rows.add(row);
        for (int i = 0; i < fieldNames.length; i++) {
            row.put(fieldNames[i], values[i]);
        }
        return rows.size();
    }

    @Implementation
    protected static synchronized void TableUpdate(long handle, long oid, String[] fieldNames, Object[] values) {
        if (oid > 0) {
            for (int i = 0; i < fieldNames.length; i++) {
                rows.get((int) oid - 1).put(fieldNames[i], values[i]);
            }
        }
    }

    @Implementation
    protected static synchronized void TableDelete(long handle, long filter) {
        rows.clear();
    }

    @Implementation
    protected static long QueryFilterCreate() {
        return create("fields", new ArrayList<String>());
    }

    @Implementation
    protected static void QueryFilterAddField(long handle, String fieldName) {
        List<String> fields = get(handle, "fields");
        fields.add(fieldName);
    }

    @Implementation
    protected static synchronized long TableSearch(long handle, long filter) {
        List<Object[]> found = new ArrayList<>();
        List<String> fields = filter == 0 ? new ArrayList<>() : get(filter, "fields");
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(fields.get(i));
            }
            found.add(values);
        }
        return create("rows", found);
    }

    @Implementation
    protected static boolean CursorMoveNext(long handle) {
        List<Object[]> found = get(handle, "rows");
        put(handle, "row", found == null || found.isEmpty() ? null : found.remove(0));
        return get(handle, "row") != null;
    }

    @Implementation
    protected static Object[] CursorGetRow(long handle) {
        return get(handle, "row");
    }

    @Implementation
    protected static synchronized long GeometryCreate(int type, boolean hasZ, boolean hasM) {
        return create("geometryType", type, "points", new ArrayList<double[]>());
    }

    @Implementation
    protected static int GeometryGetType(long handle) {
        Integer type = get(handle, "geometryType");
        return type == null ? 0 : type;
    }

    @Implementation
    protected static synchronized void GeometryAddPoint(long handle, double x, double y) {
        points(handle).add(new double[]{x, y});
    }

    @Implementation
    protected static synchronized int GeometryGetPointCount(long handle) {
        return points(handle).size();
    }

    @Implementation
    protected static int GeometryGetPartCount(long handle) {
        return points(handle).isEmpty() ? 0 : 1;
    }

    @Implementation
    protected static int GeometryGetPartSize(long handle, int part) {
        return points(handle).size();
    }

    @Implementation
    protected static synchronized double[] GeometryGetPoints(long handle) {
        List<double[]> points = points(handle);
        double[] xy = new double[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            xy[2 * i] = points.get(i)[0];
            xy[2 * i + 1] = points.get(i)[1];
        }
        return xy;
    }

    @Implementation
    protected static synchronized long GeometryClone(long handle) {
        return create("geometryType", GeometryGetType(handle), "points", new ArrayList<>(points(handle)));
    }

    /** A copy of the geometry as it is now, under a new handle. */
    @Implementation
    protected static byte[] GeometryToWkb(long handle) {
        return ByteBuffer.allocate(8).putLong(GeometryClone(handle)).array();
    }

    @Implementation
    protected static long GeometryFromWkb(byte[] wkb) {
        return GeometryClone(ByteBuffer.wrap(wkb).getLong());
    }
}
