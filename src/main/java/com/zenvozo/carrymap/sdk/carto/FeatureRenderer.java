package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 要素渲染器: draws the features of a feature layer, as shapes or as labels.
 */
public class FeatureRenderer {
    /**
     * The engine's type ids (ObjectGetTypeID) of the renderers of feature layers.
     */
    static final int TYPE_SHAPE = 20;
    static final int TYPE_LABEL = 21;

    protected final long handle;

    protected FeatureRenderer(long handle) {
        this.handle = handle;
    }

    /**
     * Wraps a renderer handle of the engine in the class of its kind; null for no handle.
     */
    public static FeatureRenderer fromHandle(long handle) {
        // 0 is the engine's handle for no object.
        if (handle == 0) {
            return null;
        }
        switch (Native.ObjectGetTypeID(handle)) {
            case TYPE_SHAPE:
                return new ShapeRenderer(handle);
            case TYPE_LABEL:
                return new LabelRenderer(handle);
            default:
                // Renderers of other kinds stay plain FeatureRenderer, so they can still be listed
                // and removed.
                return new FeatureRenderer(handle);
        }
    }

    public long getHandle() {
        return handle;
    }

    @Override
    public boolean equals(Object o) {
        // fromHandle makes a new wrapper each call, so two renderers are equal when they wrap the
        // same engine renderer.
        return o instanceof FeatureRenderer && ((FeatureRenderer) o).handle == handle;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(handle);
    }
}
