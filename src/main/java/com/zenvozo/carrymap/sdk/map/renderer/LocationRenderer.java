package com.zenvozo.carrymap.sdk.map.renderer;

import android.location.Location;

import com.landelin.elitemap.LocationEngine;
import com.zenvozo.carrymap.gps.SimpleLocationListener;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;

/**
 * Draws the user's location: a marker turned to the heading and a circle of the accuracy. Fixes go
 * through a {@link LocationEngine} that animates the marker between them; each frame of the
 * surface advances the animation.
 */
public class LocationRenderer extends MapRenderer {

    private final MapController mapController;
    private final LocationEngine engine;
    private Location location;
    private Location renderedLocation;

    public LocationRenderer(MapController mapController) {
        // The engine renderer is made on the controller's surface, so the controller needs its
        // surface before this renderer is built.
        super(Native.LocationRendererCreate(mapController.getSurface().getHandle()));
        this.mapController = mapController;
        // The engine holds this renderer until onDispose detaches it.
        this.engine = new LocationEngine(this);
        this.engine.addListener(new SimpleLocationListener() {
            @Override
            public void onLocationChanged(Location location, boolean isCorrect) {
                // Each animated step of the engine lands here, part way between fixes.
                renderedLocation = location;
            }
        });
    }

    public LocationEngine getEngine() {
        return engine;
    }

    /**
     * The last fix given to the renderer, or null after the location was hidden.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * The position the marker is drawn at now, part way between fixes while it moves.
     */
    public Location getRenderedLocation() {
        // Until the engine reports a step, the last fix stands in for the drawn position.
        return renderedLocation != null ? renderedLocation : location;
    }

    /**
     * @param location the new fix; null hides the marker.
     */
    public void setLocation(Location location) {
        this.location = location;
        if (location == null) {
            // Clearing the animated position too keeps getRenderedLocation from returning a point
            // of a hidden marker.
            renderedLocation = null;
            setVisible(false);
            return;
        }
        engine.setLocation(location, false);
    }

    public void setTargetAngle(double angle) {
        engine.setTargetAngle(angle, false);
    }

    /**
     * Called for every frame of the surface so the marker moves smoothly.
     */
    public void onDrawFrame() {
        // Frames that arrive after dispose do not advance the animation.
        if (!isDispose()) {
            engine.run();
        }
    }

    /**
     * Puts the marker on the map.
     *
     * @param latitude  degrees north
     * @param longitude degrees east
     * @param altitude  metres, or null
     * @param accuracy  radius of the accuracy circle in metres
     * @param angle     rotation of the marker in degrees
     */
    public void drawLocation(double latitude, double longitude, Double altitude, float accuracy, double angle) {
        if (isDispose()) {
            return;
        }
        MapState state = mapController.getMapState();
        SpatialReference sr = state.getSpatialReference();
        // GeoPoint takes longitude first as x. The fix is projected from WGS84 to the map's
        // current reference before the engine gets x and y.
        GeoPoint point = new GeoPoint(longitude, latitude, altitude, SpatialReference.wgs84()).project(sr);
        Native.LocationRendererSetLocation(handle, point.getX(), point.getY(), accuracy, angle);
        // Redraws at once so the moved marker shows without waiting for another change.
        mapController.invalidate();
    }

    public void setSymbol(Symbol symbol) {
        // A null symbol goes to the engine as handle 0.
        Native.LocationRendererSetMarkerSymbol(handle, symbol == null ? 0 : symbol.getHandle());
    }

    public int getFillColor() {
        return Native.LocationRendererGetFillColor(handle);
    }

    public void setFillColor(int color) {
        Native.LocationRendererSetFillColor(handle, color);
    }

    public int getOutlineColor() {
        return Native.LocationRendererGetOutlineColor(handle);
    }

    public void setOutlineColor(int color) {
        Native.LocationRendererSetOutlineColor(handle, color);
    }

    @Override
    protected void onDispose() {
        // Runs before MapRenderer.dispose releases the handle, so the engine no longer holds a
        // renderer whose handle is gone.
        engine.setLocationRenderer(null);
    }
}
