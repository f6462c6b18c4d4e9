package com.zenvozo.carrymap.sdk.map.renderer;

import java.io.Serializable;

/**
 * How the tiles of a service are drawn: their scale, whether they are cached, smoothed and
 * preloaded around the visible area, and whether vector tiles draw their labels.
 */
public class TileServiceRenderingParameters implements Serializable {

    /**
     * Fixed so that stored instances still read after compatible changes to the class. Changing it
     * makes earlier stored instances unreadable.
     */
    private static final long serialVersionUID = 6418270923815522517L;

    /**
     * All fields are final and set only in the constructor, so an instance never changes.
     */
    private final double scaleFactor;
    private final boolean useCache;
    private final boolean smooth;
    private final boolean drawLabels;
    private final boolean preload;

    /**
     * Tiles at their own size, cached, smoothed, with labels, without preloading.
     */
    public TileServiceRenderingParameters() {
        this(1.0, true, true, true, false);
    }

    /**
     * @param scaleFactor how much larger than its own pixels a tile is drawn
     * @param useCache    keep the tiles in the engine's cache
     * @param smooth      filter tiles drawn between their levels
     * @param drawLabels  draw the labels of vector tiles
     * @param preload     load the tiles around the visible area too
     */
    public TileServiceRenderingParameters(double scaleFactor, boolean useCache, boolean smooth, boolean drawLabels,
                                          boolean preload) {
        // A scale factor of 2.0, for example, draws a 256-pixel tile over 512 pixels.
        this.scaleFactor = scaleFactor;
        this.useCache = useCache;
        this.smooth = smooth;
        this.drawLabels = drawLabels;
        this.preload = preload;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public boolean isDrawLabels() {
        return drawLabels;
    }

    public boolean isPreload() {
        return preload;
    }
}
