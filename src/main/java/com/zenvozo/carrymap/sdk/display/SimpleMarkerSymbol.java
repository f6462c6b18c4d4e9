package com.zenvozo.carrymap.sdk.display;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 简单点符号: a shape filled with a colour, with an optional outline. The shape is drawn with a
 * fill symbol of the engine, whose outline is the marker's outline.
 */
public class SimpleMarkerSymbol extends MarkerSymbol {

    /**
     * Shapes; the ordinal is the engine's style code.
     */
    public enum Style {
        CIRCLE,
        SQUARE,
        TRIANGLE,
        HEXAGON,
        STAR,
        DIAMOND,
        CROSS,
        X
    }

    SimpleMarkerSymbol(long handle) {
        super(handle, Type.SIMPLE_MARKER);
    }

    public SimpleMarkerSymbol(Style style, int color, double size) {
        this(Native.SimpleMarkerSymbolCreate());
        setStyle(style);
        setColor(color);
        setSize(size);
    }

    public Style getStyle() {
        int code = Native.SimpleMarkerSymbolGetStyle(handle);
        Style[] styles = Style.values();
        return code >= 0 && code < styles.length ? styles[code] : null;
    }

    public void setStyle(Style style) {
        Native.SimpleMarkerSymbolSetStyle(handle, style.ordinal());
    }

    /**
     * The fill of the shape, made when the marker has none yet.
     */
    private SimpleFillSymbol fill() {
        // No fill, or a fill that is not a SimpleFillSymbol, is replaced by a new solid fill in
        // the marker's colour.
        Symbol fill = Symbol.fromHandle(Native.SimpleMarkerSymbolGetFillSymbol(handle));
        if (fill instanceof SimpleFillSymbol) {
            return (SimpleFillSymbol) fill;
        }
        SimpleFillSymbol created = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, getColor());
        // The new fill is stored in the engine, so later calls find it instead of making another.
        Native.SimpleMarkerSymbolSetFillSymbol(handle, created.getHandle());
        return created;
    }

    /**
     * Null when there is no outline or it is not a simple line. Even this query creates a fill in
     * the engine when the marker has none.
     */
    private SimpleLineSymbol outline() {
        Symbol outline = fill().getOutlineSymbol();
        return outline instanceof SimpleLineSymbol ? (SimpleLineSymbol) outline : null;
    }

    public boolean isOutline() {
        return outline() != null;
    }

    /**
     * Adds a solid outline in the current outline colour and size, or takes it away.
     */
    public void setOutline(boolean outline) {
        SimpleFillSymbol fill = fill();
        if (!outline) {
            fill.setOutlineSymbol(null);
        } else if (outline() == null) {
            // A new outline is only made when none exists, so a present one keeps its own colour
            // and width.
            fill.setOutlineSymbol(new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, outlineColor, outlineSize,
                    LineSymbolEx.JoinType.ROUND));
        }
    }

    /**
     * Kept for an outline added later; a present outline takes the value at once.
     */
    private transient int outlineColor = 0xFF000000;
    /**
     * Both fields are transient and Java skips field initialisers when reading, so a deserialised
     * marker holds 0 in both. outlineSize starts at 0 until it is set.
     */
    private transient double outlineSize;

    public int getOutlineColor() {
        SimpleLineSymbol outline = outline();
        return outline != null ? outline.getColor() : outlineColor;
    }

    public void setOutlineColor(int color) {
        // The value is stored even when an outline exists, so it also applies to an outline that
        // is removed and added again.
        outlineColor = color;
        SimpleLineSymbol outline = outline();
        if (outline != null) {
            outline.setColor(color);
        }
    }

    public double getOutlineSize() {
        SimpleLineSymbol outline = outline();
        return outline != null ? outline.getWidth() : outlineSize;
    }

    public void setOutlineSize(double size) {
        outlineSize = size;
        SimpleLineSymbol outline = outline();
        if (outline != null) {
            outline.setWidth(size);
        }
    }
}
