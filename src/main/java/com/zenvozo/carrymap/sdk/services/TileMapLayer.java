/*
 * Builds a map layer over a tile service that subclasses connect. createService fails when nothing
 * connects, and otherwise wraps the service in the engine's cache when a size above 0 was given.
 * createRendererImpl draws that service with the stored rendering parameters and replaces any
 * earlier renderer.
 */
package com.zenvozo.carrymap.sdk.services;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapViewRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.MapService;

/**
 * 瓦片图层: a layer drawn from the tiles of a service, kept in a cache of the given size.
 */
public abstract class TileMapLayer extends MapLayer {
    private static final long serialVersionUID = -6290446306158247791L;

    protected final String source;
    private final TileServiceRenderingParameters parameters;
    private final int cacheSize;

    /**
     * Transient, so a deserialized layer has no renderer until createRendererImpl runs again.
     */
    private transient MapViewRenderer mapViewRenderer;

    /**
     * Tiles drawn with the default parameters, not cached.
     */
    protected TileMapLayer(String source) {
        // Default rendering parameters and a cache size of 0, so cached keeps the connected
        // service as it is.
        this(source, new TileServiceRenderingParameters(), 0);
    }

    /**
     * @param cacheSize megabytes of tiles kept; 0 keeps none
     */
    protected TileMapLayer(String source, TileServiceRenderingParameters parameters, int cacheSize) {
        this.source = source;
        // Null is replaced with defaults, so createRendererImpl can read every parameter without a
        // check.
        this.parameters = parameters != null ? parameters : new TileServiceRenderingParameters();
        this.cacheSize = cacheSize;
    }

    /**
     * The service of the tiles, connected; null when it does not answer.
     */
    protected abstract TileMapService connectService();

    @Override
    protected MapService createService() {
        TileMapService service = connectService();
        if (service == null) {
            // A null from connectService becomes this exception, naming the source, instead of a
            // layer without a service.
            throw new IllegalStateException("Tile service does not answer: " + source);
        }
        // With cacheSize 0 or less, or when the engine gives no cached service, the connected
        // service itself is returned.
        return service.cached(cacheSize);
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public MapRenderer getMapRenderer() {
        return mapViewRenderer;
    }

    @Override
    public MapRenderer createRendererImpl(MapController mapController) {
        // Disposes the earlier renderer first, so this method can be called again without holding
        // two native renderers.
        removeRenderer();
        mapViewRenderer = new MapViewRenderer(Native.TileServiceRendererCreateWithParams(
                mapController.getSurface().getHandle(), getService().getHandle(), parameters.getScaleFactor(),
                parameters.isUseCache(), parameters.isSmooth(), parameters.isDrawLabels(), parameters.isPreload()));
        return mapViewRenderer;
    }

    @Override
    public void removeRenderer() {
        // Nulling after dispose makes a repeated call, such as from onDispose, do nothing.
        if (mapViewRenderer != null) {
            mapViewRenderer.dispose();
            mapViewRenderer = null;
        }
    }

    @Override
    protected void onDispose() {
        removeRenderer();
    }
}
