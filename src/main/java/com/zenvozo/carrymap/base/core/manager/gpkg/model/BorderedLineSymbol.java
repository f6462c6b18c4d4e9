package com.zenvozo.carrymap.base.core.manager.gpkg.model;

import android.graphics.Color;

import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;

/**
 * A line drawn over a wider line of another colour, its border: a multi-layer symbol of two
 * simple lines, the border at the bottom. A multi-layer symbol of a single simple line is a line
 * without border. Every change goes to the engine's symbol itself, so a wrapped symbol changes
 * where it is used.
 */
public class BorderedLineSymbol extends MultiLayerSymbol {

    /**
     * Changing it makes symbols serialized before unreadable.
     */
    private static final long serialVersionUID = -1790577219542917658L;

    /**
     * Wraps the engine symbol behind the handle; changes through this wrapper reach that symbol.
     */
    private BorderedLineSymbol(long handle) {
        super(handle);
    }

    /**
     * A new line of the given colour and width with a border of the given colour on each side.
     */
    public BorderedLineSymbol(int color, double size, int outlineColor, double outlineSize) {
        super();
        // The border goes first so it lies under the line. Size 4 with outline 1 gives a border 6
        // wide.
        addLayer(createLine(outlineColor, size + 2 * outlineSize));
        addLayer(createLine(color, size));
    }

    private static SimpleLineSymbol createLine(int color, double width) {
        SimpleLineSymbol line = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color, width, LineSymbolEx.JoinType.ROUND);
        line.setCapType(LineSymbolEx.CapType.ROUND);
        return line;
    }

    /**
     * The symbol as a bordered line; null when it is not one, as for a single simple line or
     * any other kind of symbol.
     */
    public static BorderedLineSymbol createSymbol(Symbol symbol) {
        // Already a bordered line, so it is returned itself.
        if (symbol instanceof BorderedLineSymbol) {
            return (BorderedLineSymbol) symbol;
        }
        if (symbol == null || symbol.getType() != Symbol.Type.MULTI_LAYER) {
            return null;
        }
        MultiLayerSymbol multiLayer = (MultiLayerSymbol) symbol;
        int count = multiLayer.getLayerCount();
        // One layer is a line without border, and two are a line over its border. Any other count
        // is not a bordered line.
        if (count < 1 || count > 2) {
            return null;
        }
        for (int i = 0; i < count; i++) {
            Symbol layer = multiLayer.getLayer(i);
            // Every layer must be a simple line, as getLine and getBorder cast them.
            if (layer == null || layer.getType() != Symbol.Type.SIMPLE_LINE) {
                return null;
            }
        }
        // Shares the handle, so changes reach the given symbol.
        return new BorderedLineSymbol(multiLayer.getHandle());
    }

    /** The line on top. */
    private SimpleLineSymbol getLine() {
        // The last layer, which is the only one for a line without border.
        return (SimpleLineSymbol) getLayer(getLayerCount() - 1);
    }

    /** The border under the line; null for a line without one. */
    private SimpleLineSymbol getBorder() {
        return getLayerCount() == 2 ? (SimpleLineSymbol) getLayer(0) : null;
    }

    public int getColor() {
        return getLine().getColor();
    }

    public void setColor(int color) {
        getLine().setColor(color);
    }

    /** Width of the line without its border. */
    public double getSize() {
        return getLine().getWidth();
    }

    public void setSize(double size) {
        double outlineSize = getOutlineSize();
        getLine().setWidth(size);
        SimpleLineSymbol border = getBorder();
        if (border != null) {
            border.setWidth(size + 2 * outlineSize);
        }
    }

    public SimpleLineSymbol.Style getStyle() {
        return getLine().getStyle();
    }

    public void setStyle(SimpleLineSymbol.Style style) {
        getLine().setStyle(style);
        SimpleLineSymbol border = getBorder();
        if (border != null) {
            border.setStyle(style);
        }
    }

    public LineSymbolEx.JoinType getJoinType() {
        return getLine().getJoinType();
    }

    public LineSymbolEx.CapType getCapType() {
        return getLine().getCapType();
    }

    /** True when the border is shown: there is one and its colour is not fully transparent. */
    public boolean isOutline() {
        SimpleLineSymbol border = getBorder();
        return border != null && Color.alpha(border.getColor()) != 0;
    }

    /** Shows the border opaque, or hides it by making it fully transparent. */
    public void setOutline(boolean outline) {
        SimpleLineSymbol border = getBorder();
        if (border == null) {
            return;
        }
        int color = border.getColor();
        // Only alpha changes: a half transparent border shows fully opaque after setOutline(true).
        border.setColor(Color.argb(outline ? 0xFF : 0, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public int getOutlineColor() {
        SimpleLineSymbol border = getBorder();
        return border == null ? 0 : border.getColor();
    }

    public void setOutlineColor(int color) {
        SimpleLineSymbol border = getBorder();
        if (border != null) {
            border.setColor(color);
        }
    }

    /** Width of the border on each side of the line. */
    public double getOutlineSize() {
        SimpleLineSymbol border = getBorder();
        // Never negative: a border narrower than its line gives 0.
        return border == null ? 0 : Math.max(0, (border.getWidth() - getLine().getWidth()) / 2);
    }

    public void setOutlineSize(double outlineSize) {
        SimpleLineSymbol border = getBorder();
        if (border != null) {
            border.setWidth(getLine().getWidth() + 2 * outlineSize);
        }
    }
}
