package com.zenvozo.carrymap.sdk.map.manager.graphics;

/**
 * Changes of the graphics a {@link GraphicsManager} shows.
 */
public interface GraphicsListener {

    /**
     * The graphics were drawn again.
     *
     * @param message what changed, as the caller of invalidate told it, or null
     */
    default void onInvalidate(String message) {
    }

    /**
     * @param graphics         the graphics put on the map
     * @param replacedGraphics the graphics it replaced under the same id, or null
     */
    void onAdded(Graphics graphics, Graphics replacedGraphics);

    /**
     * No graphics are left on the map.
     */
    void onClear();

    /**
     * The user tapped a clickable graphics.
     */
    void onClicked(Graphics graphics);

    /**
     * Called once per removed graphics, after it has left the map. It is not called for an id that
     * had no graphics.
     */
    void onRemoved(Graphics graphics);
}
