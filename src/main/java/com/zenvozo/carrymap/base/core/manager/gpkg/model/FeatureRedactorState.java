package com.zenvozo.carrymap.base.core.manager.gpkg.model;

import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.io.Serializable;

/**
 * The feature whose geometry was being edited and the geometry drawn so far, kept while the map
 * screen is recreated.
 */
public class FeatureRedactorState implements Serializable {

    private static final long serialVersionUID = -6047316398406702322L;

    private final StoreRow row;
    private final Geometry geometry;

    /**
     * Both parts are serialised with the state, so StoreRow and Geometry must stay serialisable; a
     * null row means no feature was being edited.
     */
    public FeatureRedactorState(StoreRow row, Geometry geometry) {
        this.row = row;
        this.geometry = geometry;
    }

    /** Null when no feature was being edited. */
    public StoreRow getRow() {
        return row;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
