package com.zenvozo.carrymap.sdk.search;

import com.zenvozo.carrymap.sdk.detected.Detectable;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * A map layer whose features can be found by text.
 */
public interface Searchable extends Detectable {

    /**
     * The ways the layer can be searched, with points given in the spatial reference; null when
     * it can't be searched now.
     */
    Search getSearch(SpatialReference spatialReference);
}
