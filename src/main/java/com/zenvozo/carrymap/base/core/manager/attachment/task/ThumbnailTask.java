/*
 * Loads an attachment's bitmap at a requested size on a background thread, as a task over a bitmap
 * cache. The cache key is the item's own key passed through bitmapSize.clarifyKey. A failed load
 * returns null and leaves a user message in errorMessage for the caller to read.
 */
package com.zenvozo.carrymap.base.core.manager.attachment.task;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.cache.task.CacheTask;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.IAttachmentItem;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;

public class ThumbnailTask extends CacheTask<Void, Void, Bitmap> {

    private final IAttachmentItem attachmentItem;
    private final ILayer layer;
    private BitmapSize bitmapSize;

    /**
     * This stays null after a successful load. Only onBackground sets it, and only when loading
     * fails.
     */
    private Message errorMessage;


    public ThumbnailTask(DisposeHelper disposeHelper, Cache<Bitmap> cache, IAttachmentItem attachmentItem, ILayer layer,
                         BitmapSize bitmapSize) {
        super(disposeHelper, bitmapSize.clarifyKey(attachmentItem.getCacheKey()), cache);

        this.attachmentItem = attachmentItem;
        this.layer = layer;
        this.bitmapSize = bitmapSize;
    }


    public Message getErrorMessage() {
        return errorMessage;
    }


    @Override
    protected Bitmap onBackground(Void... params) {
        try {
            return attachmentItem.getBitmap((FeatureLayer) layer, bitmapSize);
        } catch (OutOfMemoryError e) {
            errorMessage = new Message(R.string.header_sorry, R.string.msg_no_available_memory_to_load_photo);
        } catch (Exception e) {
            errorMessage = new Message(R.string.header_sorry, R.string.msg_failed_load_media);
        }
        return null;
    }

}
