/*
 * Connects an OpenStreetMap layer to its tile service. connectService picks one of two paths by
 * its source. A template source gets a template tile service connected with a Web Mercator tiling
 * built here. Any other source gets the engine's OSM tile service. A null result from either path
 * means there is no service.
 */
package com.zenvozo.carrymap.sdk.osm;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.services.TileMapLayer;
import com.zenvozo.carrymap.sdk.services.TileMapService;

/**
 * The layer of an OpenStreetMap tile server. A source with "{" is the address template of the
 * tiles, cut in the usual Web Mercator levels; any other source draws the engine's OSM tiles.
 */
public class OsmMapLayer extends TileMapLayer {
    private static final long serialVersionUID = -8427260458233012617L;

    public static final String TYPE = "osm";

    private static final int WEB_MERCATOR_WKID = 3857;
    /**
     * Half the Web Mercator world width in metres; the tiling runs from -origin to +origin on each
     * axis.
     */
    private static final double WEB_MERCATOR_ORIGIN = 20037508.342787;
    /**
     * Metres per pixel at level 0, where one 256-pixel tile covers the whole world width of twice
     * the origin.
     */
    private static final double LEVEL0_RESOLUTION = 156543.03392800014;
    private static final int TILE_SIZE = 256;
    private static final int LEVELS = 20;

    public OsmMapLayer(String source) {
        super(source);
    }

    public OsmMapLayer(String source, TileServiceRenderingParameters parameters, int cacheSize) {
        super(source, parameters, cacheSize);
    }

    @Override
    protected TileMapService connectService() {
        if (source != null && source.contains("{")) {
            long handle = Native.TemplateTileServiceCreate();
            double[] resolutions = new double[LEVELS];
            // Each level halves the resolution: level 1 is 78271.517 and level 19 is about 0.2986
            // metres per pixel.
            for (int level = 0; level < LEVELS; level++) {
                resolutions[level] = LEVEL0_RESOLUTION / (1 << level);
            }
            // The handle is tested first so that a failed create never reaches connect. The x
            // origin is the left edge (-origin) and the y origin the top edge (+origin), and the
            // tile is square.
            boolean connected = handle != 0 && Native.TemplateTileServiceConnect(handle,
                    new SpatialReference(WEB_MERCATOR_WKID).getHandle(), -WEB_MERCATOR_ORIGIN, WEB_MERCATOR_ORIGIN,
                    resolutions, TILE_SIZE, TILE_SIZE, source);
            return connected ? new TileMapService(handle) : null;
        }
        long handle = Native.OsmTileServiceCreate();
        if (handle == 0) {
            return null;
        }
        // The result of connect is not checked on this path, so a created handle always yields a
        // service.
        Native.OsmTileServiceConnect(handle);
        return new TileMapService(handle);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
