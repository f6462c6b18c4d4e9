/*
 * Holds the top-level catalog entries, each of which may nest further entries.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The maps the gallery offers, as a tree of entries.
 */
public class Catalog implements Serializable {

    private static final long serialVersionUID = -2405271993391316870L;

    private List<CatalogItem> items;

    public Catalog(List<CatalogItem> items) {
        this.items = items;
    }

    public List<CatalogItem> getItems() {
        // A catalog parsed without an items list reports an empty list rather than null.
        return items == null ? Collections.<CatalogItem>emptyList() : items;
    }
}
