/*
 * Holds one legend entry read from JSON: its label, the address and content type of its picture,
 * and the picture's size.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.legend;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 图例项 of a service layer: its caption and picture.
 */
public class LegendInfo implements Serializable, JData {
    private static final long serialVersionUID = 1925317049452273718L;
    @Expose
    private String label;
    @Expose
    private String url;
    @Expose
    private String contentType;
    /**
     * Height and width stay 0 when the JSON leaves them out, so 0 means the size was not given.
     */
    @Expose
    private int height;
    @Expose
    private int width;

    public String getLabel() {
        return this.label;
    }

    public String getUrl() {
        return this.url;
    }


    public String getContentType() {
        return this.contentType;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }
}
