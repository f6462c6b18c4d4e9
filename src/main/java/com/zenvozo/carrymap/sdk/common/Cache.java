/*
 * Static, non-instantiable wrappers over the engine's tile cache calls: read its size, cap it, and
 * clear the caches of all cached tile services.
 */
package com.zenvozo.carrymap.sdk.common;

import com.zenvozo.carrymap.sdk.Native;

/**
 * The engine's tile cache.
 */
public final class Cache {
    private Cache() {
    }

    public static long getCacheSize() {
        return Native.CacheGetSize();
    }

    public static void setMaxSize(long size) {
        Native.CacheSetMaxSize(size);
    }

    public static void clearCache() {
        Native.CachedTileServiceClearAllCaches();
    }
}
