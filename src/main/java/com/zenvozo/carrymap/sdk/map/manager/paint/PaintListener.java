package com.zenvozo.carrymap.sdk.map.manager.paint;

import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * End of painting with the finger.
 */
public interface PaintListener {

    /**
     * @param geometry what was painted, or null if nothing was.
     */
    void onRendererStop(Geometry geometry);
}
