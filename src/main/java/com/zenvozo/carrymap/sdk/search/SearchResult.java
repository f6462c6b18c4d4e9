/*
 * Walks the rows of an engine search result, one item at a time. Each item becomes a FeatureRow
 * carrying its feature layer, id, captions, distance and label point. The layer is found by uid in
 * the map's layer tree, groups included. The label point is built in the map's reference and
 * recast to the requested one. Item handles are destroyed once read, and the result's own handle
 * is released on dispose.
 */
package com.zenvozo.carrymap.sdk.search;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.Layer;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.util.List;

/**
 * The features a search definition found, best match first.
 */
public class SearchResult extends DetectResult {
    private final long handle;
    private final Searchable searchable;
    private final Map map;
    private final SpatialReference spatialReference;

    public SearchResult(long handle, Searchable searchable, Map map, SpatialReference spatialReference) {
        this.handle = handle;
        this.searchable = searchable;
        this.map = map;
        this.spatialReference = spatialReference;
    }

    @Override
    public Searchable getDetectable() {
        return searchable;
    }

    /**
     * Synchronized because the engine result is a single cursor, so callers on different threads
     * must not advance it at once.
     */
    @Override
    public synchronized DetectRow nextRow() {
        if (isDispose()) {
            return null;
        }
        // Returns null when the cursor gives 0 or the result has been disposed.
        long item;
        while ((item = Native.SearchResultMoveNext(handle)) != 0) {
            try {
                FeatureLayer layer = findLayer(map == null ? null : map.getLayers(),
                        Native.SearchResultItemLayerId(item));
                double[] p = Native.SearchResultItemLabelPoint(item);
                GeoPoint labelPoint = null;
                // A label point needs at least two coordinates and a map to give its reference;
                // otherwise the row has no label point.
                if (p != null && p.length >= 2 && map != null) {
                    // The engine gives points in the map's reference.
                    labelPoint = new GeoPoint(p[0], p[1], map.getSpatialReference());
                    if (spatialReference != null) {
                        labelPoint = labelPoint.castToProjection(spatialReference);
                    }
                }
                return new FeatureRow(searchable, layer, Native.SearchResultItemOid(item),
                        Native.SearchResultItemCaption(item), Native.SearchResultItemLayerCaption(item),
                        Native.SearchResultItemDistance(item), labelPoint);
            } finally {
                // Runs even when reading the item throws, so the item handle is freed before the
                // row is returned or the exception leaves.
                Native.SearchResultItemDestroy(item);
            }
        }
        return null;
    }

    /**
     * The feature layer of the uid, looked for in groups too.
     */
    private static FeatureLayer findLayer(List<Layer> layers, String uid) {
        if (layers == null || uid == null) {
            return null;
        }
        // Depth-first in list order, so the first matching feature layer wins, including one
        // inside a nested group before later siblings.
        for (Layer layer : layers) {
            if (layer instanceof FeatureLayer && uid.equals(layer.getUid())) {
                return (FeatureLayer) layer;
            }
            if (layer instanceof Layer.Group) {
                FeatureLayer found = findLayer(((Layer.Group) layer).getLayers(), uid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDispose() {
        // Frees the engine result.
        Native.ObjectRelease(handle);
    }
}
