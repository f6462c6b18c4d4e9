/*
 * Runs two interactive drawing sessions on the map, freehand strokes and arrows, each backed by a
 * renderer attached to the map surface. A start call builds a fresh renderer through the matching
 * prepare method and begins it. Style calls then go to that live renderer, and the end call
 * detaches it and returns its geometry. A null renderer field means no session is running. When
 * the map view stops drawing layers, the render listener ends every open session and passes each
 * resulting geometry to the registered PaintListeners.
 */
package com.zenvozo.carrymap.sdk.map.manager.paint;

import android.os.Bundle;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.ArrowRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.ArrowRendererStyle;
import com.zenvozo.carrymap.sdk.map.renderer.FreehandRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

public class PaintManager extends MapManager {

    /**
     * Both providers are queried at each use rather than stored as objects, so the surface or
     * controller can be absent at the moment a session is prepared.
     */
    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;

    private FreehandRenderer freehandRenderer;
    private ArrowRenderer arrowRenderer;

    private final PaintObservable observable = new PaintObservable();

    public PaintManager(
            final MapView mapView,
            final ObjectProvider<Surface> surfaceProvider,
            final ObjectProvider<MapController> mapControllerProvider
    ) {
        super(mapView);

        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;

        // Registering here lets onEndDraw close open sessions whenever the map stops drawing
        // layers.
        mapView.addRendererListener(renderListener);

        // If layers are already being drawn when the manager is built, a begin-draw event is
        // replayed so the listener sees the same sequence as a later start.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    /**
     * Nothing is saved, so open paint sessions do not survive an instance-state round trip.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void addPaintListener(final PaintListener listener) {
        observable.registerObserver(listener);
    }

    public void removePaintListener(final PaintListener listener) {
        observable.unregisterObserver(listener);
    }

    public boolean freehandIsRunning() {
        return freehandRenderer != null;
    }

    /**
     * The call does nothing when no renderer can be prepared, for example while the map is not
     * drawing layers. Any session already running is replaced.
     */
    public void freehandStart(int color, double size, boolean smooth, int joinType) {
        final FreehandRenderer renderer = prepareFreehandRenderer();

        if (renderer == null) {
            return;
        }

        renderer.begin(color, size, smooth, joinType);
    }

    /**
     * Style changes are ignored when no freehand session is open.
     */
    public void freehandSetStyle(int color, double size, int joinType) {
        if (freehandRenderer == null) {
            return;
        }

        freehandRenderer.setStyle(color, size, joinType);
    }

    /**
     * The geometry is read before the renderer is detached and disposed. Clearing the field
     * afterwards makes freehandIsRunning false and turns later style or end calls into no-ops.
     * Unlike onEndDraw, this method notifies no PaintListener, so only the caller receives the
     * geometry.
     */
    public Geometry freehandEnd() {
        if (freehandRenderer == null) {
            return null;
        }

        final Geometry geometry = freehandRenderer.end();
        surfaceProvider.get().removeRenderer(freehandRenderer);

        freehandRenderer.dispose();
        freehandRenderer = null;

        return geometry;
    }

    /**
     * Lets callers read the renderer's getRawGeometry result while the stroke is still open.
     * Returns null when idle.
     */
    public Geometry freehandRawGeometry() {
        if (freehandRenderer == null) {
            return null;
        }

        return freehandRenderer.getRawGeometry();
    }

    public boolean arrowIsRunning() {
        return arrowRenderer != null;
    }

    public void arrowStart() {
        final ArrowRenderer renderer = prepareArrowRenderer();

        if (renderer == null) {
            return;
        }

        renderer.begin();
    }

    public void arrowSetStyle(ArrowRendererStyle arrowRendererStyle) {
        if (arrowRenderer == null) {
            return;
        }

        arrowRenderer.setStyle(arrowRendererStyle);
    }

    public Geometry arrowEnd() {
        if (arrowRenderer == null) {
            return null;
        }

        final Geometry geometry = arrowRenderer.end();
        surfaceProvider.get().removeRenderer(arrowRenderer);

        arrowRenderer.dispose();
        arrowRenderer = null;

        return geometry;
    }

    /**
     * Returns null, so no session starts, when the controller or surface is missing or layers are
     * not being drawn. An existing freehand renderer is removed and disposed first, and its
     * geometry is dropped without any notification.
     */
    private FreehandRenderer prepareFreehandRenderer() {
        final MapController mapController = mapControllerProvider.get();
        final Surface surface = surfaceProvider.get();

        if (mapController == null || surface == null || !mapView.isDrawLayers()) {
            return null;
        }

        if (freehandRenderer != null) {
            surface.removeRenderer(freehandRenderer);
            freehandRenderer.dispose();
        }

        freehandRenderer = new FreehandRenderer(mapController);
        freehandRenderer.setPriority(MapRenderer.Priority.PAINT_FREEHAND.value);
        surface.addRenderer(freehandRenderer);

        return freehandRenderer;
    }

    /**
     * Follows the same rules as prepareFreehandRenderer, but for the arrow renderer and its own
     * priority value.
     */
    private ArrowRenderer prepareArrowRenderer() {
        final MapController mapController = mapControllerProvider.get();
        final Surface surface = surfaceProvider.get();

        if (mapController == null || surface == null || !mapView.isDrawLayers()) {
            return null;
        }

        if (arrowRenderer != null) {
            surface.removeRenderer(arrowRenderer);
            arrowRenderer.dispose();
        }

        arrowRenderer = new ArrowRenderer(mapController);
        arrowRenderer.setPriority(MapRenderer.Priority.PAINT_ARROW.value);
        surface.addRenderer(arrowRenderer);
        return arrowRenderer;
    }

    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
        }

        @Override
        public void onEndDraw(MapView mapView) {
            // The arrow session is closed before the freehand one. Listeners receive each geometry
            // before its renderer is disposed.
            if (arrowRenderer != null) {

                final Geometry geometry = arrowRenderer.end();
                surfaceProvider.get().removeRenderer(arrowRenderer);

                observable.notifyRendererStop(geometry);

                arrowRenderer.dispose();
                arrowRenderer = null;
            }

            if (freehandRenderer != null) {

                final Geometry geometry = freehandRenderer.end();
                surfaceProvider.get().removeRenderer(freehandRenderer);

                observable.notifyRendererStop(geometry);

                freehandRenderer.dispose();
                freehandRenderer = null;
            }
        }
    };
}
