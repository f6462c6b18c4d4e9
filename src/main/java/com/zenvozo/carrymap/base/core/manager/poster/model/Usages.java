package com.zenvozo.carrymap.base.core.manager.poster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model for one stored poster: its entries, the first of which decides its id, versions and
 * priority.
 */
public class Usages implements Serializable {

	private static final long serialVersionUID = 5521457810329457196L;

	@SerializedName("whatsNew")
	@Expose
	private List<WhatsNew> whatsNew;

	/**
	 * Null when the JSON has no whatsNew key, and may be empty, leaving no first entry to decide
	 * the poster.
	 */
	public List<WhatsNew> getWhatsNew() {
		return whatsNew;
	}
}
