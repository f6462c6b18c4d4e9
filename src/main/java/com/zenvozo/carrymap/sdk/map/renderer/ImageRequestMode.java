package com.zenvozo.carrymap.sdk.map.renderer;

/**
 * When an image renderer asks its service for a new picture: after the map stops moving (IDLE) or
 * also while it moves, after a short timeout (TIMEOUT).
 */
public enum ImageRequestMode {
    IDLE(0),
    TIMEOUT(1);

    /**
     * Each constant keeps its own number, so reordering the constants does not change it.
     */
    public final int value;

    ImageRequestMode(int value) {
        this.value = value;
    }
}
