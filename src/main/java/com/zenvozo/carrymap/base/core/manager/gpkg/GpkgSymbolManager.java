package com.zenvozo.carrymap.base.core.manager.gpkg;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.BorderedLineSymbol;
import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.PictureMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Makes the symbols new GeoPackage layers and categories start with, in the sizes the symbol
 * editor uses by default.
 */
public class GpkgSymbolManager {

    /** Alpha of a polygon's fill, so the map stays visible under it. */
    private static final int FILL_ALPHA = 0x80;

    /** The colour resource as a colour. */
    public int getColor(int colorResId) {
        return ADE.getColor(colorResId);
    }

    /**
     * A symbol of the colour for the geometry type: a circle with a black ring for points, a line
     * with a white border for lines, a translucent fill with a solid outline for polygons; null for
     * any other type.
     */
    public Symbol getSymbol(Geometry.Type geometryType, int color) {
        // A null type throws here, as switching on a null enum does.
        switch (geometryType) {
            case POINT:
            // A multipoint takes the same marker as a point.
            case MULTIPOINT:
                SimpleMarkerSymbol marker = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, color,
                        ADE.getFloat(R.dimen.frg_symbol_simple_point_default_size));
                marker.setOutline(true);
                marker.setOutlineColor(Color.BLACK);
                marker.setOutlineSize(ADE.getFloat(R.dimen.frg_symbol_simple_point_outline_size));
                return marker;
            case POLYLINE:
                // The white border runs on each side, so the whole line is the default size plus
                // twice the outline size.
                return new BorderedLineSymbol(color, ADE.getFloat(R.dimen.frg_symbol_line_default_size),
                        Color.WHITE, ADE.getFloat(R.dimen.frg_symbol_line_outline_size));
            case POLYGON:
                // FILL_ALPHA 0x80 is 128 of 255, about half opaque; the outline keeps the colour's
                // own alpha.
                SimpleFillSymbol fill = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID,
                        Color.argb(FILL_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
                SimpleLineSymbol outline = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color,
                        ADE.getFloat(R.dimen.frg_symbol_fill_outline_size), LineSymbolEx.JoinType.ROUND);
                outline.setCapType(LineSymbolEx.CapType.ROUND);
                fill.setOutlineSymbol(outline);
                return fill;
            default:
                // Callers get null for any other type and must handle it.
                return null;
        }
    }

    /** A marker showing the picture. */
    public Symbol getPictureSymbol(Bitmap bitmap) {
        return new PictureMarkerSymbol(bitmap, ADE.getFloat(R.dimen.frg_symbol_picture_point_default_size));
    }

    /** The line a track is drawn with while it is recorded. */
    public Symbol getTrackLine() {
        // The track uses the editing line width, not the default line size of new layers.
        return new BorderedLineSymbol(ADE.getColor(R.color.gpkg_symbol_selected_line_color),
                ADE.getFloat(R.dimen.gpkg_symbol_first_line_size), Color.WHITE,
                ADE.getFloat(R.dimen.frg_symbol_line_outline_size));
    }
}
