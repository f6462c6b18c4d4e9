package com.zenvozo.carrymap.sdk.services.mapboxtile;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.services.TileMapService;

/**
 * The tiles of an MBTiles file.
 */
public class MapboxTileService extends TileMapService {

    public MapboxTileService(String path) {
        super(Native.MapboxTileserviceCreate(path));
    }

    /**
     * True when the file holds tiles.
     */
    public boolean isValid() {
        // A 0 handle is checked first, so no native call reads levels without a service.
        return handle != 0 && getLevelCount() > 0;
    }
}
