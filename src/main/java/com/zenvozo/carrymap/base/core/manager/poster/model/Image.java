/*
 * Serializable reference to an image by file name, filled by Gson from the JSON key "filename" and
 * read through one getter.
 */
package com.zenvozo.carrymap.base.core.manager.poster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {


	private static final long serialVersionUID = -7260640354623122528L;
	@SerializedName("filename")
	@Expose
	private String filename;

	

	public String getFilename() {
		return filename;
	}

}
