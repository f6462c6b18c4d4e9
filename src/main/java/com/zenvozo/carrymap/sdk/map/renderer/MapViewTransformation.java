package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;

/**
 * The transformation a renderer of a layer draws with: the map view's one, optionally shifted by
 * an offset in device units.
 */
public class MapViewTransformation {

    private final long handle;

    public MapViewTransformation(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public void beginOffset() {
        Native.MapViewTransformationBeginOffset(handle);
    }

    public void endOffset() {
        Native.MapViewTransformationEndOffset(handle);
    }

    public void setOffset(double x, double y) {
        Native.MapViewTransformationSetOffset(handle, x, y);
    }

    public double[] getOffset() {
        double[] offset = Native.MapViewTransformationGetOffset(handle);
        return offset != null ? offset : new double[]{0, 0};
    }
}
