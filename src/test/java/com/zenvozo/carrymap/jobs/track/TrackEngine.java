/*
 * Every engine object is a handle from one counter, mapped to a property map in objects. create,
 * get and put are the only ways into that map, and they synchronize on the class so calls from
 * several threads see one state. Feature-class rows live apart in tables, keyed "path|table", so a
 * test can seed or read them through rows(File, String) without holding a handle. A search runs
 * through filter, property-set and cursor handles: the filter names fields, a where clause and a
 * parameter set; TableSearch snapshots the matching rows; CursorMoveNext walks them. Geometry
 * "WKB" is only the eight bytes of a cloned handle.
 */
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
 * feature classes that keep their own rows, by file and table, searched and deleted by plain
 * "field = :pN" where clauses. Every other native method keeps the stand-in's 0/false/null.
 */
@Implements(Native.class)
public class TrackEngine {

    /** The rows of each feature class ("file path|table name"), by field name. */
    private static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /**
     * Each handle's properties by key, e.g. a feature class holds "fields", "geometry" and
     * "table".
     */
    private static final Map<Long, Map<String, Object>> objects = new HashMap<>();
    /**
     * Dataset handles by name for each workspace path; LinkedHashMap keeps the order feature
     * classes were created in, which WorkspaceGetDatasetNames returns.
     */
    private static final Map<String, Map<String, Long>> workspaces = new HashMap<>();
    /**
     * Next handle to give out, starting at 100000.
     */
    private static long next = 100_000;

    /**
     * Robolectric calls this between tests when the shadow is active; tests also call it directly
     * before seeding rows.
     */
    @Resetter
    public static void reset() {
        tables.clear();
        objects.clear();
        workspaces.clear();
        next = 100_000;
    }

    /**
     * pairs alternate key and value, so create("path", p) stores {path=p} under the current next,
     * e.g. 100000, and moves next to 100001; an odd count of pairs throws.
     */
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

    /**
     * Creates a property map for a handle this class never gave out, so objects from other shadows
     * can hold properties too.
     */
    private static synchronized void put(long handle, String key, Object value) {
        objects.computeIfAbsent(handle, h -> new HashMap<>()).put(key, value);
    }

    /** The rows of a table of a GeoPackage file, kept whether or not the program has opened it. */
    public static synchronized List<Map<String, Object>> rows(java.io.File file, String table) {
        // Matches the key of a feature class only when the program opened its workspace under this
        // same absolute path.
        return tables.computeIfAbsent(file.getAbsolutePath() + "|" + table, t -> new ArrayList<>());
    }

    private static List<Map<String, Object>> rows(long table) {
        // A handle that WorkspaceCreateFeatureClass did not make has no "table", and HashMap
        // accepts the null key, so all such handles share one list.
        return tables.computeIfAbsent(get(table, "table"), t -> new ArrayList<>());
    }

    /** The points (x, y pairs) the engine holds for a geometry. */
    public static List<double[]> points(long geometry) {
        // The live list is returned, so GeometryAddPoint grows it; for a handle with no points the
        // fresh empty list is not stored, and additions to it are lost.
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
        // 0 when the type was never set.
        return type == null ? 0 : type;
    }

    @Implementation
    protected static synchronized long GPKGWorkspaceOpen(String path, boolean readOnly, boolean create, boolean overwrite) {
        // The flags are ignored; each open gives a new handle, but all handles for one path share
        // a dataset map, so a reopened file still lists its earlier feature classes.
        workspaces.computeIfAbsent(path, p -> new LinkedHashMap<>());
        return create("path", path);
    }

    private static Map<String, Long> datasets(long workspace) {
        // Only handles from GPKGWorkspaceOpen carry a "path".
        return workspaces.get((String) get(workspace, "path"));
    }

    @Implementation
    protected static String[] WorkspaceGetDatasetNames(long handle) {
        return datasets(handle).keySet().toArray(new String[0]);
    }

    @Implementation
    protected static long WorkspaceOpenDataset(long handle, String name) {
        Long fc = datasets(handle).get(name);
        // 0 when the workspace has no dataset of that name.
        return fc == null ? 0 : fc;
    }

    @Implementation
    protected static long WorkspaceCreateFeatureClass(long handle, String name, long[] fields, int geometryType,
            long spatialReference, double xMin, double yMin, double xMax, double yMax, boolean hasZ, boolean hasM,
            boolean overwrite) {
        // The spatial reference, extent and Z/M flags are dropped. A second feature class of the
        // same name replaces the handle in the workspace but keeps the rows stored under the same
        // "path|name" key.
        long fc = create("fields", fields, "geometry", geometryType, "table", get(handle, "path") + "|" + name);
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

    /**
     * The name of the first field of the given type, or null when no field has it.
     */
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
        // The first field of type 9 is taken as the shape field.
        return fieldOf(handle, 9);
    }

    @Implementation
    protected static String TableGetOIDFieldName(long handle) {
        // The first field of type 8 is taken as the id field.
        return fieldOf(handle, 8);
    }

    @Implementation
    protected static int TableGetFieldCount(long handle) {
        return fields(handle).length;
    }

    @Implementation
    protected static long TableGetFieldByIdx(long handle, int index) {
        // index must be below TableGetFieldCount.
        return ((long[]) get(handle, "fields"))[index];
    }

    @Implementation
    protected static long TableGetFieldByName(long handle, String name) {
        // Names compare without case and the first match wins; 0 when nothing matches or name is
        // null.
        for (long field : fields(handle)) {
            if (name != null && name.equalsIgnoreCase(FieldGetName(field))) {
                return field;
            }
        }
        return 0;
    }

    private static String oidName(long table) {
        String name = TableGetOIDFieldName(table);
        // Without a type-8 field, ids go under "fid".
        return name == null ? "fid" : name;
    }

    /** The table's rows that meet the filter's where clause; rows added by a test get their id here. */
    private static List<Map<String, Object>> found(long table, long filter) {
        // With filter 0, where is null, the pattern finds nothing and every row meets. Each
        // "field" = :pN pair is ANDed, comparing String.valueOf of both sides, so 1L matches "1".
        // For example, "\"__GUID\" = :p0" with p0 = "g1" keeps only the rows whose __GUID is "g1".
        // Other clause forms match nothing and filter nothing.
        List<Map<String, Object>> found = new ArrayList<>();
        String where = filter == 0 ? null : get(filter, "where");
        Long set = filter == 0 ? null : get(filter, "parameters");
        Map<String, Object> parameters = set == null ? null : get(set, "properties");
        for (Map<String, Object> row : rows(table)) {
            // Rows a test added without an id get the next id on their first search and keep it
            // afterwards.
            row.computeIfAbsent(oidName(table), k -> ++lastOid);
            boolean meets = true;
            java.util.regex.Matcher condition = java.util.regex.Pattern.compile("\"([^\"]+)\" = :(p\\d+)")
                    .matcher(where == null ? "" : where);
            while (condition.find()) {
                meets &= String.valueOf(parameters.get(condition.group(2))).equals(String.valueOf(row.get(condition.group(1))));
            }
            if (meets) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * One counter for all tables, so no two rows anywhere share an id.
     */
    private static long lastOid;

    @Implementation
    protected static synchronized long TableInsert(long handle, String[] fieldNames, Object[] values) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < fieldNames.length; i++) {
            row.put(fieldNames[i], values[i]);
        }
        row.put(oidName(handle), ++lastOid);
        rows(handle).add(row);
        return lastOid;
    }

    @Implementation
    protected static synchronized void TableUpdate(long handle, long oid, String[] fieldNames, Object[] values) {
        for (Map<String, Object> row : rows(handle)) {
            // Ids are stored as Long, so the oid is boxed before comparing; an unknown oid changes
            // nothing.
            if (Long.valueOf(oid).equals(row.get(oidName(handle)))) {
                for (int i = 0; i < fieldNames.length; i++) {
                    row.put(fieldNames[i], values[i]);
                }
            }
        }
    }

    @Implementation
    protected static synchronized void TableDelete(long handle, long filter) {
        // Filter 0 empties the table. removeAll compares rows as maps, which is exact here because
        // every row found has its own id.
        rows(handle).removeAll(found(handle, filter));
    }

    @Implementation
    protected static long QueryFilterCreate() {
        // The field names in the order TableSearch returns them as columns.
        return create("fields", new ArrayList<String>());
    }

    @Implementation
    protected static void QueryFilterAddField(long handle, String fieldName) {
        List<String> fields = get(handle, "fields");
        // Only filters from QueryFilterCreate have a fields list.
        fields.add(fieldName);
    }

    @Implementation
    protected static void QueryFilterSetWhereClause(long handle, String clause) {
        put(handle, "where", clause);
    }

    @Implementation
    protected static void QueryFilterSetParameters(long handle, long parameters) {
        // Stores the property-set handle, which found() resolves to its map of pN values.
        put(handle, "parameters", parameters);
    }

    @Implementation
    protected static long PropertySetPropertyCreate() {
        return create("properties", new HashMap<String, Object>());
    }

    @Implementation
    protected static void PropertySetSetProperty(long handle, String name, Object value) {
        Map<String, Object> properties = get(handle, "properties");
        properties.put(name, value);
    }

    @Implementation
    protected static synchronized long TableSearch(long handle, long filter) {
        List<Object[]> found = new ArrayList<>();
        List<String> fields = filter == 0 ? new ArrayList<>() : get(filter, "fields");
        List<Map<String, Object>> rows = found(handle, filter);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(fields.get(i));
            }
            found.add(values);
        }
        // The lists are copies, but the maps are the table's own rows.
        return create("rows", found, "maps", new ArrayList<>(rows));
    }

    @Implementation
    protected static boolean CursorMoveNext(long handle) {
        List<Object[]> found = get(handle, "rows");
        put(handle, "row", found == null || found.isEmpty() ? null : found.remove(0));
        List<Map<String, Object>> maps = get(handle, "maps");
        put(handle, "map", maps == null || maps.isEmpty() ? null : maps.remove(0));
        return get(handle, "row") != null;
    }

    @Implementation
    protected static Object[] CursorGetRow(long handle) {
        return get(handle, "row");
    }

    @Implementation
    protected static Object CursorGetValue(long handle, String fieldName) {
        Map<String, Object> row = get(handle, "map");
        // Reads the full row, so fields the filter never named can also be read.
        return row == null ? null : row.get(fieldName);
    }

    @Implementation
    protected static synchronized long GeometryCreate(int type, boolean hasZ, boolean hasM) {
        // hasZ and hasM are ignored.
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
        // A geometry with points counts as a single part.
        return points(handle).isEmpty() ? 0 : 1;
    }

    @Implementation
    protected static int GeometryGetPartSize(long handle, int part) {
        // The part index is ignored, since there is only one part.
        return points(handle).size();
    }

    @Implementation
    protected static synchronized double[] GeometryGetPoints(long handle) {
        // Flattens the points, e.g. (37, 55) and (37.5, 55.25) give [37, 55, 37.5, 55.25].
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
        // A new list, so points added to one geometry do not appear in the other.
        return create("geometryType", GeometryGetType(handle), "points", new ArrayList<>(points(handle)));
    }

    /** A copy of the geometry as it is now, under a new handle. */
    @Implementation
    protected static byte[] GeometryToWkb(long handle) {
        // The eight big-endian bytes of the clone's handle, which tests read back with
        // ByteBuffer.getLong to reach TrackEngine.points.
        return ByteBuffer.allocate(8).putLong(GeometryClone(handle)).array();
    }

    @Implementation
    protected static long GeometryFromWkb(byte[] wkb) {
        // Clones again, so every read yields a geometry of its own.
        return GeometryClone(ByteBuffer.wrap(wkb).getLong());
    }
}
