/*
 * Wraps the engine's single-symbol assigner: one symbol and one legend caption, both kept in the
 * engine and read or written through the handle on each call.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;

/**
 * Gives every feature the same symbol.
 */
public class SimpleSymbolAssigner extends SymbolAssigner {

    SimpleSymbolAssigner(long handle) {
        super(handle, Type.SIMPLE);
    }

    public SimpleSymbolAssigner() {
        this(Native.SimpleSymbolAssignerCreate());
    }

    public Symbol getSymbol() {
        // FeatureLegend adds no entry when this returns null, so a layer whose assigner has no
        // symbol gets an empty legend.
        return Symbol.fromHandle(Native.SimpleSymbolAssignerGetSymbol(handle));
    }

    public void setSymbol(Symbol symbol) {
        // Null is sent as handle 0, clearing the symbol.
        Native.SimpleSymbolAssignerSetSymbol(handle, symbol == null ? 0 : symbol.getHandle());
    }

    /**
     * The caption of the symbol in the legend.
     */
    public String getLabel() {
        return Native.SimpleSymbolAssignerGetLabel(handle);
    }

    public void setLabel(String label) {
        Native.SimpleSymbolAssignerSetLabel(handle, label);
    }
}
