/*
 * Marker settings are not held in Java: each getter and setter forwards straight to the engine
 * through the handle. Changes therefore show on every wrapper of the same handle and are always
 * read back from the engine. Subclasses pick what is drawn, and this class holds the angle,
 * colour, size and offsets they share.
 */
package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 点符号: a symbol drawn at a point. Sizes and offsets are in millimetres, the angle in degrees.
 */
public class MarkerSymbol extends Symbol {

    /**
     * Subclasses pass the handle they created together with their own kind.
     */
    protected MarkerSymbol(long handle, Type type) {
        super(handle, type);
    }

    public double getAngle() {
        return Native.MarkerSymbolGetAngle(handle);
    }

    public void setAngle(double angle) {
        Native.MarkerSymbolSetAngle(handle, angle);
    }

    public int getColor() {
        return Native.MarkerSymbolGetColor(handle);
    }

    public void setColor(int color) {
        Native.MarkerSymbolSetColor(handle, color);
    }

    public double getSize() {
        return Native.MarkerSymbolGetSize(handle);
    }

    public void setSize(double size) {
        Native.MarkerSymbolSetSize(handle, size);
    }

    public double getXOffset() {
        return Native.MarkerSymbolGetXOffset(handle);
    }

    public void setXOffset(double offset) {
        Native.MarkerSymbolSetXOffset(handle, offset);
    }

    public double getYOffset() {
        return Native.MarkerSymbolGetYOffset(handle);
    }

    public void setYOffset(double offset) {
        Native.MarkerSymbolSetYOffset(handle, offset);
    }
}
