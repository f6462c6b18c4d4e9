package com.zenvozo.ade.core.util.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvozo.ade.core.util.file.FileInput;
import com.zenvozo.ade.core.util.stream.StreamUtils;

import java.io.InputStream;

/**
 * Decodes bitmaps sampled down to about the size they are shown at, so large images do not take
 * more memory than the view needs.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The largest power of two sample size that keeps both sides at or above the requested size,
     * e.g. 4000x3000 for 1000x1000 gives 2.
     */
    public static int calculateScaleRatio(BitmapFactory.Options options, BitmapSize size) {
        int height = options.outHeight;
        int width = options.outWidth;
        int ratio = 1;
        // Without a usable target size the image is decoded at full size.
        if (size == null || size.width <= 0 || size.height <= 0) {
            return ratio;
        }
        // An image no larger than the target keeps ratio 1.
        if (height > size.height || width > size.width) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Halves are tested so the decoded sides stay at or above the target: 4000x3000 for
            // 1000x1000 stops at 2, giving 2000x1500.
            while ((halfHeight / ratio) >= size.height && (halfWidth / ratio) >= size.width) {
                ratio *= 2;
            }
        }
        return ratio;
    }

    /**
     * The drawable resource decoded at about the given size; null when it is no bitmap.
     */
    public static Bitmap decodeSampled(Resources resources, int resId, BitmapSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        // For a resource that is no bitmap the bounds stay unusable, the ratio stays 1, and the
        // second decode returns null.
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateScaleRatio(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * The image of the file input decoded at about the given size; null when it can't be read or
     * is no image. The input is opened twice, once for the bounds and once for the pixels.
     */
    public static Bitmap decodeSampled(FileInput fileInput, BitmapSize size) {
        if (fileInput == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A stream read once can't be rewound, so each pass opens its own.
        InputStream stream = fileInput.getInputStream();
        if (stream == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(stream, null, options);
        } finally {
            // Closed even when decoding throws.
            StreamUtils.close(stream);
        }
        options.inSampleSize = calculateScaleRatio(options, size);
        options.inJustDecodeBounds = false;
        stream = fileInput.getInputStream();
        if (stream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            StreamUtils.close(stream);
        }
    }
}
