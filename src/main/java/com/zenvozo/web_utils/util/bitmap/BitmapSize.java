/*
 * Holds a pixel width and height, readable as public final fields or through getters. It is
 * Serializable, so it can be put in a Bundle.
 */
package com.zenvozo.web_utils.util.bitmap;

import java.io.Serializable;

/**
 * Pixel size an image is decoded at.
 */
public class BitmapSize implements Serializable {

    public final int width;
    public final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
