/*
 * Serializable holder for a background color, filled by Gson from the JSON key "color" and read
 * back through its only getter.
 */
package com.zenvozo.carrymap.base.core.manager.poster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Background implements Serializable {


	private static final long serialVersionUID = -4680498396157854205L;

	@SerializedName("color")
	@Expose
	private Color color;

	

	

	public Color getColor() {
		return color;
	}

	
}
