package com.zenvozo.carrymap.sdk.services.ags.model.directory;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 服务: a service of a server directory, named with its folder, and its kind (MapServer...).
 */
public class Service implements Serializable, JData {
    private static final long serialVersionUID = -822709353071294861L;
    /**
     * Null when the reply lacks it; nothing here checks.
     */
    @Expose
    private String name;
    @Expose
    private String type;

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }
}
