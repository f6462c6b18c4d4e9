/*
 * Holds the two coordinates of a tile cache's origin, read from JSON through the @Expose fields.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.data;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 原点: the top left corner of a tile cache.
 */
public class Origin implements Serializable, JData {
    private static final long serialVersionUID = -6021788813520357917L;
    /**
     * Both coordinates stay 0 when the JSON leaves them out.
     */
    @Expose
    private double x;
    @Expose
    private double y;

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }
}
