package com.zenvozo.carrymap.sdk.search;

import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * The search of a map package, opened from its catalog.
 */
public class SearchWorkspace extends Search {

    public SearchWorkspace(long handle, Searchable searchable, Map map, SpatialReference spatialReference) {
        // Adds no behaviour to Search; every argument goes to it unchanged.
        super(handle, searchable, map, spatialReference);
    }
}
