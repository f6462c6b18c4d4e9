package com.zenvozo.carrymap.sdk.map.renderer;

/**
 * The transformation a renderer of a layer draws with: the map view's one.
 */
public class MapViewTransformation {

    /**
     * This class never releases the handle.
     */
    private final long handle;

    public MapViewTransformation(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }
}
