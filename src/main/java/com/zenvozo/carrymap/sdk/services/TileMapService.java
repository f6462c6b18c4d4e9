package com.zenvozo.carrymap.sdk.services;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.service.MapService;
import com.zenvozo.carrymap.sdk.map.service.TileService;

/**
 * A map service that serves tiles in levels of resolution.
 */
public class TileMapService extends MapService implements TileService {

    public TileMapService(long handle) {
        super(handle);
    }

    public int getLevelCount() {
        return Native.TileServiceGetLevelCount(handle);
    }

    public int getTileWidth() {
        return Native.TileServiceGetTileWidth(handle);
    }

    public int getTileHeight() {
        return Native.TileServiceGetTileHeight(handle);
    }

    /**
     * The same tiles kept in the engine's cache once loaded, up to the size.
     *
     * @param cacheSize megabytes; 0 or less keeps this service as it is
     */
    public TileMapService cached(int cacheSize) {
        // 0 or a negative size means no cache.
        if (cacheSize <= 0) {
            return this;
        }
        long cached = Native.CachedTileServiceCreate(handle, 1 << 20, cacheSize, true);
        // When the engine can't make the cache (handle 0), the uncached service is returned, so
        // this never gives null.
        return cached == 0 ? this : new TileMapService(cached);
    }
}
