package com.zenvozo.carrymap.sdk.map.manager.graphics;

import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.io.Serializable;

/**
 * A geometry drawn over the map with a symbol, kept by a {@link GraphicsManager} under its id.
 */
public class Graphics implements Serializable {

    /**
     * Fixed, so that graphics saved into a bundle can be read back; the geometry and the symbol
     * are serialized with the graphics.
     */
    private static final long serialVersionUID = -2519806433717035562L;

    /**
     * The key in the manager; it is final so it cannot drift from that key.
     */
    private final int id;
    private Geometry geometry;
    private Symbol symbol;
    private boolean isClickable;

    public Graphics(int id, Geometry geometry, Symbol symbol) {
        this.id = id;
        this.geometry = geometry;
        this.symbol = symbol;
    }

    public int getId() {
        return id;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * The new geometry shows after the manager's next invalidate.
     */
    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    /**
     * The new symbol shows after the manager's next invalidate.
     */
    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    /**
     * @return true if a tap on the graphics is told to the manager's listeners.
     */
    public boolean isClickable() {
        return isClickable;
    }

    /**
     * The renderer gets the flag at the next draw. A tap is reported only if the flag is still set
     * when the tap is handled.
     */
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }
}
