package com.zenvozo.carrymap.sdk.map;

import android.graphics.Color;

/**
 * The pulsing point that marks the vertex being edited: its colour and the radii it pulses
 * between, in device units.
 */
public class Pulsar {

    /**
     * Alpha 128 of 255, so the pulsar is about half transparent.
     */
    public static final int DEFAULT_COLOR = Color.argb(128, 255, 64, 0);
    public static final double DEFAULT_MIN_RADIUS = 10;
    public static final double DEFAULT_MAX_RADIUS = 30;

    private final int color;
    private final double minRadius;
    private final double maxRadius;

    public Pulsar() {
        this(DEFAULT_COLOR, DEFAULT_MIN_RADIUS, DEFAULT_MAX_RADIUS);
    }

    /**
     * Radii are in device units and are kept as given.
     */
    public Pulsar(int color, double minRadius, double maxRadius) {
        this.color = color;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
    }

    public int getColor() {
        return color;
    }

    public double getMinRadius() {
        return minRadius;
    }

    public double getMaxRadius() {
        return maxRadius;
    }
}
