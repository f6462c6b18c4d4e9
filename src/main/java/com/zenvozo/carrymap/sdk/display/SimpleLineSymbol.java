/*
 * A dashed or solid line whose style is kept by the engine; colour, width and join type are set
 * through LineSymbolEx.
 */
package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 简单线符号: a solid or dashed line.
 */
public class SimpleLineSymbol extends LineSymbolEx {

    /**
     * Dash patterns; the ordinal is the engine's style code.
     */
    public enum Style {
        /**
         * Order matters: setStyle sends the ordinal, so moving a constant changes which engine
         * style it means.
         */
        SOLID,
        DASH,
        DOT,
        DASH_DOT,
        DASH_DOT_DOT,
        NULL
    }

    SimpleLineSymbol(long handle) {
        super(handle, Type.SIMPLE_LINE);
    }

    public SimpleLineSymbol(Style style, int color, double width, JoinType joinType) {
        this(Native.SimpleLineSymbolCreate());
        setStyle(style);
        setColor(color);
        setWidth(width);
        setJoinType(joinType);
    }

    public Style getStyle() {
        int code = Native.SimpleLineSymbolGetStyle(handle);
        Style[] styles = Style.values();
        // A code outside 0 to 5 from the engine yields null rather than an exception.
        return code >= 0 && code < styles.length ? styles[code] : null;
    }

    public void setStyle(Style style) {
        Native.SimpleLineSymbolSetStyle(handle, style.ordinal());
    }
}
