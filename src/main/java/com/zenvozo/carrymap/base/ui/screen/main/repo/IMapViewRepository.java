package com.zenvozo.carrymap.base.ui.screen.main.repo;

import com.zenvozo.carrymap.sdk.map.MapState;

/**
 * Reads the map view's state; callers must allow for null.
 */
public interface IMapViewRepository {
    /**
     * Null while the map has drawn nothing yet.
     */
    MapState getMapState();
}
