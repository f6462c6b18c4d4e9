package com.zenvozo.carrymap.sdk.map.layer;

/**
 * A layer of the map: a map layer of the view or a layer inside the map a group layer draws.
 */
public interface ILayer {

    /**
     * The layer's name. This interface does not require names to be unique.
     */
    String getName();
}
