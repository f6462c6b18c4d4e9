package com.zenvozo.carrymap.sdk.services.ags.model.data;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 空间参考信息: the well-known id or text of a service's spatial reference.
 */
public class SpatialReferenceInfo implements Serializable, JData {
    private static final long serialVersionUID = 8630355802190914376L;
    /**
     * 0 when the reply gives only the text or neither.
     */
    @Expose
    private int wkid;
    @Expose
    private String wkt;

    public int getWkid() {
        return this.wkid;
    }


    public String getWkt() {
        return this.wkt;
    }
}
