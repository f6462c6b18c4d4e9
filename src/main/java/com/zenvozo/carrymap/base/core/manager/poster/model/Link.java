/*
 * Serializable link that bundles a target URL with a Label for its text and color and a
 * Background, each filled by Gson from keys "url", "label" and "background".
 */
package com.zenvozo.carrymap.base.core.manager.poster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Link implements Serializable {

	private static final long serialVersionUID = -7961508464548575666L;
	@SerializedName("url")
	@Expose
	private String url;
	@SerializedName("label")
	@Expose
	private Label label;
	@SerializedName("background")
	@Expose
	private Background background;

	

	public String getUrl() {
		return url;
	}

	

	public Label getLabel() {
		return label;
	}

	

	public Background getBackground() {
		return background;
	}

	
}
