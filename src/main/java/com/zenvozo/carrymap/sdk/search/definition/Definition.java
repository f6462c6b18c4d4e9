package com.zenvozo.carrymap.sdk.search.definition;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.search.SearchResult;
import com.zenvozo.carrymap.sdk.search.Searchable;

/**
 * One way to search a layer's features by text, such as by name or by address.
 */
public class Definition {
    private final long handle;
    private final Searchable searchable;
    private final Map map;
    private final SpatialReference spatialReference;

    public Definition(long handle, Searchable searchable, Map map, SpatialReference spatialReference) {
        this.handle = handle;
        this.searchable = searchable;
        this.map = map;
        this.spatialReference = spatialReference;
    }

    public String getName() {
        return Native.SearchDefinitionGetName(handle);
    }

    /**
     * The features matching the text, nearest to the area's centre first; null when the engine
     * gives no result.
     *
     * @param area where to look first; null for anywhere
     */
    public DetectResult search(String text, Envelope area) {
        // A null or empty area leaves the centre and radius at 0, and they go to the engine as
        // they are.
        double x = 0;
        double y = 0;
        double radius = 0;
        if (area != null && !area.isEmpty()) {
            GeoPoint center = area.getCenter();
            x = center.getX();
            y = center.getY();
            // Half the diagonal, so the circle around the centre reaches every corner of the area:
            // a width of 6 and a height of 8 give a diagonal of 10 and a radius of 5.
            radius = Math.hypot(area.getWidth(), area.getHeight()) / 2;
        }
        long result = Native.SearchDefinitionSearch(handle, text, 0, x, y, radius, 0);
        // A handle of 0 from the engine means no result.
        return result == 0 ? null : new SearchResult(result, searchable, map, spatialReference);
    }
}
