/*
 * An in-memory model of the native engine for Robolectric: every engine object is a property map
 * keyed by a long handle, and the Implementation methods read and write those maps. Tests build
 * fixtures with featureClass, rows, categories and shape, then open screens whose native calls
 * land here. Changes are recorded as strings in calls, camera moves and location updates in
 * camera, and added points in addedPoints. rows and categories follow the layer's featureClass
 * link, so they need a layer made by featureClass first. reset clears calls, objects, the handle
 * counter, keepEdits and mapReference; camera, addedPoints, rotation and mapListener are left as
 * they are, so tests clear those themselves.
 */
package com.zenvozo.carrymap.jobs.editing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test shadow of the native engine: holds the few objects a GeoPackage layer's screens read
 * (a feature class with fields, its feature layer and renderers, label text symbols) and records
 * the calls that change them. Every other native method keeps the stand-in's 0/false/null.
 */
@Implements(Native.class)
public class EngineShadow {

    /**
     * Synchronized because background loads run on threads other than the test's thread. Each
     * entry is a method name followed by its arguments, in call order.
     */
    public static final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps each handle to its property map. The "type" key holds the code passed to create, which
     * ObjectGetTypeID returns.
     */
    private static final Map<Long, Map<String, Object>> objects = new HashMap<>();
    /**
     * Handles start at 100, so a real handle is never 0; lookups use 0 to mean "none".
     */
    private static long next = 100;

    /**
     * Robolectric calls this between tests. Resetting next makes handles repeat from 100 in every
     * test.
     */
    @Resetter
    public static void reset() {
        keepEdits = false;
        calls.clear();
        objects.clear();
        next = 100;
        mapReference = 0;
    }

    /**
     * After reset, the first call returns 100 and the second returns 101; each new map starts with
     * only its "type".
     */
    static long create(int type) {
        long handle = next++;
        Map<String, Object> props = new HashMap<>();
        props.put("type", type);
        objects.put(handle, props);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle, String key, T otherwise) {
        // Returns otherwise when the handle is unknown, the key is absent, or the value is null.
        // The cast is unchecked, so the stored type must match the caller's default: get(h,
        // "size", 0.0) needs a Double, and a stored Integer would fail with ClassCastException in
        // the caller.
        Map<String, Object> props = objects.get(handle);
        Object value = props == null ? null : props.get(key);
        return value == null ? otherwise : (T) value;
    }

    static void put(long handle, String key, Object value) {
        // Creates a map for a handle that was never made by create; such an object has no "type",
        // so ObjectGetTypeID returns 0 for it.
        objects.computeIfAbsent(handle, h -> new HashMap<>()).put(key, value);
    }

    /** A point feature class named name with the given fields (name, Field.Type code pairs). */
    public static long featureClass(String name, Object... fields) {
        // After reset, featureClass("points", "FID", 8, "NAME", 6) makes the feature class 100,
        // the fields 101 and 102, and the layer 103, and returns 103 (the layer, not the feature
        // class). The "geometry" key is what lets WorkspaceOpenDataset find the feature class by
        // name. An odd number of field arguments fails on fields[i + 1].
        long fc = create(0);
        put(fc, "name", name);
        put(fc, "geometry", 1);
        List<Long> handles = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) {
            long field = create(0);
            put(field, "name", fields[i]);
            put(field, "fieldType", fields[i + 1]);
            handles.add(field);
        }
        put(fc, "fields", handles);
        long layer = create(0);
        put(layer, "layerType", 1);
        put(layer, "featureClass", fc);
        put(layer, "renderers", new ArrayList<Long>());
        put(fc, "layer", layer);
        return layer;
    }

    /** Idles the main looper until the condition holds (background loads run on their own threads). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Makes up to 500 rounds of idle plus a 10 ms sleep, about five seconds in total. It
        // returns without failing if the condition never holds, so the caller's assertion must
        // catch that case.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs any tasks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implementation
    public static long GPKGWorkspaceOpen(String path, boolean readOnly, boolean create, boolean overwrite) {
        calls.add("GPKGWorkspaceOpen " + path);
        // Each open returns a new empty handle; only the path is recorded.
        return create(0);
    }

    @Implementation
    public static long WorkspaceOpenDataset(long handle, String name) {
        // Only objects made by featureClass carry "geometry", so fields that share a "name" are
        // skipped. The workspace handle is ignored, and the match order follows HashMap iteration.
        for (Map.Entry<Long, Map<String, Object>> e : objects.entrySet()) {
            if (name.equals(e.getValue().get("name")) && e.getValue().containsKey("geometry")) {
                return e.getKey();
            }
        }
        return 0;
    }

    @Implementation
    public static boolean WorkspaceDropDataset(long handle, String name) {
        // Records the name and returns true without removing any object.
        calls.add("WorkspaceDropDataset " + name);
        return true;
    }

    @Implementation
    public static int FeatureClassGetGeometryType(long handle) {
        // 1 for feature classes made by featureClass, 0 for anything else.
        return get(handle, "geometry", 0);
    }

    @Implementation
    public static long LayerSerializerLoadFeatureLayer(long featureClass) {
        // Returns the same layer handle on every call, so changes to its renderers persist between
        // loads.
        return get(featureClass, "layer", 0L);
    }

    @Implementation
    public static boolean LayerSerializerSaveFeatureLayer(long layer) {
        calls.add("LayerSerializerSaveFeatureLayer " + layer);
        return true;
    }

    @Implementation
    public static int LayerGetType(long handle) {
        return get(handle, "layerType", 0);
    }

    @Implementation
    public static long MapCreate() {
        return create(0);
    }

    @Implementation
    public static long DynamicMapServiceCreate(long map) {
        return create(0);
    }

    @Implementation
    public static long FeatureLayerGetFeatureClass(long handle) {
        return get(handle, "featureClass", 0L);
    }

    @Implementation
    public static int TableGetFieldCount(long handle) {
        // 0 for an object that has no "fields".
        return get(handle, "fields", new ArrayList<Long>()).size();
    }

    @Implementation
    public static long TableGetFieldByIdx(long handle, int index) {
        // An index outside the field list throws IndexOutOfBoundsException.
        return get(handle, "fields", new ArrayList<Long>()).get(index);
    }

    @Implementation
    public static String FieldGetName(long handle) {
        return get(handle, "name", null);
    }

    @Implementation
    public static int FieldGetType(long handle) {
        return get(handle, "fieldType", 0);
    }

    /** A field's default value expression, set under "default"; the engine evaluates it to its own text. */
    @Implementation
    public static String FieldGetDefaultValueExpression(long handle) {
        // null unless a test has put "default" on the field.
        return get(handle, "default", null);
    }

    @Implementation
    public static Object SqlExpressionsEvaluateScalar(String expression, String[] names, Object[] values) {
        // The names and values are ignored.
        return expression;
    }

    private static List<Long> renderers(long layer) {
        // Returns the stored list itself, so callers that add or remove change the layer. For a
        // handle without "renderers", a new list is returned and changes to it are lost.
        return get(layer, "renderers", new ArrayList<Long>());
    }

    @Implementation
    public static int FeatureLayerGetRendererCount(long handle) {
        return renderers(handle).size();
    }

    @Implementation
    public static long FeatureLayerGetRenderer(long handle, int index) {
        return renderers(handle).get(index);
    }

    /** The x, y of each point the code adds to a geometry, in order; tests clear it themselves. */
    public static final List<double[]> addedPoints = java.util.Collections.synchronizedList(new ArrayList<>());

    @Implementation
    public static void GeometryAddPoint(long handle, double x, double y) {
        // The handle is ignored, so points from every geometry go into one list.
        addedPoints.add(new double[]{x, y});
    }

    @Implementation
    public static void FeatureLayerAddRenderer(long handle, long renderer) {
        calls.add("FeatureLayerAddRenderer " + renderer);
        renderers(handle).add(renderer);
    }

    @Implementation
    public static void FeatureLayerRemoveRenderer(long handle, long renderer) {
        calls.add("FeatureLayerRemoveRenderer " + renderer);
        // The long argument boxes to Long, so List.remove(Object) applies and removes the renderer
        // by value, not by index.
        renderers(handle).remove(renderer);
    }

    @Implementation
    public static int ObjectGetTypeID(long handle) {
        // The codes come from create: 21 for label renderers, 20 for categories' renderers, 8 for
        // text symbols, 1 for simple markers, and 0 for everything else.
        return get(handle, "type", 0);
    }

    @Implementation
    public static long LabelRendererCreate() {
        return create(21);
    }

    @Implementation
    public static String LabelRendererGetExpression(long handle) {
        return get(handle, "expression", null);
    }

    @Implementation
    public static void LabelRendererSetExpression(long handle, String expression, boolean simple) {
        // Records the expression; the simple flag is not stored.
        calls.add("LabelRendererSetExpression " + expression);
        put(handle, "expression", expression);
    }

    @Implementation
    public static long SymbologyRendererGetSymbolAssigner(long handle) {
        return get(handle, "assigner", 0L);
    }

    @Implementation
    public static void SymbologyRendererSetSymbolAssigner(long handle, long assigner) {
        put(handle, "assigner", assigner);
    }

    @Implementation
    public static long SimpleSymbolAssignerCreate() {
        long handle = create(0);
        // Assigner type 1 marks a simple assigner; unique-value assigners use 2.
        put(handle, "assignerType", 1);
        return handle;
    }

    @Implementation
    public static int SymbolAssignerGetType(long handle) {
        return get(handle, "assignerType", 0);
    }

    @Implementation
    public static long SimpleSymbolAssignerGetSymbol(long handle) {
        return get(handle, "symbol", 0L);
    }

    @Implementation
    public static void SimpleSymbolAssignerSetSymbol(long handle, long symbol) {
        put(handle, "symbol", symbol);
    }

    @Implementation
    public static long TextSymbolCreate() {
        return create(8);
    }

    @Implementation
    public static double TextSymbolGetSize(long handle) {
        return get(handle, "size", 0.0);
    }

    @Implementation
    public static void TextSymbolSetSize(long handle, double value) {
        calls.add("TextSymbolSetSize " + value);
        put(handle, "size", value);
    }

    @Implementation
    public static long TextSymbolGetFontDef(long handle) {
        return get(handle, "fontDef", 0L);
    }

    @Implementation
    public static void TextSymbolSetFontDef(long handle, long fontDef) {
        put(handle, "fontDef", fontDef);
    }

    @Implementation
    public static long FontDefCreate() {
        return create(0);
    }

    @Implementation
    public static int FontDefGetColor(long handle) {
        return get(handle, "color", 0);
    }

    @Implementation
    public static void FontDefSetColor(long handle, int color) {
        // The color is recorded in hex, so 0xFFFF0000 appears as "ffff0000".
        calls.add("FontDefSetColor " + Integer.toHexString(color));
        put(handle, "color", color);
    }

    /** Rows of the layer's feature class, one value per field in field order. */
    public static void rows(long layer, Object[]... rows) {
        // Stores a mutable copy on the layer's feature class. A handle not made by featureClass
        // stores the rows under handle 0.
        put(get(layer, "featureClass", 0L), "rows", new ArrayList<>(java.util.Arrays.asList(rows)));
    }

    /**
     * Gives the layer a shape renderer whose unique-value assigner reads the field, with a simple
     * marker entry (of size 2) per name and value pair.
     */
    public static long categories(long layer, String field, Object... entries) {
        // Each name and value pair adds one entry; the entry index is i / 2, so the pairs at i = 0
        // and i = 2 fill entries 0 and 1. Each entry gets its own marker of size 2.0.
        long renderer = create(20);
        long assigner = create(0);
        put(assigner, "assignerType", 2);
        put(assigner, "field", field);
        put(assigner, "entries", new ArrayList<Object[]>());
        put(renderer, "assigner", assigner);
        for (int i = 0; i < entries.length; i += 2) {
            long symbol = SimpleMarkerSymbolCreate();
            put(symbol, "size", 2.0);
            UniqueValueSymbolAssignerAddEntry(assigner, (String) entries[i], symbol);
            UniqueValueSymbolAssignerAddEntryValue(assigner, i / 2, 0, entries[i + 1]);
        }
        renderers(layer).add(renderer);
        // Clears every earlier record, including the AddEntry calls made here, so a test sees only
        // the calls its code makes afterwards.
        calls.clear();
        return assigner;
    }

    @Implementation
    public static long UniqueValueSymbolAssignerCreate() {
        // Same as the assigner in categories, but without a field name.
        long assigner = create(0);
        put(assigner, "assignerType", 2);
        put(assigner, "entries", new ArrayList<Object[]>());
        return assigner;
    }

    private static List<Object[]> entries(long assigner) {
        // Entry layout: {name, symbol as Long, list of values}.
        return get(assigner, "entries", new ArrayList<Object[]>());
    }

    @Implementation
    public static long TableGetFieldByName(long handle, String name) {
        // Matches field names case-insensitively and ignores a null name; returns 0 when no field
        // matches.
        for (long field : get(handle, "fields", new ArrayList<Long>())) {
            if (name != null && name.equalsIgnoreCase(FieldGetName(field))) {
                return field;
            }
        }
        return 0;
    }

    @Implementation
    public static String TableGetOIDFieldName(long handle) {
        for (long field : get(handle, "fields", new ArrayList<Long>())) {
            // The first field of type code 8 is the object-id field; with featureClass("points",
            // "FID", 8, …) this returns "FID".
            if (FieldGetType(field) == 8) {
                return FieldGetName(field);
            }
        }
        return null;
    }

    @Implementation
    public static long QueryFilterCreate() {
        return create(0);
    }

    @Implementation
    public static void QueryFilterSetWhereClause(long handle, String clause) {
        put(handle, "where", clause);
    }

    @Implementation
    public static long TableSearch(long handle, long filter) {
        // The filter is ignored. The cursor gets its own list of every row, so consuming the
        // cursor leaves the table's rows intact, although the row arrays are shared.
        long cursor = create(0);
        put(cursor, "rows", new ArrayList<>(get(handle, "rows", new ArrayList<Object[]>())));
        return cursor;
    }

    @Implementation
    public static boolean CursorMoveNext(long handle) {
        List<Object[]> rows = get(handle, "rows", new ArrayList<Object[]>());
        // Takes the head of the cursor's list, or stores null once the list is empty, which makes
        // the return value false.
        put(handle, "row", rows.isEmpty() ? null : rows.remove(0));
        return get(handle, "row", null) != null;
    }

    @Implementation
    public static Object[] CursorGetRow(long handle) {
        return get(handle, "row", null);
    }

    @Implementation
    public static void TableDelete(long handle, long filter) {
        // Records the where clause of the filter; no rows are removed.
        calls.add("TableDelete " + get(filter, "where", null));
    }

    @Implementation
    public static long SimpleMarkerSymbolCreate() {
        return create(1);
    }

    @Implementation
    public static void PictureMarkerSymbolSetBitmap(long handle, Object bitmap) {
        // Records the bitmap's size, for example "32x32", or "null"; the argument must be a Bitmap
        // or null.
        android.graphics.Bitmap b = (android.graphics.Bitmap) bitmap;
        calls.add("PictureMarkerSymbolSetBitmap " + (b == null ? "null" : b.getWidth() + "x" + b.getHeight()));
    }

    @Implementation
    public static double MarkerSymbolGetSize(long handle) {
        return get(handle, "size", 0.0);
    }

    @Implementation
    public static void MarkerSymbolSetSize(long handle, double value) {
        calls.add("MarkerSymbolSetSize " + value);
        put(handle, "size", value);
    }

    @Implementation
    public static String UniqueValueSymbolAssignerGetFieldName(long handle, int index) {
        // The index is ignored, and the field count is always 1.
        return get(handle, "field", null);
    }

    @Implementation
    public static int UniqueValueSymbolAssignerGetFieldNamesCount(long handle) {
        return 1;
    }

    @Implementation
    public static String UniqueValueSymbolAssignerGetDefaultLabel(long handle) {
        return get(handle, "defaultLabel", null);
    }

    @Implementation
    public static void UniqueValueSymbolAssignerSetDefaultLabel(long handle, String label) {
        put(handle, "defaultLabel", label);
    }

    @Implementation
    public static long UniqueValueSymbolAssignerGetDefaultSymbol(long handle) {
        return get(handle, "defaultSymbol", 0L);
    }

    @Implementation
    public static void UniqueValueSymbolAssignerSetDefaultSymbol(long handle, long symbol) {
        put(handle, "defaultSymbol", symbol);
    }

    @Implementation
    public static int UniqueValueSymbolAssignerGetValueEntryCount(long handle) {
        return entries(handle).size();
    }

    @Implementation
    public static void UniqueValueSymbolAssignerAddEntry(long handle, String name, long symbol) {
        calls.add("UniqueValueSymbolAssignerAddEntry " + name);
        // A new entry starts with an empty value list, which AddEntryValue fills.
        entries(handle).add(new Object[]{name, symbol, new ArrayList<Object>()});
    }

    @Implementation
    public static void UniqueValueSymbolAssignerRemoveEntry(long handle, int entry) {
        calls.add("UniqueValueSymbolAssignerRemoveEntry " + entry);
        // The int argument picks List.remove(int), so this removes by position.
        entries(handle).remove(entry);
    }

    @Implementation
    public static String UniqueValueSymbolAssignerGetEntryName(long handle, int entry) {
        return (String) entries(handle).get(entry)[0];
    }

    @Implementation
    public static void UniqueValueSymbolAssignerSetItemLabel(long handle, int entry, String label) {
        calls.add("UniqueValueSymbolAssignerSetItemLabel " + entry + " " + label);
        entries(handle).get(entry)[0] = label;
    }

    @Implementation
    public static long UniqueValueSymbolAssignerGetValueEntrySymbol(long handle, int entry) {
        // The symbol is stored boxed as a Long, and SetItemSymbol stores it boxed the same way.
        return (Long) entries(handle).get(entry)[1];
    }

    @Implementation
    public static void UniqueValueSymbolAssignerSetItemSymbol(long handle, int entry, long symbol) {
        calls.add("UniqueValueSymbolAssignerSetItemSymbol " + entry + " " + symbol);
        entries(handle).get(entry)[1] = symbol;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> values(long handle, int entry) {
        return (List<Object>) entries(handle).get(entry)[2];
    }

    @Implementation
    public static Object UniqueValueSymbolAssignerGetEntryValue(long handle, int entry) {
        List<Object> values = values(handle, entry);
        // Returns the first value, or null when the entry has none.
        return values.isEmpty() ? null : values.get(0);
    }

    @Implementation
    public static void UniqueValueSymbolAssignerAddEntryValue(long handle, int entry, int field, Object value) {
        // The field index is ignored; values are kept in the order they were added.
        values(handle, entry).add(value);
    }

    @Implementation
    public static void UniqueValueSymbolAssignerClearEntryValues(long handle, int entry) {
        values(handle, entry).clear();
    }

    /** The attachment table of a feature class: id, feature id, type, name, size and bytes. */
    private static long attachmentTable(long featureClass) {
        // Made once per feature class and cached under "attachments". featureClass returns a
        // layer, so the next step replaces the handle with that layer's feature class.
        // ATTACHMENTID has type 8, so TableGetOIDFieldName returns it for this table.
        Long table = get(featureClass, "attachments", null);
        if (table == null) {
            table = featureClass("attachments", "ATTACHMENTID", 8, "REL_OBJECTID", 3, "CONTENT_TYPE", 6,
                    "ATT_NAME", 6, "DATA_SIZE", 3, "DATA", 10);
            table = get(table, "featureClass", 0L);
            put(table, "rows", new ArrayList<Object[]>());
            put(featureClass, "attachments", table);
        }
        return table;
    }

    private static long rowsCursor(long attachments, java.util.function.Predicate<Object[]> which) {
        // The attachments argument is an Attachments handle, and its "table" is the attachment
        // feature class. Matching rows are cloned, so editing a returned array does not change the
        // stored row, though the byte arrays are shared.
        long cursor = create(0);
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : get(get(attachments, "table", 0L), "rows", new ArrayList<Object[]>())) {
            if (which.test(row)) {
                rows.add(row.clone());
            }
        }
        put(cursor, "rows", rows);
        return cursor;
    }

    @Implementation
    public static long AttachmentsCreate(long table, long attachmentTable) {
        // The attachmentTable argument is ignored; the table always comes from the given feature
        // class.
        long handle = create(0);
        put(handle, "table", attachmentTable(table));
        return handle;
    }

    @Implementation
    public static long AttachmentsGetAttachmentTable(long handle) {
        return get(handle, "table", 0L);
    }

    @Implementation
    public static long AttachmentsAdd(long handle, long oid, String name, String contentType, long size,
            Object stream, Object[] properties) throws java.io.IOException {
        List<Object[]> rows = get(get(handle, "table", 0L), "rows", new ArrayList<Object[]>());
        // Ids follow the row count: the first attachment gets 1 and the second 2. The stream must
        // be an InputStream, and it is read to the end. The row layout follows the table's field
        // order.
        long id = rows.size() + 1;
        rows.add(new Object[]{id, oid, contentType, name, size, ((java.io.InputStream) stream).readAllBytes()});
        calls.add("AttachmentsAdd " + oid + " " + name + " " + contentType);
        return id;
    }

    @Implementation
    public static long AttachmentsGetAttachments(long handle, long oid, boolean loadData) {
        // The oid boxes to Long, which matches the Long stored in row[1].
        return rowsCursor(handle, row -> row[1].equals(oid));
    }

    @Implementation
    public static long AttachmentsGetAttachment(long handle, long attachmentId, boolean loadData) {
        return rowsCursor(handle, row -> row[0].equals(attachmentId));
    }

    @Implementation
    public static void AttachmentsRemove(long handle, long oid, long attachmentId) {
        // Records the call, then drops every row whose id matches; the oid does not take part in
        // the match.
        calls.add("AttachmentsRemove " + oid + " " + attachmentId);
        get(get(handle, "table", 0L), "rows", new ArrayList<Object[]>()).removeIf(row -> row[0].equals(attachmentId));
    }

    /** The map under a screen point: one degree per hundred pixels east and north of 37, 55. */
    @Implementation
    public static double[] DisplayTransformationDeviceToMapPoints(long handle, double[] points) {
        // Only the first point is converted. For example, screen point (100, 200) maps to (38,
        // 53).
        return new double[]{37 + points[0] / 100, 55 - points[1] / 100};
    }

    /** The map's spatial reference handle; 0 (unknown) unless a test sets it. */
    public static long mapReference;

    @Implementation
    public static long DisplayTransformationGetSpatialReference(long handle) {
        return mapReference;
    }

    /** What the engine finds at a point: the first row of each feature layer that has rows. */
    @Implementation
    public static long MapIdentify(long map, double x, double y, long transformation) {
        // The coordinates and the map are ignored. Every layer whose feature class has rows is
        // reported, in HashMap iteration order.
        List<Long> found = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : objects.entrySet()) {
            if (e.getValue().containsKey("layerType") && !firstRows(e.getKey()).isEmpty()) {
                found.add(e.getKey());
            }
        }
        long result = create(0);
        put(result, "found", found);
        return result;
    }

    private static List<Object[]> firstRows(long layer) {
        // Returns every row of the layer's feature class; the callers below read only its first
        // row.
        return get(get(layer, "featureClass", 0L), "rows", new ArrayList<Object[]>());
    }

    private static long found(long result, int index) {
        return get(result, "found", new ArrayList<Long>()).get(index);
    }

    @Implementation
    public static int IdentifyResultGetCount(long handle) {
        return get(handle, "found", new ArrayList<Long>()).size();
    }

    @Implementation
    public static long IdentifyResultGetFeatureLayer(long handle, int index) {
        return found(handle, index);
    }

    @Implementation
    public static long IdentifyResultGetOID(long handle, int index) {
        // The OID is the first column of the first row and the caption is the second, so a row
        // {1L, "A"} gives OID 1 and caption "A".
        return ((Number) firstRows(found(handle, index)).get(0)[0]).longValue();
    }

    @Implementation
    public static String IdentifyResultGetCaption(long handle, int index) {
        return String.valueOf(firstRows(found(handle, index)).get(0)[1]);
    }

    /** Camera moves and location marker positions handed to the engine, in order. */
    public static final List<String> camera = java.util.Collections.synchronizedList(new ArrayList<>());
    /** The map's rotation and azimuth, degrees, as the engine reports them. */
    public static double rotation;
    /** The listener the map view gave the engine; the engine calls its onExtentChanged(). */
    public static Object mapListener;

    @Implementation
    public static long MapViewAddListener(long handle, Object listener) {
        // Keeps only the most recent listener.
        mapListener = listener;
        return 0;
    }

    @Implementation
    public static void MapViewMoveTo(long handle, double x, double y, double scale, double angle,
            boolean animated, int duration) {
        // Doubles are printed by Java string conversion, so the BookmarksJobsTest assertion
        // matches "MoveTo 10.0 20.0 ".
        camera.add("MoveTo " + x + " " + y + " " + scale + " " + angle);
    }

    @Implementation
    public static void MapViewMoveToAngle(long handle, double angle, int duration) {
        camera.add("MoveToAngle " + angle);
    }

    @Implementation
    public static long LocationRendererCreate(long surface) {
        return create(0);
    }

    @Implementation
    public static void LocationRendererSetLocation(long handle, double x, double y, double accuracy, double bearing) {
        // The handle is included so that entries from different location renderers can be told
        // apart.
        camera.add("Location " + handle + " " + x + " " + y);
    }

    @Implementation
    public static double DisplayTransformationGetRotation(long handle) {
        // Rotation and azimuth both return the same field.
        return rotation;
    }

    @Implementation
    public static double DisplayTransformationGetAzimuth(long handle) {
        return rotation;
    }

    /** Rows the code wrote, as "TableInsert NAME=value,..." and "TableUpdate oid NAME=value,...". */
    private static String written(String[] names, Object[] values) {
        // Strings are written as they are, byte arrays are decoded with the default charset, null
        // becomes "null", and any other value becomes its class name. For example, {NAME, SHAPE}
        // with {"a", 5L} gives "NAME=a,SHAPE=Long".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            text.append(i == 0 ? "" : ",").append(names[i]).append('=').append(values[i] instanceof String ? values[i] : values[i] instanceof byte[] ? new String((byte[]) values[i]) : values[i] == null ? "null" : values[i].getClass().getSimpleName());
        }
        return text.toString();
    }

    @Implementation
    public static long TableInsert(long handle, String[] names, Object[] values) {
        calls.add("TableInsert " + written(names, values));
        // The id depends on how many calls have been recorded: the first insert after reset
        // returns 1001.
        return 1000 + calls.size();
    }

    @Implementation
    public static void TableUpdate(long handle, long oid, String[] names, Object[] values) {
        calls.add("TableUpdate " + oid + " " + written(names, values));
    }

    /**
     * When a test sets it, the geometry editor of the map holds a geometry of its own from the start
     * of an edit to its end (the engine's copy of what is drawn); else it holds none.
     */
    public static boolean keepEdits;

    @Implementation
    public static void GeometryEditRendererBeginEditGeometry(long handle, long geometry, int part, int point) {
        // With keepEdits false nothing happens here, and both geometry getters return 0.
        if (keepEdits) {
            calls.add("GeometryEditRendererBeginEditGeometry");
            put(handle, "edited", create(0));
        }
    }

    @Implementation
    public static long GeometryEditRendererGetCurrentGeometry(long handle) {
        return get(handle, "edited", 0L);
    }

    @Implementation
    public static long GeometryEditRendererGetRawGeometry(long handle) {
        return get(handle, "edited", 0L);
    }

    @Implementation
    public static void GeometryEditRendererStopEdit(long handle) {
        if (keepEdits) {
            calls.add("GeometryEditRendererStopEdit");
            // Stores 0L instead of removing the key, which has the same effect on get.
            put(handle, "edited", 0L);
        }
    }

    /**
     * A row's shape for a GEOMETRY column: a geometry of the Geometry.Type index whose geodesic
     * length (m) and area (m²) the engine reports.
     */
    public static long shape(int type, double metres, double squareMetres) {
        // Length and area are stored, and the geodesic methods below read them back.
        long geometry = create(0);
        put(geometry, "geometryType", type);
        put(geometry, "length", metres);
        put(geometry, "area", squareMetres);
        return geometry;
    }

    @Implementation
    public static int GeometryGetType(long handle) {
        return get(handle, "geometryType", 0);
    }

    /** A shape is its own copy; other geometries keep the stand-in's 0. */
    @Implementation
    public static long GeometryClone(long handle) {
        // A shape's clone is the same handle, so the copy and the source share their properties.
        return get(handle, "geometryType", null) == null ? 0 : handle;
    }

    /** Metres, kilometres, feet and miles (LinearUnits codes 1 to 4). */
    @Implementation
    public static double TopologicalOperatorGeodesicLength(long geometry, long reference, int units) {
        // Slot 0 is filler, and units outside 1 to 4 divide by 1, leaving metres. For example,
        // 1609.344 m with units 4 gives 1.0.
        double[] metres = {1, 1, 1000, 0.3048, 1609.344};
        return get(geometry, "length", 0.0) / (units > 0 && units < metres.length ? metres[units] : 1);
    }

    /** Square metres, square kilometres, square feet, square miles, hectares, acres (AreaUnits 1 to 6). */
    @Implementation
    public static double TopologicalOperatorGeodesicArea(long geometry, long reference, int units) {
        // Units outside 1 to 6 divide by 1. For example, an area of 20000 m² with units 5 gives
        // 2.0.
        double[] squareMetres = {1, 1, 1e6, 0.09290304, 2589988.110336, 1e4, 4046.8564224};
        return get(geometry, "area", 0.0) / (units > 0 && units < squareMetres.length ? squareMetres[units] : 1);
    }
}
