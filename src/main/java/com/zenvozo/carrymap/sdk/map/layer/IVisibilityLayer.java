package com.zenvozo.carrymap.sdk.map.layer;

/**
 * A layer that can be shown or hidden.
 */
public interface IVisibilityLayer {

    boolean isVisible();

    /**
     * Shows the layer when true and hides it when false.
     */
    void setVisible(boolean visible);
}
