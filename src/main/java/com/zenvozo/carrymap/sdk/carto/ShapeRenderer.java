/*
 * Wraps the engine's shape renderer (type id 20 in FeatureRenderer.fromHandle) and reads or
 * replaces the symbol assigner that picks each feature's symbol.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;

/**
 * Draws each feature's shape in the symbol its assigner chooses.
 */
public class ShapeRenderer extends FeatureRenderer {

    ShapeRenderer(long handle) {
        super(handle);
    }

    public ShapeRenderer() {
        this(Native.ShapeRendererCreate());
    }

    public SymbolAssigner getSymbolAssigner() {
        return SymbolAssigner.fromHandle(Native.SymbologyRendererGetSymbolAssigner(handle));
    }

    public void setSymbolAssigner(SymbolAssigner symbolAssigner) {
        // Null is sent as handle 0, detaching the assigner.
        Native.SymbologyRendererSetSymbolAssigner(handle, symbolAssigner == null ? 0 : symbolAssigner.getHandle());
    }
}
