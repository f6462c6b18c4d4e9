/*
 * The engine keeps the layers, and this wrapper only forwards to it. Reading a layer wraps the
 * engine's handle afresh each time.
 */
package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 多层符号: symbols drawn one over another, the first added at the bottom.
 */
public class MultiLayerSymbol extends Symbol {

    protected MultiLayerSymbol(long handle) {
        super(handle, Type.MULTI_LAYER);
    }

    public MultiLayerSymbol() {
        this(Native.MultiLayerSymbolCreate());
    }

    public void addLayer(Symbol symbol) {
        Native.MultiLayerSymbolAddLayer(handle, symbol.getHandle());
    }

    public int getLayerCount() {
        return Native.MultiLayerSymbolGetLayerCount(handle);
    }

    /**
     * Symbol.fromHandle picks the subclass from the layer's engine type and returns null for
     * handle 0.
     */
    public Symbol getLayer(int index) {
        return Symbol.fromHandle(Native.MultiLayerSymbolGetLayer(handle, index));
    }
}
