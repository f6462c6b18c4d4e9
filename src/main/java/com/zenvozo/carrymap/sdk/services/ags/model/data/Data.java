package com.zenvozo.carrymap.sdk.services.ags.model.data;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 服务数据: what a map service tells about itself.
 */
public class Data implements Serializable, JData {
    private static final long serialVersionUID = -3580917452331865401L;
    /**
     * Null when the reply lacks it, and AGS.connect then rejects the reply.
     */
    @Expose
    private String currentVersion;
    @Expose
    private String serviceDescription;
    @Expose
    private String description;//描述
    @Expose
    private String copyrightText;//版权
    /**
     * False when the reply lacks it.
     */
    @Expose
    private boolean singleFusedMapCache;//是否为切片服务
    @Expose
    private SpatialReferenceInfo spatialReference;
    @Expose
    private ExtentInfo fullExtent;
    @Expose
    private DocumentInfo documentInfo;

    public String getCurrentVersion() {
        return this.currentVersion;
    }

    /**
     * The description, else the service description.
     */
    public String getDescription() {
        // An empty description falls back too, and the service description can itself be null.
        return this.description != null && !this.description.isEmpty() ? this.description : this.serviceDescription;
    }

    public String getCopyrightText() {
        return this.copyrightText;
    }

    public boolean isSingleFusedMapCache() {
        return this.singleFusedMapCache;
    }

    public SpatialReferenceInfo getSpatialReference() {
        return this.spatialReference;
    }

    public ExtentInfo getFullExtent() {
        return this.fullExtent;
    }


    /**
     * Never null, so the author and title can be asked without a check.
     */
    public DocumentInfo getDocumentInfo() {
        // When the reply has none, each call gives a new empty DocumentInfo, which is not stored.
        return this.documentInfo != null ? this.documentInfo : new DocumentInfo();
    }
}
