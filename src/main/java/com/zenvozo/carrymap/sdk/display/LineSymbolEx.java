package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 线符号: a line with a colour, a width in millimetres and the way its segments join and end.
 */
public class LineSymbolEx extends Symbol {

    /**
     * How segments meet; the ordinal is the engine's code.
     */
    public enum JoinType {
        /**
         * Do not reorder: the ordinal is what the engine stores.
         */
        MITER,
        ROUND,
        BEVEL
    }

    /**
     * How the line ends; the ordinal is the engine's code.
     */
    public enum CapType {
        /**
         * Do not reorder: the ordinal is what the engine stores.
         */
        BUTT,
        ROUND,
        SQUARE
    }

    protected LineSymbolEx(long handle, Type type) {
        super(handle, type);
    }

    public int getColor() {
        return Native.LineSymbolGetColor(handle);
    }

    public void setColor(int color) {
        Native.LineSymbolSetColor(handle, color);
    }

    public double getWidth() {
        return Native.LineSymbolGetWidth(handle);
    }

    public void setWidth(double width) {
        Native.LineSymbolSetWidth(handle, width);
    }

    public JoinType getJoinType() {
        int code = Native.LineSymbolExGetJoinType(handle);
        JoinType[] types = JoinType.values();
        // A code outside the enum, for example 7, reads as ROUND rather than throwing.
        return code >= 0 && code < types.length ? types[code] : JoinType.ROUND;
    }

    public void setJoinType(JoinType type) {
        // A null type throws NullPointerException.
        Native.LineSymbolExSetJoinType(handle, type.ordinal());
    }

    public CapType getCapType() {
        int code = Native.LineSymbolExGetCapType(handle);
        CapType[] types = CapType.values();
        // A code outside the enum reads as ROUND.
        return code >= 0 && code < types.length ? types[code] : CapType.ROUND;
    }

    public void setCapType(CapType type) {
        Native.LineSymbolExSetCapType(handle, type.ordinal());
    }
}
