package com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * An entry of the gallery catalog: a map file, or a group when it holds entries of its own.
 */
public class CatalogItem implements Serializable {

    private static final long serialVersionUID = 5394622426066101474L;

    /** File name of the map, as it is stored on the device. */
    private String name;
    private String title;
    private String details;
    private String thumbnailId;
    /** Address of the map file, absolute or relative to the gallery address. */
    private String url;
    /** Size of the map file in bytes. */
    private long size;
    private List<CatalogItem> items;

    public String getName() {
        // Never null: an entry without a name gives an empty string.
        return name == null ? "" : name;
    }

    public String getTitle() {
        // May be null, unlike name and details.
        return title;
    }

    /** Description of the entry; empty when the catalog gives none. */
    public String getDetails() {
        return details == null ? "" : details;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        // 0 when the catalog gives no size.
        return size;
    }

    public List<CatalogItem> getItems() {
        return items == null ? Collections.<CatalogItem>emptyList() : items;
    }

    public boolean isFolder() {
        // A group is recognised only by its entries, so a group with none reads as a map file.
        return !getItems().isEmpty();
    }
}
