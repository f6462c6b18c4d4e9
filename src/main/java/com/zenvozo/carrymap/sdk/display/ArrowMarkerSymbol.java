package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * An arrow drawn at a point, pointing along its angle; length and width in millimetres.
 */
public class ArrowMarkerSymbol extends MarkerSymbol {

    ArrowMarkerSymbol(long handle) {
        super(handle, Type.ARROW_MARKER);
    }

    public ArrowMarkerSymbol(double length, double width, int color) {
        this(Native.ArrowMarkerSymbolCreate());
        // The arrow's length is kept as the marker's height.
        Native.MarkerSymbolSetHeight(handle, length);
        Native.MarkerSymbolSetWidth(handle, width);
        setColor(color);
    }
}
