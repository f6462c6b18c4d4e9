package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.drawing.FontDef;

/**
 * 文本符号: text drawn in a font, size millimetres high, with a halo around the letters.
 */
public class TextSymbol extends Symbol {

    TextSymbol(long handle) {
        super(handle, Type.TEXT);
    }

    public TextSymbol() {
        this(Native.TextSymbolCreate());
    }

    /**
     * The font; changes to it take effect once it is set back.
     */
    public FontDef getFontDef() {
        long fontDef = Native.TextSymbolGetFontDef(handle);
        // Without an engine font a new FontDef is returned, and it is not attached to the symbol
        // until setFontDef.
        return fontDef == 0 ? new FontDef() : new FontDef(fontDef);
    }

    public void setFontDef(FontDef fontDef) {
        // A null font throws NullPointerException.
        Native.TextSymbolSetFontDef(handle, fontDef.getHandle());
    }

    public String getText() {
        return Native.TextSymbolGetText(handle);
    }

    public void setText(String text) {
        Native.TextSymbolSetText(handle, text);
    }

    public double getSize() {
        return Native.TextSymbolGetSize(handle);
    }

    public void setSize(double size) {
        Native.TextSymbolSetSize(handle, size);
    }

    public void setHaloSize(double size) {
        Native.TextSymbolSetHaloSize(handle, size);
    }
}
