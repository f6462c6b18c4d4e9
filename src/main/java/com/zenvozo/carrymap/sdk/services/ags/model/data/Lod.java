/*
 * Holds one level of a tile cache as read from JSON. Each field is marked @Expose, so a Gson that
 * excludes unmarked fields still fills it.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.data;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 级别 of a tile cache: its number, resolution and scale.
 */
public class Lod implements Serializable, JData {
    private static final long serialVersionUID = 4170203522189460231L;
    /**
     * A field missing from the JSON keeps Java's default of 0.
     */
    @Expose
    private int level;
    @Expose
    private double resolution;
    @Expose
    private double scale;

    public int getLevel() {
        return this.level;
    }

    public double getResolution() {
        return this.resolution;
    }

    public double getScale() {
        return this.scale;
    }
}
