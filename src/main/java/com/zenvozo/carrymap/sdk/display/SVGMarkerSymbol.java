/*
 * An SVG marker whose picture is held by the engine; this class only passes image handles back and
 * forth.
 */
package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.drawing.SVGImage;

/**
 * An SVG picture drawn at a point.
 */
public class SVGMarkerSymbol extends MarkerSymbol {

    SVGMarkerSymbol(long handle) {
        super(handle, Type.SVG_MARKER);
    }

    public SVGMarkerSymbol() {
        this(Native.SvgMarkerSymbolCreate());
    }

    public SVGImage getSvgImage() {
        return SVGImage.fromHandle(Native.SvgMarkerSymbolGetImage(handle));
    }

    public void setSvgImage(SVGImage image) {
        // Null clears the picture by sending handle 0. An image without an engine handle gets one
        // made by getHandle here.
        Native.SvgMarkerSymbolSetImage(handle, image == null ? 0 : image.getHandle());
    }
}
