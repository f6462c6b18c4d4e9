/*
 * One Gson-mapped "what's new" entry combining display parts (title, image, details, link,
 * background) with the id, version range and priority that WhatsNewManager uses for filtering and
 * sorting.
 */
package com.zenvozo.carrymap.base.core.manager.poster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WhatsNew implements Serializable {

	private static final long serialVersionUID = -4050710147225463902L;
	@SerializedName("id")
	@Expose
	private String id;
	/**
	 * Dotted numeric version, inclusive lower bound; WhatsNewManager rejects the entry if this is
	 * null or non-numeric.
	 */
	@SerializedName("startVersion")
	@Expose
	private String startVersion;
	/**
	 * Exclusive upper bound in the same format; null leaves the range open.
	 */
	@SerializedName("endVersion")
	@Expose
	private String endVersion;
	/**
	 * Compared as case-insensitive text, highest first, not as a number.
	 */
	@SerializedName("priority")
	@Expose
	private String priority;
	@SerializedName("title")
	@Expose
	private Title title;
	@SerializedName("image")
	@Expose
	private Image image;
	@SerializedName("details")
	@Expose
	private Details details;
	@SerializedName("link")
	@Expose
	private Link link;
	@SerializedName("background")
	@Expose
	private Background background;

	

	public String getId() {
		return id;
	}

	

	public String getStartVersion() {
		return startVersion;
	}

	

	public String getEndVersion() {
		return endVersion;
	}

	

	public String getPriority() {
		return priority;
	}

	

	public Title getTitle() {
		return title;
	}

	

	public Image getImage() {
		return image;
	}

	

	public Details getDetails() {
		return details;
	}

	

	public Link getLink() {
		return link;
	}

	

	public Background getBackground() {
		return background;
	}

}
