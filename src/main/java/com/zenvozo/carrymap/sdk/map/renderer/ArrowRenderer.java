package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

/**
 * Draws an arrow that follows the finger, from begin() to end().
 */
public class ArrowRenderer extends MapRenderer {

    private final MapController mapController;

    public ArrowRenderer(MapController mapController) {
        // The controller's surface must exist when the renderer is made. The controller is kept so
        // end() uses the map's spatial reference at that moment.
        super(Native.ArrowRendererCreate(mapController.getSurface().getHandle()));
        this.mapController = mapController;
    }

    public void setStyle(ArrowRendererStyle style) {
        // Widths are kept in millimetres and turned into pixels on each call.
        Native.ArrowRendererSetStyle(handle, style.getColor(), SDKUtils.mmToPx(style.getWidthInMM()),
                style.getOutlineColor(), SDKUtils.mmToPx(style.getOutlineWidthInMM()));
    }

    public void begin() {
        Native.ArrowRendererBegin(handle);
    }

    /**
     * @return the drawn arrow as a line in the map's spatial reference, or null if nothing was
     * drawn.
     */
    public Geometry end() {
        long geometry = Native.ArrowRendererEnd(handle);
        return geometry == 0 ? null : new Geometry(geometry, mapController.getMapState().getSpatialReference());
    }
}
