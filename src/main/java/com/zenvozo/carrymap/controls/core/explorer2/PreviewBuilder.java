/*
 * Wraps the loading of an item's preview in a CacheTask and hands it to a BitmapSource with a
 * placeholder. The background step asks the item for a preview at the configured width and height
 * and returns its bitmap. The task receives the DisposeHelper and the cache.
 */
package com.zenvozo.carrymap.controls.core.explorer2;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.cache.task.CacheTask;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapSource;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;

/**
 * Builds the bitmap source that loads an item's preview off the main thread, cached by source
 * and size when a cache is given.
 */
public class PreviewBuilder {

    private final DisposeHelper disposeHelper;
    private final Cache<Bitmap> cache;
    private final BitmapSize size;

    public PreviewBuilder(DisposeHelper disposeHelper, Cache<Bitmap> cache, BitmapSize size) {
        this.disposeHelper = disposeHelper;
        this.cache = cache;
        this.size = size;
    }

    /** The placeholder resource shows while the preview loads. */
    public BitmapSource build(int placeholderRes, final Item item) {
        // The key is the source pointer refined by the configured BitmapSize, so the same item at
        // another size gets another key.
        String key = size.clarifyKey(item.getSource().getPointer());
        CacheTask<Void, Void, Bitmap> task = new CacheTask<Void, Void, Bitmap>(disposeHelper, key, cache) {
            @Override
            protected Bitmap onBackground(Void... params) {
                try {
                    Preview preview = item.loadPreview(size.getWidth(), size.getHeight());
                    // A missing preview and a preview without a bitmap both give a null result.
                    return preview == null ? null : preview.getBitmap();
                } catch (InterruptedException e) {
                    // An interrupted load also gives null, the same as a missing preview.
                    return null;
                }
            }
        };
        return new BitmapSource(placeholderRes, 0, task);
    }
}
