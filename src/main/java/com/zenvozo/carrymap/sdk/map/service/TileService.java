package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.Native;

/**
 * A source of map tiles served by the engine, drawn over the map by the map view.
 */
public interface TileService {

    /**
     * @return the handle the engine gave the service.
     */
    long getHandle();

    /**
     * The same tiles as one picture of any extent.
     *
     * @param scaleFactor how much larger than its own pixels a tile is drawn
     */
    default ImageService toImageService(double scaleFactor) {
        // Each call wraps the handle the engine returns in a new ImageService.
        return new ImageService(Native.TileServiceToImageService(getHandle(), scaleFactor));
    }
}
