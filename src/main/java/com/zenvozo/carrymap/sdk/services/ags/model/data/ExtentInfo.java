/*
 * Maps a JSON extent object with xmin, ymin, xmax, ymax and spatialReference keys onto a bounding
 * rectangle plus its spatial reference, read through getters only.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.data;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 地图范围信息
 */
public class ExtentInfo implements Serializable, JData {
    private static final long serialVersionUID = 5708559609924404778L;
    /**
     * The coordinates are doubles, so a key missing from the JSON leaves 0.0 rather than null.
     * Nothing here checks that min is below max.
     */
    @Expose
    @SerializedName("xmin")
    private double minX;//左下X
    @Expose
    @SerializedName("ymin")
    private double minY;//左下Y
    @Expose
    @SerializedName("xmax")
    private double maxX;//右上X
    @Expose
    @SerializedName("ymax")
    private double maxY;//右上Y
    @Expose
    @SerializedName("spatialReference")
    private SpatialReferenceInfo spatialReferenceInfo;//空间参考信息

    public double getMinX() {
        return this.minX;
    }

    public double getMinY() {
        return this.minY;
    }

    public double getMaxX() {
        return this.maxX;
    }

    public double getMaxY() {
        return this.maxY;
    }

    public SpatialReferenceInfo getSpatialReferenceInfo() {
        return this.spatialReferenceInfo;
    }
}
