/*
 * Holds a service's descriptive item information as read from JSON: name, identifier, catalog
 * path, descriptive texts, tags, type, thumbnail, address, spatial reference, access and licence
 * notes, and culture. Fields are filled only by deserialization and read through getters. The two
 * lists start empty, so a missing key yields an empty list rather than null.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.info;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务基本信息
 */
public class Info implements Serializable, JData {
    private static final long serialVersionUID = 1593394091127830466L;
    @Expose
    private String name;
    //唯一标识
    @Expose
    @SerializedName("guid")
    private String uid;
    //本地路径
    @Expose
    private String catalogPath;//路径
    @Expose
    private String description;//图层描述
    @Expose
    private String summary;//概述
    @Expose
    private String title;//说明
    @Expose
    private List<String> tags = new ArrayList<>();
    @Expose
    private String type;//类型
    @Expose
    private List<String> typeKeywords = new ArrayList<>();
    @Expose
    private String thumbnail;//缩略图

    /**
     * The url and spatialReference values are kept as plain strings. Here spatialReference is
     * text, unlike the SpatialReferenceInfo objects used by the extent and tile classes.
     */
    @Expose
    private String url;//地址
    @Expose
    private String spatialReference;//空间参考
    //权限
    @Expose
    private String accessInformation;
    //使用需求
    @Expose
    private String licenseInfo;
    @Expose
    private String culture;//语言
    @Expose
    private String snippet;//摘要

    public String getCulture() {
        return this.culture;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The identifier comes from the JSON key guid, not uid.
     */
    public String getUid() {
        return this.uid;
    }

    public String getCatalogPath() {
        return this.catalogPath;
    }

    public String getSnippet() {
        return this.snippet;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the backing list itself, so additions by a caller change this object and are seen by
     * later readers.
     */
    public List<String> getTags() {
        return this.tags;
    }

    public String getType() {
        return this.type;
    }

    public List<String> getTypeKeywords() {
        return this.typeKeywords;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getUrl() {
        return this.url;
    }

    public String getSpatialReference() {
        return this.spatialReference;
    }

    public String getAccessInformation() {
        return this.accessInformation;
    }

    public String getLicenseInfo() {
        return this.licenseInfo;
    }
}
