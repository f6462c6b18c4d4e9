/*
 * Serializable text-and-color pair filled by Gson from the JSON keys "text" and "color"; without
 * setters, only deserialization sets these fields.
 */
package com.zenvozo.carrymap.base.core.manager.poster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Details implements Serializable {

	private static final long serialVersionUID = -7324817262545867344L;
	@SerializedName("text")
	@Expose
	private String text;
	@SerializedName("color")
	@Expose
	private Color color;

	

	public String getText() {
		return text;
	}

	

	public Color getColor() {
		return color;
	}

	
}
