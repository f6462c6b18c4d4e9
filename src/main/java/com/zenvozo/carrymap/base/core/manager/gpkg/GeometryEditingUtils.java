package com.zenvozo.carrymap.base.core.manager.gpkg;

import android.graphics.Color;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Symbols of a geometry while it is drawn or edited on the map: the shape itself and a marker on
 * each vertex.
 */
public final class GeometryEditingUtils {

    /** Alpha of the fill of a polygon being edited, so the map stays visible under it. */
    private static final int FILL_ALPHA = 0x40;

    private GeometryEditingUtils() {
    }

    /**
     * @param lineColor          colour of the line, or of the outline of a polygon
     * @param vertexColor        colour of the vertex markers
     * @param vertexOutlineColor colour of the ring around each vertex marker
     * @param fillColor          colour of a polygon's fill, drawn translucent
     */
    public static MultiLayerSymbol createSymbolForEditing(Geometry.Type type, int lineColor, int vertexColor,
                                                          int vertexOutlineColor, int fillColor) {
        MultiLayerSymbol symbol = new MultiLayerSymbol();
        // One width serves both a polyline and a polygon's outline.
        double lineWidth = ADE.getFloat(R.dimen.gpkg_symbol_first_line_size);
        switch (type) {
            case POLYGON:
                // The colour keeps its red, green and blue but takes FILL_ALPHA: 0xFFFF0000
                // becomes 0x40FF0000, about a quarter opaque.
                SimpleFillSymbol fill = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID,
                        Color.argb(FILL_ALPHA, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
                fill.setOutlineSymbol(createLine(lineColor, lineWidth));
                symbol.addLayer(fill);
                break;
            case POLYLINE:
                symbol.addLayer(createLine(lineColor, lineWidth));
                break;
            // Points and other types get the vertex markers only.
            default:
                break;
        }
        // Layers draw in the order added, so the ring goes first and the vertex marker lies over
        // it.
        symbol.addLayer(new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, vertexOutlineColor,
                ADE.getFloat(R.dimen.gpkg_symbol_first_marker_size)));
        symbol.addLayer(new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, vertexColor,
                ADE.getFloat(R.dimen.gpkg_symbol_second_marker_size)));
        return symbol;
    }

    private static SimpleLineSymbol createLine(int color, double width) {
        SimpleLineSymbol line = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color, width, LineSymbolEx.JoinType.ROUND);
        line.setCapType(LineSymbolEx.CapType.ROUND);
        return line;
    }
}
