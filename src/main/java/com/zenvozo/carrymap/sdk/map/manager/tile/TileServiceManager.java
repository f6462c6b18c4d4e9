/*
 * Keeps a list of tile services and gives each one a native renderer on the map surface, but only
 * while the map view draws its layers. The render listener creates renderers for all services on
 * begin-draw. On end-draw it releases them and keeps the services, so they come back at the next
 * begin-draw. The isDrawing flag is shared by addService and the listener and decides whether a
 * new service gets its renderer at once.
 */
package com.zenvozo.carrymap.sdk.map.manager.tile;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws tile services over the map view, apart from its layers. The services are kept while the
 * map draws no layers and drawn again when it starts.
 */
public class TileServiceManager extends MapManager {

    /**
     * Room below the graphics kept for the renderers of the services.
     */
    private static final int MAX_SERVICES = 100;

    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;

    /**
     * The services in the order they were added, each with its renderer while the map draws.
     */
    private final Map<TileService, TileRenderer> services = new LinkedHashMap<>();
    /**
     * True between a begin-draw and the next end-draw; only then do services hold renderers.
     */
    private boolean isDrawing;

    public TileServiceManager(MapView mapView,
                              ObjectProvider<Surface> surfaceProvider,
                              ObjectProvider<MapController> mapControllerProvider) {
        super(mapView);
        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;

        mapView.addRendererListener(renderListener);
        // If the view already draws layers, begin-draw is run now, so services added from here on
        // get renderers at once.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    public void addService(TileService service) {
        if (services.containsKey(service)) {
            return;
        }
        // The service goes into the map first, with no renderer, so that createRenderer can find
        // its position among the keys.
        services.put(service, null);
        if (isDrawing) {
            services.put(service, createRenderer(service));
        }
    }

    public void removeService(TileService service) {
        if (!services.containsKey(service)) {
            return;
        }
        // Removing a service detaches and disposes its renderer; releaseRenderer does nothing when
        // the service had none because the map was not drawing.
        releaseRenderer(services.remove(service));
    }

    /**
     * Tile services are drawn above the layers and below the graphics, each one added later above
     * those before it.
     */
    private TileRenderer createRenderer(TileService service) {
        Surface surface = surfaceProvider.get();
        MapController mapController = mapControllerProvider.get();
        if (surface == null || mapController == null) {
            // Without a surface or controller the service gets no renderer.
            return null;
        }
        TileRenderer renderer = new TileRenderer(Native.TileServiceRendererCreate(surface.getHandle(), service.getHandle(), 1.0));
        // The priority follows the insertion order: the third service has index 2 and gets
        // GRAPHICS - 100 + 2, that is GRAPHICS - 98, so up to 100 services stay below the
        // graphics.
        int index = 0;
        for (TileService other : services.keySet()) {
            if (other == service) {
                break;
            }
            index++;
        }
        renderer.setPriority(MapRenderer.Priority.GRAPHICS.value - MAX_SERVICES + index);
        surface.addRenderer(renderer);
        // Redraws the map so the new tiles show.
        mapController.invalidate();
        return renderer;
    }

    private void releaseRenderer(TileRenderer renderer) {
        if (renderer == null) {
            return;
        }
        Surface surface = surfaceProvider.get();
        if (surface != null) {
            surface.removeRenderer(renderer);
        }
        renderer.dispose();
        MapController mapController = mapControllerProvider.get();
        if (mapController != null) {
            mapController.invalidate();
        }
    }

    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
            // A second begin-draw without an end-draw creates no duplicate renderers.
            if (isDrawing) {
                return;
            }
            isDrawing = true;
            for (Map.Entry<TileService, TileRenderer> entry : services.entrySet()) {
                entry.setValue(createRenderer(entry.getKey()));
            }
        }

        @Override
        public void onEndDraw(MapView mapView) {
            isDrawing = false;
            for (Map.Entry<TileService, TileRenderer> entry : services.entrySet()) {
                // Each renderer is released, but the service stays in the map with a null renderer
                // for the next begin-draw.
                releaseRenderer(entry.getValue());
                entry.setValue(null);
            }
        }
    };

    /**
     * Wraps the native tile-service renderer handle so the surface can hold it like any other map
     * renderer.
     */
    private static final class TileRenderer extends MapRenderer {
        TileRenderer(long handle) {
            super(handle);
        }
    }
}
