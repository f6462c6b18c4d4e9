package com.zenvozo.carrymap.sdk.map.service;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.util.Map;

/**
 * A service that draws a picture of any extent of its map on request.
 */
public class ImageService extends MapService {

    public ImageService(long handle) {
        super(handle);
    }

    /**
     * Draws the extent into a picture, waiting for it.
     *
     * @param extent           the area to draw
     * @param spatialReference the spatial reference of the picture
     * @param dpi              the resolution the picture is drawn for
     * @param width            width in pixels
     * @param height           height in pixels
     * @param layerIds         the layers to draw; empty draws them all
     * @param layerDefs        a filter expression per layer id
     * @param state            values handed to the engine with the request
     * @param trackCancel      stops the request, or null
     * @return the picture, or null when the service gave none
     */
    public Bitmap requestImage(Envelope extent, SpatialReference spatialReference, int dpi, int width, int height,
                               int[] layerIds, Map<Integer, String> layerDefs, Object[] state, TrackCancel trackCancel) {
        // A null or empty extent gives null without asking the engine.
        if (extent == null || extent.isEmpty()) {
            return null;
        }
        // The extent is converted to the picture's reference first, so the bounds sent match the
        // reference handle sent beside them.
        Envelope area = extent.castToProjection(spatialReference);
        // Ids and filters go to the engine as two arrays. Both come from the same map, so entry i
        // of each belongs to the same layer. A null map sends two empty arrays.
        Object[] layerDefIds = layerDefs == null ? new Object[0] : layerDefs.keySet().toArray();
        Object[] defs = layerDefs == null ? new Object[0] : layerDefs.values().toArray();
        // The engine takes width, height, dpi in that order, not the order of this method's
        // parameters. Null layerIds become an empty array, which draws every layer.
        Object image = Native.ImageServiceRequestImage(handle, area.getXMin(), area.getYMin(), area.getXMax(), area.getYMax(),
                spatialReference == null ? 0 : spatialReference.getHandle(), width, height, dpi,
                layerIds == null ? new int[0] : layerIds, layerDefIds, defs,
                trackCancel == null ? 0 : trackCancel.getHandle(), null, state);
        // Anything that is not a Bitmap, null included, gives null.
        return image instanceof Bitmap ? (Bitmap) image : null;
    }
}
