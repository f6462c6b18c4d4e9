package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.io.Serializable;

/**
 * How a service that draws pictures is cut into tiles, so the pictures can be cached: the tiling's
 * spatial reference and origin, the tile size and the resolution of each level.
 */
public class ToTileServiceParameters implements Serializable {

    /**
     * Fixed so that stored instances still read after compatible changes to the class.
     */
    private static final long serialVersionUID = -3170542312553212446L;

    private final SpatialReference spatialReference;
    private final double originX;
    private final double originY;
    private final int tileSize;
    private final int dpi;
    /**
     * Held and returned as the very array the caller passed in. For example, 156543.03 units per
     * pixel times a 256-pixel tile makes a tile about 40075016 units wide at that level.
     */
    private final double[] resolutions;
    private final boolean transparent;

    /**
     * @param spatialReference the spatial reference of the tiles
     * @param originX          left edge of the tiling
     * @param originY          top edge of the tiling
     * @param tileSize         width and height of a tile in pixels
     * @param dpi              the resolution tiles are drawn for
     * @param resolutions      map units per pixel of each level, largest first
     * @param transparent      true if the empty parts of a tile stay see-through
     */
    public ToTileServiceParameters(SpatialReference spatialReference, double originX, double originY, int tileSize,
                                   int dpi, double[] resolutions, boolean transparent) {
        // All fields are set only here.
        this.spatialReference = spatialReference;
        this.originX = originX;
        this.originY = originY;
        this.tileSize = tileSize;
        this.dpi = dpi;
        this.resolutions = resolutions;
        this.transparent = transparent;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getDpi() {
        return dpi;
    }

    public double[] getResolutions() {
        return resolutions;
    }

    public boolean isTransparent() {
        return transparent;
    }
}
