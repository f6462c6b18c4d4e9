package com.zenvozo.carrymap.base.core.manager.poster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for a poster colour: red, green and blue from 0 to 255 and an alpha of 0 or 1.
 */
public class Color implements Serializable {

	private static final long serialVersionUID = 3650187937716315254L;

	/**
	 * Gson fills these fields by reflection; a key missing from the JSON leaves its field at 0.
	 */
	@SerializedName("alpha")
	@Expose
	private int alpha;
	@SerializedName("red")
	@Expose
	private int red;
	@SerializedName("green")
	@Expose
	private int green;
	@SerializedName("blue")
	@Expose
	private int blue;

	public int getAlpha() {
		return alpha;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
