/*
 * Owns an engine map view and keeps its spatial reference, full extent and units in step with it.
 * The constructor builds a display transformation from screen density and the main layer's units,
 * creates the view and registers an EngineListener. It then runs init, which picks the spatial
 * reference and full extent and pushes them to the engine. Later changes go through setMainLayer,
 * setFullExtent or expandFullExtent, and each re-inits the engine view and informs the Listener.
 * Moves accept points and extents in any spatial reference and project them into the view's before
 * calling the engine. dispose unregisters the listener and releases the view once.
 */
package com.zenvozo.carrymap.sdk.map;

import android.graphics.PointF;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.touch.TouchRecognizer;
import com.zenvozo.carrymap.sdk.rendering.Surface;

import java.util.List;

/**
 * Drives the engine's map view on a surface: its spatial reference and full extent come from the
 * main layer, and it moves, zooms and turns the map.
 */
public class MapController {

    /**
     * Changes of the map view, called on the thread the engine draws on.
     */
    public interface Listener {
        void onFullExtentChanged(MapController controller, Envelope fullExtent);

        void onSpatialReferenceChanged(MapController controller, SpatialReference spatialReference);

        void onExtentChanged(MapController controller, MapState mapState);

        void onDrawStateChanged(MapController controller, boolean drawing);
    }

    /**
     * Larger extents than this (in map units) can't be drawn.
     */
    private static final double MAX_EXTENT_SIZE = 1e9;

    /**
     * Length of an animated move, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 500;

    private final Surface surface;
    private final Listener listener;
    private final long handle;
    private final long listenerId;
    private final DisplayTransformation displayTransformation;
    private final TouchRecognizer touchRecognizer;

    /**
     * fullExtent is always held in spatialReference's projection, because every assignment casts
     * it first.
     */
    private MapLayer mainLayer;
    private Envelope fullExtent;
    private SpatialReference spatialReference;
    private UnitConverter.LinearUnits units;
    /**
     * When set, these replace the layer's spatial reference and any extent passed to init,
     * including the merged extent from setMainLayer.
     */
    private final SpatialReference prioritySpatialReference;
    private final Envelope priorityFullExtent;
    private boolean isCheckFullExtent;
    private boolean isDisposed;

    public MapController(Surface surface, MapLayer mainLayer, Envelope fullExtent, boolean isInterpolateTouches,
                         Listener listener, SpatialReference prioritySpatialReference, Envelope priorityFullExtent) {
        this.surface = surface;
        this.listener = listener;
        this.prioritySpatialReference = prioritySpatialReference;
        this.priorityFullExtent = priorityFullExtent;
        this.mainLayer = mainLayer;

        UnitConverter.LinearUnits units = mainLayer.getUnits();
        // Density and units only seed the view. Once the view exists, its own frame transformation
        // is used when it has one.
        long dt = Native.DisplayTransformationCreate(SDK.getDensityDpi(), units == null ? 0 : units.getValue());
        this.handle = Native.MapViewCreate(dt, isInterpolateTouches);
        this.displayTransformation = new DisplayTransformation(frameTransformation(dt));
        this.touchRecognizer = new TouchRecognizer(Native.MapViewGetTouchRecognizer(handle));
        // The returned id is what dispose needs to unregister this listener.
        this.listenerId = Native.MapViewAddListener(handle, new EngineListener());

        init(mainLayer, fullExtent);
    }

    /**
     * Falls back to the handle made in the constructor when the view has no frame transformation
     * of its own.
     */
    private long frameTransformation(long fallback) {
        long frame = Native.MapViewGetFrameTransformation(handle);
        return frame != 0 ? frame : fallback;
    }

    private void init(MapLayer layer, Envelope extent) {
        SpatialReference sr = prioritySpatialReference != null ? prioritySpatialReference : layer.getSpatialReference();
        Envelope full = priorityFullExtent != null ? priorityFullExtent : extent;
        // Order of choice: the priority extent, then the extent passed in, then the layer's own
        // full extent. The winner is then cast into the chosen spatial reference.
        if (full == null) {
            full = layer.getFullExtent();
        }
        full = full.castToProjection(sr);
        units = layer.getUnits();
        Native.MapViewInit(handle, full.getXMin(), full.getYMin(), full.getXMax(), full.getYMax(),
                sr.getHandle(), units == null ? 0 : units.getValue());

        // Projections are compared as strings through String.valueOf, so a null projection
        // compares without throwing. The first init always counts as a change.
        boolean srChanged = spatialReference == null || !String.valueOf(sr.getProjection()).equals(String.valueOf(spatialReference.getProjection()));
        spatialReference = sr;
        fullExtent = full;
        // The engine reports the new state after the call returns, once the caller has finished
        // setting up drawing, so listeners that read the map state find it.
        final Envelope reported = full;
        // Posting to the main looper means these callbacks run later on the main thread, not
        // inside init.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (srChanged) {
                listener.onSpatialReferenceChanged(this, sr);
            }
            // Reports the extent only if no later init or setFullExtent replaced it before the
            // post ran. The check compares identity, not equality.
            if (fullExtent == reported) {
                listener.onFullExtentChanged(this, reported);
            }
        });
    }

    /**
     * An extent can be shown when it is not empty and not larger than the engine can draw.
     */
    public static boolean isExtentValid(Envelope envelope) {
        if (envelope == null || envelope.isEmpty()) {
            return false;
        }
        double w = envelope.getWidth();
        double h = envelope.getHeight();
        // Rejects NaN or infinite sizes and anything over MAX_EXTENT_SIZE on either side. For
        // example, a 2e9 by 10 envelope fails.
        return !Double.isNaN(w) && !Double.isNaN(h) && !Double.isInfinite(w) && !Double.isInfinite(h)
                && w >= 0 && h >= 0 && w <= MAX_EXTENT_SIZE && h <= MAX_EXTENT_SIZE;
    }

    public long getHandle() {
        return handle;
    }

    public Surface getSurface() {
        return surface;
    }

    public TouchRecognizer getTouchRecognizer() {
        return touchRecognizer;
    }

    public MapState getMapState() {
        // A new MapState on every call, built over the shared display transformation and the
        // current full extent and check flag.
        return new MapState(displayTransformation, fullExtent, isCheckFullExtent);
    }

    public MapLayer getMainLayer() {
        return mainLayer;
    }

    /**
     * Makes the layer the main one: the map takes its spatial reference, and its full extent
     * widened by the other loaded layers.
     */
    public void setMainLayer(MapLayer layer, List<MapLayer> layers) {
        // Works on a clone, and each other layer is tried on a further clone. A widening that
        // would make the extent invalid is dropped, and the previous extent is kept.
        Envelope extent = layer.getFullExtent().clone();
        for (MapLayer other : layers) {
            // Only other layers that are loaded count. The main layer itself and unloaded layers
            // are skipped.
            if (other != layer && other.isLoad()) {
                Envelope candidate = extent.clone();
                candidate.expand(other.getFullExtent());
                if (isExtentValid(candidate)) {
                    extent = candidate;
                }
            }
        }
        // Checked before mainLayer changes, so an invalid extent leaves the controller on its
        // previous main layer.
        if (!isExtentValid(extent)) {
            throw new IllegalArgumentException("The extent of the main layer is not valid.");
        }
        mainLayer = layer;
        init(layer, extent);
    }

    /**
     * Unlike setMainLayer, uses the extent as given with no merge and no validity check. init
     * falls back to the layer's extent when it is null.
     */
    public void setMainLayerForReinit(MapLayer layer, Envelope fullExtent) {
        mainLayer = layer;
        init(layer, fullExtent);
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    public void setFullExtent(Envelope envelope) {
        // Invalid envelopes are ignored without an error, unlike in setMainLayer.
        if (!isExtentValid(envelope)) {
            return;
        }
        fullExtent = envelope.castToProjection(spatialReference);
        Native.MapViewInit(handle, fullExtent.getXMin(), fullExtent.getYMin(), fullExtent.getXMax(), fullExtent.getYMax(),
                spatialReference.getHandle(), units == null ? 0 : units.getValue());
        // Unlike init, calls the listener directly on the calling thread.
        listener.onFullExtentChanged(this, fullExtent);
    }

    public void expandFullExtent(GeoPoint point) {
        if (point == null || fullExtent == null) {
            return;
        }
        // The point becomes a zero-size envelope in the map's projection.
        GeoPoint p = point.castToProjection(spatialReference);
        expandFullExtent(new Envelope(p.getX(), p.getY(), p.getX(), p.getY(), spatialReference));
    }

    public void expandFullExtent(Envelope envelope) {
        // Returns early when the envelope's centre and both corners already lie in the full
        // extent. The corners carry the envelope's own spatial reference. Because && binds tighter
        // than ||, the null checks run before any contains call.
        if (envelope == null || fullExtent == null || fullExtent.contains(envelope.getCenter())
                && fullExtent.contains(new GeoPoint(envelope.getXMin(), envelope.getYMin(), envelope.getSpatialReference()))
                && fullExtent.contains(new GeoPoint(envelope.getXMax(), envelope.getYMax(), envelope.getSpatialReference()))) {
            return;
        }
        Envelope expanded = fullExtent.clone();
        expanded.expand(envelope.castToProjection(spatialReference));
        // Goes through setFullExtent, so an expansion that grows past MAX_EXTENT_SIZE is ignored
        // and the old full extent stays.
        setFullExtent(expanded);
    }

    public MapController setCheckFullExtent(boolean value) {
        isCheckFullExtent = value;
        // Kept on the Java side as well, so getMapState can pass it on.
        Native.MapViewSetCheckFullExtent(handle, value);
        return this;
    }

    public MapController setAllowRotation(boolean value) {
        Native.MapViewSetAllowRotation(handle, value);
        return this;
    }

    public void moveTo(GeoPoint position, double planarScale, double angle, int duration) {
        GeoPoint p = position.castToProjection(spatialReference);
        // A duration above 0 turns animation on, and 0 moves at once.
        Native.MapViewMoveTo(handle, p.getX(), p.getY(), planarScale, angle, duration > 0, duration);
    }

    /**
     * @param position    the new centre, in any spatial reference
     * @param planarScale the new planar scale, unless keepScale is set
     * @param angle       the new rotation
     * @param animated    true to move smoothly
     * @param keepScale   true to keep the scale the map has
     */
    public void moveTo(GeoPoint position, double planarScale, double angle, boolean animated, boolean keepScale) {
        GeoPoint p = position.castToProjection(spatialReference);
        // Animated moves use the fixed ANIMATION_DURATION of 500 ms.
        Native.MapViewMoveTo3(handle, p.getX(), p.getY(), planarScale, angle, keepScale, animated,
                animated ? ANIMATION_DURATION : 0);
    }

    public void moveToExtent(Envelope extent, int duration) {
        extent = extent.castToProjection(spatialReference);
        MapState state = getMapState();
        android.graphics.Rect rect = state.getDeviceRect();
        double planarScale = state.getPlanarScale();
        // Current visible size in map units. The device size is clamped to at least 1 pixel, so a
        // view with no size yet doesn't measure zero.
        double currentWidth = state.deviceToMapMeasure(Math.max(1, rect.width()));
        double currentHeight = state.deviceToMapMeasure(Math.max(1, rect.height()));
        if (currentWidth > 0 && currentHeight > 0 && extent.getWidth() > 0 && extent.getHeight() > 0) {
            // The scale grows by the larger ratio so the whole extent fits. A view showing 1000 by
            // 500 map units, given a 4000 by 1000 extent, multiplies its scale by max(4, 2) = 4. A
            // zero-sized side on either rectangle leaves the scale unchanged.
            planarScale *= Math.max(extent.getWidth() / currentWidth, extent.getHeight() / currentHeight);
        }
        moveTo(extent.getCenter(), planarScale, state.getRotation(), duration);
    }

    public void moveToAngle(double angle, int duration) {
        Native.MapViewMoveToAngle(handle, angle, duration);
    }

    public void zoom(double factor) {
        Native.MapViewZoom(handle, factor, 0);
    }

    public void zoom(PointF screenPoint, double factor) {
        // Screen coordinates are truncated to whole pixels.
        Native.MapViewZoomPoint(handle, (int) screenPoint.x, (int) screenPoint.y, factor);
    }

    public void beginZoom(double factor) {
        Native.MapViewBeginZoom(handle, factor);
    }

    public void endZoom() {
        Native.MapViewEndZoom(handle);
    }

    public void invalidate() {
        // After dispose the handle has been released, so refreshes are dropped.
        if (!isDisposed) {
            Native.MapViewRefresh(handle);
        }
    }

    public void dispose() {
        if (isDisposed) {
            return;
        }
        // Set first, so a second dispose returns early and doesn't release the handle twice.
        isDisposed = true;
        // The listener is removed while the handle is still valid, before the view is released.
        Native.MapViewRemoveListener(handle, listenerId);
        Native.ObjectRelease(handle);
    }

    /**
     * Called by the engine when its map view changes.
     */
    private class EngineListener {
        /**
         * The engine calls these methods on the object registered in the constructor. Each
         * forwards to the Listener, and the extent callback builds a fresh MapState.
         */
        @SuppressWarnings("unused")
        public void onExtentChanged() {
            listener.onExtentChanged(MapController.this, getMapState());
        }

        @SuppressWarnings("unused")
        public void onDrawStateChanged(boolean drawing) {
            listener.onDrawStateChanged(MapController.this, drawing);
        }
    }
}
