/*
 * Builds a map layer over a service that draws whole pictures, and can turn that service into a
 * tile service. createService connects the image service. When tiling parameters were given, it
 * also asks the engine for a tile service, cached if the size is above 0. createRendererImpl then
 * picks a tile renderer when that tile service exists and a picture renderer otherwise. Subclasses
 * supply only the connected image service.
 */
package com.zenvozo.carrymap.sdk.services;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.ImageRequestMode;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapViewRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.ImageService;
import com.zenvozo.carrymap.sdk.map.service.MapService;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;

import java.util.UUID;

/**
 * 图片图层: a layer drawn from pictures a service draws on request. With tiling parameters the
 * pictures are cut into tiles, so they can be cached; else each view is asked for whole.
 */
public abstract class ImageMapLayer extends MapLayer {
    private static final long serialVersionUID = 3312658106477395024L;

    protected final String source;
    /**
     * A fresh random id for each constructed layer; nothing in this class changes it afterwards.
     */
    protected final String uid = UUID.randomUUID().toString();
    /**
     * Null means no tiling: createService then leaves tileService null, and the renderer asks the
     * image service for whole pictures of each view.
     */
    private final ToTileServiceParameters toTileServiceParameters;
    private final TileServiceRenderingParameters parameters;
    private final int cacheSize;

    /**
     * Transient, so a deserialized layer starts without a renderer; protected so subclasses can
     * return it from getMapRenderer.
     */
    protected transient MapViewRenderer mapViewRenderer;
    /**
     * Set only by createService, and only when tiling parameters were given and the engine made a
     * tile service; createRendererImpl reads it to choose the renderer.
     */
    private transient TileMapService tileService;

    /**
     * Pictures asked for each view, not cached.
     */
    protected ImageMapLayer(String source) {
        // No tiling, no rendering parameters and a cache size of 0; the other constructor replaces
        // the null rendering parameters with defaults.
        this(source, null, null, 0);
    }

    /**
     * @param cacheSize megabytes of tiles kept; 0 keeps none
     */
    protected ImageMapLayer(String source, ToTileServiceParameters toTileServiceParameters,
                            TileServiceRenderingParameters parameters, int cacheSize) {
        this.source = source;
        this.toTileServiceParameters = toTileServiceParameters;
        // Null is replaced with defaults, so createRendererImpl can read every rendering parameter
        // without a check.
        this.parameters = parameters != null ? parameters : new TileServiceRenderingParameters();
        this.cacheSize = cacheSize;
    }

    /**
     * The service drawing the pictures, connected; null when it does not answer.
     */
    protected abstract ImageService getImageService();

    public String getUid() {
        return uid;
    }

    @Override
    protected MapService createService() {
        ImageService imageService = getImageService();
        if (imageService == null) {
            throw new IllegalStateException("Image service does not answer: " + source);
        }
        // Cleared first, so a tile service from an earlier call is not kept when this call makes
        // none.
        tileService = null;
        ToTileServiceParameters p = toTileServiceParameters;
        if (p != null) {
            // A null spatial reference is passed as handle 0. A returned 0 means the engine made
            // no tile service, and the layer then keeps drawing whole pictures.
            long tiles = Native.ImageServiceToTileService3(imageService.getHandle(),
                    p.getSpatialReference() == null ? 0 : p.getSpatialReference().getHandle(),
                    p.getOriginX(), p.getOriginY(), p.getTileSize(), p.getDpi(), p.getResolutions(), p.isTransparent());
            if (tiles != 0) {
                // cached keeps this tile service unchanged when cacheSize is 0 or less, or when
                // the engine gives no cached one.
                tileService = new TileMapService(tiles).cached(cacheSize);
            }
        }
        // The image service is returned even when tiles were made; the tile service lives only in
        // tileService.
        return imageService;
    }

    @Override
    public MapRenderer createRendererImpl(MapController mapController) {
        // Disposes the renderer of an earlier call, so only one native renderer is held at a time.
        removeRenderer();
        long surface = mapController.getSurface().getHandle();
        // With tileService set, the tile renderer takes the stored rendering parameters; otherwise
        // the picture renderer draws from getService() in IDLE request mode. The tile path is
        // taken only after createService has set tileService.
        long renderer = tileService != null
                ? Native.TileServiceRendererCreateWithParams(surface, tileService.getHandle(), parameters.getScaleFactor(),
                parameters.isUseCache(), parameters.isSmooth(), parameters.isDrawLabels(), parameters.isPreload())
                : Native.ImageServiceRendererCreate(surface, getService().getHandle(), ImageRequestMode.IDLE.value);
        mapViewRenderer = new MapViewRenderer(renderer);
        return mapViewRenderer;
    }

    @Override
    public void removeRenderer() {
        if (mapViewRenderer != null) {
            // Nulling after dispose makes a repeated call, such as onDispose after removeRenderer,
            // do nothing.
            mapViewRenderer.dispose();
            mapViewRenderer = null;
        }
    }

    @Override
    protected void onDispose() {
        removeRenderer();
    }
}
