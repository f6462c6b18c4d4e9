package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;

/**
 * Draws a line that follows the finger, from begin() to end().
 */
public class FreehandRenderer extends MapRenderer {

    private final MapController mapController;

    public FreehandRenderer(MapController mapController) {
        super(Native.FreehandRendererCreate(mapController.getSurface().getHandle()));
        this.mapController = mapController;
    }

    /**
     * @param color    line colour
     * @param width    line width
     * @param closed   true to close the line into a polygon
     * @param joinType how the segments join
     */
    public void begin(int color, double width, boolean closed, int joinType) {
        Native.FreehandRendererBegin(handle, color, width, closed, joinType);
        // The drawing flag is set after begin, so isDrawing reports true only once a line is
        // started.
        Native.FreehandRendererSetDrawing(handle, true);
    }

    public void setStyle(int color, double width, int joinType) {
        Native.FreehandRendererSetStyle(handle, color, width, joinType);
    }

    public boolean isDrawing() {
        return Native.FreehandRendererGetDrawing(handle);
    }

    /**
     * The line drawn so far, as the finger left it.
     */
    public Geometry getRawGeometry() {
        long geometry = Native.FreehandRendererGetRawGeometry(handle);
        // Zero from the engine means no line yet. The geometry takes the map's spatial reference
        // at this moment.
        return geometry == 0 ? null : new Geometry(geometry, mapController.getMapState().getSpatialReference());
    }

    /**
     * @return the finished, smoothed line, or null if nothing was drawn.
     */
    public Geometry end() {
        // Drawing is switched off before the line is finished, so isDrawing is false from here on.
        Native.FreehandRendererSetDrawing(handle, false);
        long geometry = Native.FreehandRendererEnd(handle);
        return geometry == 0 ? null : new Geometry(geometry, mapController.getMapState().getSpatialReference());
    }
}
