package com.zenvozo.ade.core.util.bitmap;

import com.zenvozo.ade.core.ADE;

import java.io.Serializable;

/**
 * Pixel size a bitmap is loaded at.
 */
public class BitmapSize implements Serializable {

    public final int width;
    public final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Size from two dimension resources.
     */
    public static BitmapSize create(int widthDimenRes, int heightDimenRes) {
        // Reads dimensions through ADE, so it throws before ADE is initialized.
        return new BitmapSize(ADE.getDimensionPixelSize(widthDimenRes), ADE.getDimensionPixelSize(heightDimenRes));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Cache key of the image under the key at this size.
     */
    public String clarifyKey(String key) {
        // "photo" at 200x100 gives "photo_200x100", so each size of one image is cached apart.
        return key + "_" + width + "x" + height;
    }
}
