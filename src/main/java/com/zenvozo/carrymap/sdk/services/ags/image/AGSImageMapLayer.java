/*
 * Gives ImageMapLayer an ArcGIS map service at the address kept in source, and exposes the layer's
 * renderer, source and type.
 */
package com.zenvozo.carrymap.sdk.services.ags.image;

import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.ImageService;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;
import com.zenvozo.carrymap.sdk.services.ImageMapLayer;

/**
 * The layer of an ArcGIS map service without a tile cache.
 */
public class AGSImageMapLayer extends ImageMapLayer {
    private static final long serialVersionUID = -4637121408870162190L;

    public static final String TYPE = "ags";

    public AGSImageMapLayer(String url, ToTileServiceParameters toTileServiceParameters,
                            TileServiceRenderingParameters parameters, int cacheSize) {
        super(url, toTileServiceParameters, parameters, cacheSize);
    }

    @Override
    protected ImageService getImageService() {
        // A new service is made and connected on each call. When it does not connect, null is
        // returned and ImageMapLayer.createService throws.
        AGSImageService service = new AGSImageService(source);
        return service.connect() ? service : null;
    }

    @Override
    public MapRenderer getMapRenderer() {
        // Null until createRendererImpl runs, and null again after removeRenderer.
        return mapViewRenderer;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
