/*
 * Gives TileMapLayer a cached ArcGIS map service at the address kept in source, and reports the
 * layer's type.
 */
package com.zenvozo.carrymap.sdk.services.ags.tile;

import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.services.TileMapLayer;
import com.zenvozo.carrymap.sdk.services.TileMapService;

/**
 * The layer of a cached ArcGIS map service.
 */
public class AGSTileMapLayer extends TileMapLayer {
    private static final long serialVersionUID = 1390526622153117684L;

    public static final String TYPE = "ags";

    public AGSTileMapLayer(String url) {
        // Default rendering parameters and no cache.
        super(url);
    }

    public AGSTileMapLayer(String url, TileServiceRenderingParameters parameters, int cacheSize) {
        super(url, parameters, cacheSize);
    }

    @Override
    protected TileMapService connectService() {
        // A new service is made and connected on each call. A zero handle or a failed connect
        // gives null, which TileMapLayer.createService turns into an exception.
        AGSTileService service = new AGSTileService(source);
        return service.connect() ? service : null;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
