package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 简单面符号: an area filled with a colour, or not filled (NULL), with an optional outline.
 */
public class SimpleFillSymbol extends Symbol {

    /**
     * Fill patterns; the ordinal is the engine's style code.
     */
    public enum Style {
        SOLID,
        NULL,
        HORIZONTAL,
        VERTICAL,
        FORWARD_DIAGONAL,
        BACKWARD_DIAGONAL,
        CROSS,
        DIAGONAL_CROSS
    }

    SimpleFillSymbol(long handle) {
        super(handle, Type.SIMPLE_FILL);
    }

    public SimpleFillSymbol(Style style, int color) {
        this(Native.SimpleFillSymbolCreate());
        setStyle(style);
        setColor(color);
    }

    /**
     * An engine code outside the enum reads as SOLID instead of failing.
     */
    public Style getStyle() {
        int code = Native.SimpleFillSymbolGetStyle(handle);
        Style[] styles = Style.values();
        return code >= 0 && code < styles.length ? styles[code] : Style.SOLID;
    }

    /**
     * The ordinal is sent, so reordering or inserting constants changes the codes the engine
     * receives.
     */
    public void setStyle(Style style) {
        Native.SimpleFillSymbolSetStyle(handle, style.ordinal());
    }

    public int getColor() {
        return Native.FillSymbolGetColor(handle);
    }

    public void setColor(int color) {
        Native.FillSymbolSetColor(handle, color);
    }

    /**
     * The line around the area, null for none.
     */
    public Symbol getOutlineSymbol() {
        return Symbol.fromHandle(Native.FillSymbolGetOutlineSymbol(handle));
    }

    public void setOutlineSymbol(Symbol symbol) {
        // Null removes the outline by passing handle 0.
        Native.FillSymbolSetOutlineSymbol(handle, symbol == null ? 0 : symbol.getHandle());
    }
}
