/*
 * Layer renderer that keeps the last transformation set on the Java side and passes only its
 * handle to the engine; setting null sends handle 0.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;

/**
 * A renderer of a layer that draws through a {@link MapViewTransformation}.
 */
public class MapViewRenderer extends MapRenderer {

    /**
     * Kept so that getTransformation can return the object itself, since the engine gets only its
     * handle.
     */
    private MapViewTransformation transformation;

    public MapViewRenderer(long handle) {
        super(handle);
    }

    public MapViewTransformation getTransformation() {
        return transformation;
    }

    public void setTransformation(MapViewTransformation transformation) {
        this.transformation = transformation;
        Native.MapViewRendererSetMapViewTransformation(handle, transformation == null ? 0 : transformation.getHandle());
    }
}
