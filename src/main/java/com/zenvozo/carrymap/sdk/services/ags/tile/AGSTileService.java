package com.zenvozo.carrymap.sdk.services.ags.tile;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.services.TileMapService;

/**
 * The tiles of a cached ArcGIS map service.
 */
public class AGSTileService extends TileMapService {
    private final String url;

    public AGSTileService(String url) {
        super(Native.AGSTileServiceCreate());
        this.url = url;
    }

    /**
     * @return false when the address is no tiled service
     */
    public boolean connect() {
        // A 0 handle is checked first, so no native connect is made without a service.
        return handle != 0 && Native.AGSTileServiceConnect(handle, url);
    }
}
