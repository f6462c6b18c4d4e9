package com.zenvozo.carrymap.sdk.map.manager.graphics;

import android.graphics.Bitmap;

import com.zenvozo.carrymap.sdk.display.PictureMarkerSymbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

/**
 * A picture pinned to a point of the map, its lower edge on the point.
 */
public class Marker extends Graphics {

    /**
     * Fixed, like the parent's, so saved markers can be read back.
     */
    private static final long serialVersionUID = 3307158612434569771L;

    /**
     * Size of the picture, in millimetres.
     */
    private static final double SIZE = 8.0;

    public Marker(int id, GeoPoint point, Bitmap bitmap) {
        super(id, point.toGeometry(), createSymbol(bitmap));
    }

    private static PictureMarkerSymbol createSymbol(Bitmap bitmap) {
        PictureMarkerSymbol symbol = new PictureMarkerSymbol(bitmap, SIZE);
        // Half the size, 4 of 8, lifts the centre of the picture so that its lower edge sits on
        // the point.
        symbol.setYOffset(SIZE / 2);
        return symbol;
    }
}
