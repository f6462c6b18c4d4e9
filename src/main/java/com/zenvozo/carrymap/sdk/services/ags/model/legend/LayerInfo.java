/*
 * Describes one layer in a legend response. It renames the JSON keys layerId, layerName, layerType
 * and legend to shorter field names, and carries the scale range and the legend entries.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.legend;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务调用返回中的图层信息
 */
public class LayerInfo implements Serializable, JData {
    private static final long serialVersionUID = 3279316085804737492L;
    @Expose
    @SerializedName("layerId")
    private int id;//ID 摘要
    @Expose
    @SerializedName("layerName")
    private String name;//名称 摘要
    @Expose
    @SerializedName("layerType")
    private String type;//类型 摘要
    /**
     * A scale missing from the JSON leaves 0.0. These values are kept as given and are not ordered
     * or checked.
     */
    @Expose
    private double minScale;//最小比例尺
    @Expose
    private double maxScale;//最大比例尺
    @Expose
    @SerializedName("legend")
    private List<LegendInfo> legendsInfo = new ArrayList<>();//图例
    @Expose
    private List<String> values = new ArrayList<>();//值

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public double getMinScale() {
        return this.minScale;
    }

    public double getMaxScale() {
        return this.maxScale;
    }

    /**
     * Returns the internal list, not a copy. It is empty rather than null when the legend key is
     * absent.
     */
    public List<LegendInfo> getLegendsInfo() {
        return this.legendsInfo;
    }

    public List<String> getValues() {
        return this.values;
    }
}
