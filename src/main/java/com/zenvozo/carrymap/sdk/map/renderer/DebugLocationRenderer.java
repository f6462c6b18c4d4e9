/*
 * Shows each raw location fix as a marker on the map, projected from WGS84 into the map's spatial
 * reference. The fill and outline are made transparent, so only the marker symbol is seen.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import android.location.Location;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;

/**
 * Shows the raw fixes, without animation or filtering, for debugging the location display.
 */
public class DebugLocationRenderer extends MapRenderer {

    private final MapController mapController;

    public DebugLocationRenderer(MapController mapController) {
        super(Native.LocationRendererCreate(mapController.getSurface().getHandle()));
        this.mapController = mapController;
        Native.LocationRendererSetFillColor(handle, android.graphics.Color.TRANSPARENT);
        Native.LocationRendererSetOutlineColor(handle, android.graphics.Color.TRANSPARENT);
    }

    public void setSymbol(Symbol symbol) {
        Native.LocationRendererSetMarkerSymbol(handle, symbol == null ? 0 : symbol.getHandle());
    }

    /**
     * @param location the raw fix; null hides the marker.
     */
    public void setLocation(Location location) {
        if (location == null) {
            // A null fix hides the renderer and sends no position to the engine.
            setVisible(false);
            return;
        }
        SpatialReference sr = mapController.getMapState().getSpatialReference();
        // Each fix is projected anew into the spatial reference the map uses at that moment.
        GeoPoint point = new GeoPoint(location, SpatialReference.wgs84()).project(sr);
        Native.LocationRendererSetLocation(handle, point.getX(), point.getY(), location.getAccuracy(), -location.getBearing());
        // Redraws the map so the marker moves at once.
        mapController.invalidate();
    }
}
