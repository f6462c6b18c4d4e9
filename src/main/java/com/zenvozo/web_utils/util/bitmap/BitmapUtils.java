package com.zenvozo.web_utils.util.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Bitmap decoding at a requested size.
 */
public class BitmapUtils {

    /**
     * No instances; static helpers only.
     */
    private BitmapUtils() {
    }

    /**
     * The drawable resource decoded at about the given size; null when it is no bitmap.
     */
    public static Bitmap decodeSampled(Resources resources, int resId, BitmapSize size) {
        // Hands off to the core BitmapUtils, converting this package's size type to its own.
        return com.zenvozo.ade.core.util.bitmap.BitmapUtils.decodeSampled(resources, resId,
                new com.zenvozo.ade.core.util.bitmap.BitmapSize(size.width, size.height));
    }
}
