/*
 * Describes a tiled service's cache scheme as read from JSON: tile size in rows and cols, dpi,
 * image format and quality, the origin, the spatial reference and the list of levels.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.data;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务调用返回的瓦片信息
 */
public class TileInfo implements Serializable, JData {
    private static final long serialVersionUID = -5622453795302154688L;

    @Expose
    private int rows;//行数
    @Expose
    private int cols;//列数
    @Expose
    private int dpi;//dpi
    @Expose
    private String format;//格式
    @Expose
    private int compressionQuality;//压缩质量
    @Expose
    private Origin origin;//原点
    @Expose
    private SpatialReferenceInfo spatialReference;//空间坐标信息
    /**
     * Empty when the JSON has no lods key. getLods hands out this same list, not a copy, so
     * changes made by callers show up in this object.
     */
    @Expose
    private List<Lod> lods = new ArrayList<>();//级别

    public int getRows() {
        return this.rows;
    }

    public int getCols() {
        return this.cols;
    }

    public int getDpi() {
        return this.dpi;
    }

    public String getFormat() {
        return this.format;
    }

    public int getCompressionQuality() {
        return this.compressionQuality;
    }

    public Origin getOrigin() {
        return this.origin;
    }

    public SpatialReferenceInfo getSpatialReference() {
        return this.spatialReference;
    }

    public List<Lod> getLods() {
        return this.lods;
    }
}
