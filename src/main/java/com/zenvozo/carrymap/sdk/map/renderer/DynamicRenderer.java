package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.map.MapController;

/**
 * Draws maps of layers the engine renders itself, symbol by symbol.
 */
public class DynamicRenderer extends MapViewRenderer {

    private final MapController mapController;

    public DynamicRenderer(MapController mapController) {
        super(Native.DynamicMapRendererCreate(mapController.getSurface().getHandle()));
        this.mapController = mapController;
    }

    public void addMap(Map map) {
        Native.DynamicMapRendererAddMap(handle, map.getHandle());
        // Each change of maps redraws both the engine's maps and the view, so callers need not
        // invalidate after it.
        invalidate();
    }

    public void removeMap(Map map) {
        Native.DynamicMapRendererRemoveMap(handle, map.getHandle());
        invalidate();
    }

    /**
     * Draws the maps again, after their data or symbols changed.
     */
    public void invalidate() {
        Native.DynamicMapRendererInvalidate(handle);
        mapController.invalidate();
    }
}
