/*
 * Holds a map document's descriptive metadata as read from JSON by Gson. Each field carries
 * @Expose and a @SerializedName giving its capitalised JSON key. The class offers only getters, so
 * values come from deserialization rather than from callers.
 */
package com.zenvozo.carrymap.sdk.services.ags.model.data;

import com.zenvozo.web_utils.json.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 地图文档信息
 */
public class DocumentInfo implements Serializable, JData {
    private static final long serialVersionUID = -6350274255993614242L;
    @Expose
    @SerializedName("Title")
    private String title;//说明
    @Expose
    @SerializedName("Author")
    private String author;//作者
    @Expose
    @SerializedName("Comments")
    private String comments;//备注
    @Expose
    @SerializedName("Subject")
    private String subject;//主题
    @Expose
    @SerializedName("Category")
    private String category;//类型
    /**
     * The JSON key spells AntialiasingMode with a lowercase a in aliasing, unlike the Java field
     * name. Both mode values are kept as raw strings and are not parsed.
     */
    @Expose
    @SerializedName("AntialiasingMode")
    private String antiAliasingMode;//抗锯齿模式
    @Expose
    @SerializedName("TextAntialiasingMode")
    private String textAntiAliasingMode;//文本抗锯齿模式
    @Expose
    @SerializedName("Keywords")
    private String keywords;//关键字

    public String getTitle() {
        return this.title;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getComments() {
        return this.comments;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getCategory() {
        return this.category;
    }

    public String getAntiAliasingMode() {
        return this.antiAliasingMode;
    }

    public String getTextAntiAliasingMode() {
        return this.textAntiAliasingMode;
    }

    public String getKeywords() {
        return this.keywords;
    }

}
