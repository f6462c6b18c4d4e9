/*
 * Models a folder listing from a service directory in JSON: the server version, the subfolder
 * names, the available services, and an error object.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.directory;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹下所有服务的信息
 */
public class Content implements Serializable, JData {
    private static final long serialVersionUID = 7426152128657702405L;
    /**
     * Null when the JSON carries no error key. In that case folders and services stay empty lists.
     */
    @Expose
    private Error error;
    @Expose
    private String currentVersion;//服务版本
    @Expose
    private List<String> folders = new ArrayList<>();//子目录
    @Expose
    private List<Service> services = new ArrayList<>();//可用服务列表

    public Error getError() {
        return this.error;
    }

    public String getCurrentVersion() {
        return this.currentVersion;
    }

    public List<String> getFolders() {
        return this.folders;
    }

    public List<Service> getServices() {
        return this.services;
    }
}
