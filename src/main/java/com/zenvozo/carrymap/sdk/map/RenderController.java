/*
 * Puts each added map layer's renderer on the surface and keeps it in a map keyed by the layer, in
 * the order the layers were added. One state listener, registered on every held layer, copies
 * visibility and priority changes into the matching renderer and takes in renderers the layer
 * makes again. Tracking mode and the labeling request mode are stored here, then pushed to the
 * image renderers held now and to each renderer added or remade later. Most changes end by asking
 * the map controller to redraw. Flashing uses a temporary graphics renderer whose show and hide
 * steps run on the main looper; it is removed and released after the last step.
 */
package com.zenvozo.carrymap.sdk.map;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.ImageRequestMode;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapViewTransformation;
import com.zenvozo.carrymap.sdk.rendering.Surface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the renderers of the map's layers on the surface, keeps them in the layers' order and
 * visibility, and flashes geometries.
 */
public class RenderController {

    /**
     * Gap between flash steps. For count 2 the steps run at 0, 300, 600 and 900 ms, and cleanup
     * runs at 1200 ms.
     */
    private static final long FLASH_INTERVAL_MS = 300;

    private final Surface surface;
    private final MapController mapController;
    private final MapViewTransformation transformation;
    /**
     * A layer is a key here exactly while its renderer is on the surface and this controller's
     * listener is on the layer.
     */
    private final Map<MapLayer, MapRenderer> renderers = new LinkedHashMap<>();
    private ImageRequestMode labelingImageRequestMode = ImageRequestMode.TIMEOUT;
    private boolean isTrackingMode;

    /**
     * One listener serves all layers. Events from a layer with no entry find a null renderer and
     * are ignored.
     */
    private final MapLayer.StateListener stateListener = new MapLayer.StateListener() {
        @Override
        public void onVisibilityChanged(MapLayer mapLayer, boolean newVisibleStatus) {
            MapRenderer renderer = renderers.get(mapLayer);
            if (renderer != null) {
                renderer.setVisible(newVisibleStatus);
                mapController.invalidate();
            }
        }

        @Override
        public void onPriorityChanged(MapLayer mapLayer, int oldPriority, int newPriority) {
            MapRenderer renderer = renderers.get(mapLayer);
            if (renderer != null) {
                renderer.setPriority(newPriority);
                mapController.invalidate();
            }
        }

        @Override
        public void onRendererRecreate(MapLayer mapLayer, MapRenderer mapRenderer) {
            // Only a layer still held takes the new renderer, which gets the layer's current
            // visibility.
            if (renderers.containsKey(mapLayer)) {
                renderers.put(mapLayer, mapRenderer);
                mapRenderer.setVisible(mapLayer.isVisible());
            }
        }
    };

    public RenderController(Surface surface, MapController mapController) {
        this.surface = surface;
        this.mapController = mapController;
        // One transformation, built from the controller's handle, is given to every added layer.
        this.transformation = new MapViewTransformation(Native.MapViewTransformationCreate(mapController.getHandle()));
    }

    /**
     * Creates the layer's renderer and puts it on the surface.
     */
    public void addLayer(MapLayer layer) {
        // Adding a layer twice does nothing, so the listener is never registered twice on it.
        if (renderers.containsKey(layer)) {
            return;
        }
        layer.setMapController(mapController);
        layer.setTransformation(transformation);
        MapRenderer renderer = layer.getMapRenderer();
        // The layer's existing renderer is reused unless it is missing or disposed.
        if (renderer == null || renderer.isDispose()) {
            renderer = layer.createRenderer(mapController);
        }
        renderer.setPriority(layer.getPriority());
        renderer.setVisible(layer.isVisible());
        applyImageModes(renderer);
        surface.addRenderer(renderer);
        renderers.put(layer, renderer);
        layer.addStateListener(stateListener);
        mapController.invalidate();
    }

    public void removeLayer(MapLayer layer) {
        // Removing the entry first makes a second removal of the same layer return at once.
        MapRenderer renderer = renderers.remove(layer);
        if (renderer == null) {
            return;
        }
        layer.removeStateListener(stateListener);
        surface.removeRenderer(renderer);
        mapController.invalidate();
    }

    /**
     * The drawn layers, in the order they were added.
     */
    public List<MapLayer> getLayers() {
        // A copy, so callers cannot change the held layers.
        return new ArrayList<>(renderers.keySet());
    }

    public int getLayersCount() {
        return renderers.size();
    }

    /**
     * Redraws the layer: its renderer is made again.
     */
    public void invalidate(MapLayer layer) {
        MapRenderer old = renderers.get(layer);
        if (old == null) {
            return;
        }
        surface.removeRenderer(old);
        // The priority comes from the old renderer, and the visibility from the layer.
        MapRenderer renderer = layer.createRenderer(mapController);
        renderer.setPriority(old.getPriority());
        renderer.setVisible(layer.isVisible());
        applyImageModes(renderer);
        surface.addRenderer(renderer);
        renderers.put(layer, renderer);
        mapController.invalidate();
    }

    /**
     * Asks the labels of every layer to be placed again.
     */
    public void refreshLabeling() {
        // Only a redraw is requested; nothing is reset per layer.
        mapController.invalidate();
    }

    public void setLabelingImageRequestMode(ImageRequestMode mode) {
        labelingImageRequestMode = mode;
        for (MapRenderer renderer : renderers.values()) {
            // Renderers with handle 0 are skipped. The mode is still stored for renderers added
            // later.
            if (renderer.getHandle() != 0 && isImageRenderer(renderer)) {
                Native.ImageServiceRendererSetRequestMode(renderer.getHandle(), mode.value);
            }
        }
    }

    public boolean isTrackingMode() {
        return isTrackingMode;
    }

    /**
     * While the map follows the location, image renderers keep their picture instead of asking for
     * a new one on every move.
     */
    public void setTrackingMode(boolean value) {
        isTrackingMode = value;
        for (MapRenderer renderer : renderers.values()) {
            if (renderer.getHandle() != 0 && isImageRenderer(renderer)) {
                Native.ImageServiceRendererSetTrackingMode(renderer.getHandle(), value);
            }
        }
    }

    private static boolean isImageRenderer(MapRenderer renderer) {
        // Image renderers are recognised by their class's simple name containing "Image".
        return renderer.getClass().getSimpleName().contains("Image");
    }

    private void applyImageModes(MapRenderer renderer) {
        if (renderer.getHandle() != 0 && isImageRenderer(renderer)) {
            Native.ImageServiceRendererSetTrackingMode(renderer.getHandle(), isTrackingMode);
            Native.ImageServiceRendererSetRequestMode(renderer.getHandle(), labelingImageRequestMode.value);
        }
    }

    /**
     * Shows the geometry on and off, in the engine's default symbol, the given number of times.
     */
    public void flash(final Geometry geometry, final int count) {
        if (geometry == null || count <= 0) {
            return;
        }
        // The temporary renderer gets the largest int priority and lives only until the cleanup
        // step.
        final long graphics = Native.GraphicsRendererCreate(surface.getHandle());
        Native.RendererSetPriority(graphics, Integer.MAX_VALUE);
        Native.SurfaceAddRenderer(surface.getHandle(), graphics);
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        // Even steps add the geometry and odd steps remove it, so every flash ends hidden.
        for (int i = 0; i < count * 2; i++) {
            final boolean show = i % 2 == 0;
            handler.postDelayed(() -> {
                if (show) {
                    Native.GraphicsRendererAddElement(graphics, 0, geometry.getHandle(), 0, false);
                } else {
                    Native.GraphicsRendererRemoveAll(graphics);
                }
                mapController.invalidate();
            }, i * FLASH_INTERVAL_MS);
        }
        // Posted with the longest delay on the same handler, so it runs after the last hide step.
        handler.postDelayed(() -> {
            Native.SurfaceRemoveRenderer(surface.getHandle(), graphics);
            Native.ObjectRelease(graphics);
            mapController.invalidate();
        }, count * 2 * FLASH_INTERVAL_MS);
    }

    public void dispose() {
        // Iterates over a copy because removeLayer removes entries from the map being walked.
        for (Map.Entry<MapLayer, MapRenderer> entry : new ArrayList<>(renderers.entrySet())) {
            removeLayer(entry.getKey());
        }
    }
}
