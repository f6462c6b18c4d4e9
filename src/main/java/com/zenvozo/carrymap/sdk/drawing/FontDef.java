package com.zenvozo.carrymap.sdk.drawing;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 字体 of text symbols: the colour of the letters and, as bgColor, of the halo behind them.
 */
public class FontDef {
    private final long handle;

    public FontDef() {
        this(Native.FontDefCreate());
    }

    /**
     * Keeps the given engine handle as it is; nothing in this class releases it.
     */
    public FontDef(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public int getColor() {
        return Native.FontDefGetColor(handle);
    }

    public void setColor(int color) {
        Native.FontDefSetColor(handle, color);
    }

    public void setBgColor(int color) {
        Native.FontDefSetBgColor(handle, color);
    }
}
