/*
 * Carries the result of an image export as read from JSON: the address the image is fetched from,
 * its pixel size, the map scale, and the envelope it covers.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.data;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 导出图片信息
 */
public class ExportThumbnail implements Serializable, JData {
    private static final long serialVersionUID = -5194562853213521992L;
    @Expose
    private double scale;//图片比例尺
    @Expose
    private Envelope extent;//图片矩形范围
    @Expose
    private String href;//图片请求地址
    @Expose
    private int height;//图片高度
    @Expose
    private int width;//图片宽度

    public String getHref() {
        return this.href;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public Envelope getExtent() {
        return this.extent;
    }

    public double getScale() {
        return this.scale;
    }
}
