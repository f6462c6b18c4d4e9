/*
 * Bitmaps sit in an LruCache whose capacity and entry sizes are both counted in kilobytes, so
 * eviction follows the memory images take.
 */
package com.zenvozo.ade.core.cache.manager.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.zenvozo.ade.core.cache.Cache;

/**
 * Bitmaps kept in memory, least recently used first out, within an eighth of the heap.
 */
public class BmpMemoryManager implements Cache.Manager<Bitmap> {

    private final LruCache<String, Bitmap> cache;

    public BmpMemoryManager() {
        // An eighth of the maximum heap in KB, e.g. a 256 MB heap gives 32768, never below 1024.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // At least 1, so tiny bitmaps still count against the capacity.
                return Math.max(value.getByteCount() / 1024, 1);
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, Bitmap value) {
        cache.put(key, value);
    }
}
