/*
 * Keeps the graphics in a map by id and mirrors them into a native renderer while one exists. The
 * render listener creates the renderer on begin-draw, once a surface and a map controller are
 * available, and fills it with drawAll. It disposes the renderer on end-draw. While a renderer
 * exists, put, remove and invalidate pass changes straight to it. Without a renderer they change
 * only the map, and the next drawAll replays it. The map and the renderer field are changed under
 * the map's lock, and listeners are told after that lock is released. Taps reported by the engine
 * are posted to the main thread before the graphics are looked up.
 */
package com.zenvozo.carrymap.sdk.map.manager.graphics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows graphics (geometries with their symbols) over the map, each under its own id. The
 * graphics are kept while the map draws no layers and shown again when it starts.
 */
public class GraphicsManager extends MapManager {

    private static final String TAG = GraphicsManager.class.getName();
    /**
     * The key is built from the class name, so it stays apart from other keys in the same bundle.
     */
    private static final String KEY_BUNDLE_GRAPHICS = TAG + ".key_bundle_graphics";

    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;
    private final MapRenderer.Priority priority;

    /**
     * Kept in the order the graphics were put; guarded by itself.
     */
    private final LinkedHashMap<Integer, Graphics> graphics = new LinkedHashMap<>();
    /**
     * Listeners are iterated without a lock, and a listener may be added while others are being
     * told.
     */
    private final List<GraphicsListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null while the map draws no layers. It is set and cleared only under the lock of graphics.
     */
    private GraphicsRenderer renderer;

    public GraphicsManager(MapView mapView,
                           ObjectProvider<Surface> surfaceProvider,
                           ObjectProvider<MapController> mapControllerProvider) {
        this(mapView, surfaceProvider, mapControllerProvider, MapRenderer.Priority.GRAPHICS);
    }

    public GraphicsManager(MapView mapView,
                           ObjectProvider<Surface> surfaceProvider,
                           ObjectProvider<MapController> mapControllerProvider,
                           MapRenderer.Priority priority) {
        super(mapView);
        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;
        this.priority = priority;

        mapView.addRendererListener(renderListener);
        // The begin-draw event has passed already when the map draws layers now.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    public void addGraphicsListener(GraphicsListener listener) {
        // Each listener is kept at most once, as judged by equals.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Shows the graphics, in place of any graphics with the same id.
     */
    public void putGraphics(Graphics newGraphics) {
        Graphics replaced;
        synchronized (graphics) {
            // put returns the graphics that had the same id before, or null.
            replaced = graphics.put(newGraphics.getId(), newGraphics);
            if (renderer != null) {
                if (replaced != null) {
                    // The element under the same id is removed from the engine before the new one
                    // is added.
                    Native.GraphicsRendererRemoveElement(renderer.getHandle(), replaced.getId());
                }
                draw(newGraphics);
            }
        }
        // The map refresh and the listener calls run after the lock is released, so a listener
        // that calls back into the manager does not do so while holding it.
        refreshMap();
        for (GraphicsListener listener : listeners) {
            listener.onAdded(newGraphics, replaced);
        }
    }

    /**
     * @return the graphics shown under the id, or null.
     */
    public Graphics getGraphics(int id) {
        synchronized (graphics) {
            return graphics.get(id);
        }
    }

    /**
     * @return the removed graphics, or null when none had the id.
     */
    public Graphics removeGraphics(int id) {
        Graphics removed;
        synchronized (graphics) {
            removed = graphics.remove(id);
            if (removed != null && renderer != null) {
                Native.GraphicsRendererRemoveElement(renderer.getHandle(), id);
            }
        }
        // An unknown id changes nothing and tells no listener.
        if (removed != null) {
            refreshMap();
            for (GraphicsListener listener : listeners) {
                listener.onRemoved(removed);
            }
        }
        return removed;
    }

    /**
     * Removes each of the graphics; listeners hear onClear when none are left.
     */
    public void removeAllGraphics(Collection<? extends Graphics> list) {
        // The loop runs over a copy, so it is not affected if the given collection changes as
        // graphics are removed.
        for (Graphics item : new ArrayList<>(list)) {
            removeGraphics(item.getId());
        }
        boolean isEmpty;
        synchronized (graphics) {
            // onClear fires only if nothing at all is left; e.g. removing 2 of 3 graphics fires no
            // onClear.
            isEmpty = graphics.isEmpty();
        }
        if (isEmpty) {
            for (GraphicsListener listener : listeners) {
                listener.onClear();
            }
        }
    }

    /**
     * Draws every graphics again, after their geometries or symbols changed.
     */
    public void invalidate() {
        invalidate(null);
    }

    /**
     * Draws every graphics again and hands the message to the listeners.
     *
     * @param message what changed, or null
     */
    public void invalidate(String message) {
        synchronized (graphics) {
            // drawAll requires the lock; without a renderer it does nothing.
            drawAll();
        }
        refreshMap();
        for (GraphicsListener listener : listeners) {
            listener.onInvalidate(message);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        synchronized (graphics) {
            // The values are copied, in the order they were put, into an ArrayList, which can be
            // serialized together with Graphics.
            outState.putSerializable(KEY_BUNDLE_GRAPHICS, new ArrayList<>(graphics.values()));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A bundle without saved graphics leaves the current ones in place.
        if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_BUNDLE_GRAPHICS)) {
            return;
        }
        ArrayList<Graphics> saved = (ArrayList<Graphics>) savedInstanceState.getSerializable(KEY_BUNDLE_GRAPHICS);
        synchronized (graphics) {
            // Restored graphics replace the current ones rather than being merged with them.
            graphics.clear();
            if (saved != null) {
                for (Graphics item : saved) {
                    graphics.put(item.getId(), item);
                }
            }
            drawAll();
        }
        refreshMap();
    }

    /**
     * Must hold the lock of the graphics.
     */
    private void drawAll() {
        if (renderer == null) {
            return;
        }
        // The engine is emptied first, so graphics no longer in the map do not linger. The rest
        // are then added again in the order they were put.
        Native.GraphicsRendererRemoveAll(renderer.getHandle());
        for (Graphics item : graphics.values()) {
            draw(item);
        }
    }

    /**
     * Hands the graphics to the renderer, in the map's spatial reference.
     */
    private void draw(Graphics item) {
        MapController mapController = mapControllerProvider.get();
        Geometry geometry = item.getGeometry();
        // Graphics without a geometry, or any graphics before a controller exists, are skipped but
        // stay in the map for the next drawAll.
        if (mapController == null || geometry == null) {
            return;
        }
        SpatialReference sr = mapController.getMapState().getSpatialReference();
        // The geometry is projected on every draw, so a change of the map's spatial reference
        // shows at the next invalidate.
        Geometry projected = geometry.castToProjection(sr);
        // Graphics without a symbol pass a symbol handle of 0.
        Native.GraphicsRendererAddElement(renderer.getHandle(), item.getId(), projected.getHandle(),
                item.getSymbol() == null ? 0 : item.getSymbol().getHandle(), item.isClickable());
    }

    private void refreshMap() {
        MapController mapController = mapControllerProvider.get();
        // Without a renderer, none of these graphics are on the map, so there is nothing to
        // redraw.
        if (mapController != null && renderer != null) {
            mapController.invalidate();
        }
    }

    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
            Surface surface = surfaceProvider.get();
            MapController mapController = mapControllerProvider.get();
            // An existing renderer stops a second begin-draw, such as the constructor's call
            // followed by the real event, from making another one.
            if (surface == null || mapController == null || renderer != null) {
                return;
            }
            // The renderer is created and filled under the lock, so a concurrent put or remove
            // cannot see a renderer that is not yet filled.
            synchronized (graphics) {
                renderer = new GraphicsRenderer(Native.GraphicsRendererCreate(surface.getHandle()));
                renderer.setPriority(priority.value);
                surface.addRenderer(renderer);
                drawAll();
            }
            mapController.invalidate();
        }

        @Override
        public void onEndDraw(MapView mapView) {
            // The lock keeps put, remove and drawAll from using the renderer while it is being
            // disposed.
            synchronized (graphics) {
                if (renderer == null) {
                    return;
                }
                Surface surface = surfaceProvider.get();
                if (surface != null) {
                    surface.removeRenderer(renderer);
                }
                // Disposing calls onDispose, which detaches the engine listener.
                renderer.dispose();
                renderer = null;
            }
        }
    };

    /**
     * The engine's renderer of the graphics; it tells which clickable element was tapped.
     */
    private final class GraphicsRenderer extends MapRenderer {
        private final long listenerId;

        GraphicsRenderer(long handle) {
            super(handle);
            // The id returned here is what onDispose needs to detach the listener.
            listenerId = Native.GraphicsRendererAddListener(handle, new EngineListener());
        }

        @Override
        protected void onDispose() {
            Native.GraphicsRendererRemoveListener(handle, listenerId);
        }
    }

    /**
     * Called by the engine, on its own thread, when an element is tapped.
     */
    private class EngineListener {
        @SuppressWarnings("unused")
        public void onElementClick(final int id) {
            // The lookup happens when the posted task runs, so graphics removed after the tap, or
            // made unclickable by then, are ignored.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Graphics clicked = getGraphics(id);
                    if (clicked != null && clicked.isClickable()) {
                        for (GraphicsListener listener : listeners) {
                            listener.onClicked(clicked);
                        }
                    }
                }
            });
        }
    }
}
