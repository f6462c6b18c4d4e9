package com.zenvozo.carrymap.jobs.legend;

import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory engine of {@link EngineShadow}, with the full extent of map services and an
 * unprotected map package that opens to an empty map and describes itself with the given metadata.
 */
@Implements(Native.class)
public class PackageEngine extends EngineShadow {

    /** xMin, yMin, xMax, yMax of every map service; null for none. */
    static double[] extent;
    /** The metadata of every map package. */
    static final Map<String, Object> about = new HashMap<>();
    /**
     * The handle returned for every map package's metadata. PropertySetGetProperty answers only
     * for this handle.
     */
    private static final long META = 9;

    /**
     * This also resets the base engine's state. The inner-layer maps are left untouched, so tests
     * that use them clear them on their own.
     */
    @Resetter
    public static void resetPackages() {
        EngineShadow.reset();
        extent = null;
        about.clear();
    }

    @Implementation
    public static double[] MapServiceGetFullExtent(long handle) {
        // Every service handle gets the same extent. It is null until a test sets one.
        return extent;
    }

    @Implementation
    public static long MapCatalogOpen(String path) {
        // Any path opens, always to the same catalog handle.
        return 7;
    }

    @Implementation
    public static long MapCatalogLoadMap(long handle, int index, String language) {
        // Every index and language gives a new empty map from the base engine.
        return MapCreate();
    }

    @Implementation
    public static long MapCatalogLoadMetaInfo(long handle, int index, String language) {
        return META;
    }

    @Implementation
    public static Object PropertySetGetProperty(long handle, String name) {
        return handle == META ? about.get(name) : null;
    }

    /** The layers inside each map, by the map's handle; their names and whether they are shown. */
    static final Map<Long, List<Long>> inner = new HashMap<>();
    static final Map<Long, String> names = new HashMap<>();
    static final Map<Long, Boolean> shown = new HashMap<>();

    /** Puts shown layers of the given names into the map, bottom first, and gives their handles. */
    static List<Long> innerLayers(long map, String... layerNames) {
        List<Long> handles = new ArrayList<>();
        for (String name : layerNames) {
            // Handles count up from 5000 by the number of names stored so far. A second call
            // continues the numbering, until clearInner restarts it at 5000.
            long handle = 5000 + names.size();
            names.put(handle, name);
            shown.put(handle, true);
            handles.add(handle);
        }
        inner.put(map, handles);
        return handles;
    }

    static void clearInner() {
        inner.clear();
        names.clear();
        shown.clear();
    }

    @Implementation
    public static long MapGetLayers(long handle) {
        // The layers handle is the map handle itself, so the inner lookups below are keyed by map.
        return handle;
    }

    @Implementation
    public static int LayersGetLayerCount(long handle) {
        // A map with no registered inner layers has zero layers.
        return inner.getOrDefault(handle, new ArrayList<>()).size();
    }

    @Implementation
    public static long LayersGetLayer(long handle, int index) {
        // Only valid for a registered map and an index below its count. Anything else throws.
        return inner.get(handle).get(index);
    }

    @Implementation
    public static String LayerGetName(long handle) {
        return names.get(handle);
    }

    @Implementation
    public static boolean LayerGetVisible(long handle) {
        // An unknown layer reads as hidden.
        return shown.getOrDefault(handle, false);
    }

    @Implementation
    public static void LayerSetVisible(long handle, boolean visible) {
        shown.put(handle, visible);
    }
}
