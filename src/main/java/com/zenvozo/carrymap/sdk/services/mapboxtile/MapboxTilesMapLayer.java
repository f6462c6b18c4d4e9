/*
 * Gives TileMapLayer the tiles of an MBTiles file at the path kept in source, with default
 * rendering parameters and no cache.
 */
package com.zenvozo.carrymap.sdk.services.mapboxtile;

import com.zenvozo.carrymap.sdk.services.TileMapLayer;
import com.zenvozo.carrymap.sdk.services.TileMapService;

/**
 * The layer of an MBTiles file.
 */
public class MapboxTilesMapLayer extends TileMapLayer {
    private static final long serialVersionUID = 8016250960345317284L;

    public static final String TYPE = "mbtiles";

    public MapboxTilesMapLayer(String path) {
        super(path);
    }

    @Override
    protected TileMapService connectService() {
        // isValid rejects a file the engine could not open or that has no levels, and the null
        // makes TileMapLayer.createService throw.
        MapboxTileService service = new MapboxTileService(source);
        return service.isValid() ? service : null;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
