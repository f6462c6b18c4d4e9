/*
 * A picture marker that holds no state in Java; the bitmap and the size both go to the engine.
 */
package com.zenvozo.carrymap.sdk.display;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 图片点符号: a picture drawn at a point, size millimetres high.
 */
public class PictureMarkerSymbol extends MarkerSymbol {

    PictureMarkerSymbol(long handle) {
        super(handle, Type.PICTURE_MARKER);
    }

    /**
     * The engine symbol must exist before the setters run, because they write through its handle.
     */
    public PictureMarkerSymbol(Bitmap bitmap, double size) {
        this(Native.PictureMarkerSymbolCreate());
        setBitmap(bitmap);
        setSize(size);
    }

    public void setBitmap(Bitmap bitmap) {
        Native.PictureMarkerSymbolSetBitmap(handle, bitmap);
    }
}
