package com.zenvozo.carrymap.sdk.map.renderer;

import android.graphics.Color;

/**
 * Look of an arrow drawn with {@link ArrowRenderer}: a line of a colour and width with an outline.
 */
public class ArrowRendererStyle {

    private int color;
    private double widthInMM;
    /**
     * With no outline set, the outline is transparent and zero wide, so only the line shows.
     */
    private int outlineColor = Color.TRANSPARENT;
    private double outlineWidthInMM = 0;

    /**
     * The colour is an Android packed ARGB int, like Color.TRANSPARENT.
     */
    public ArrowRendererStyle(int color, double widthInMM) {
        this.color = color;
        this.widthInMM = widthInMM;
    }

    public int getColor() {
        return color;
    }

    public double getWidthInMM() {
        return widthInMM;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public double getOutlineWidthInMM() {
        return outlineWidthInMM;
    }

    public void setOutlineWidthInMM(double outlineWidthInMM) {
        this.outlineWidthInMM = outlineWidthInMM;
    }
}
