package com.zenvozo.carrymap.base.core.manager.explorer.source;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.BrendData;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.CatalogItem;
import com.zenvozo.carrymap.controls.core.state.State;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * An entry of the gallery catalog: a map that downloads into the library folder, or a group of
 * entries. The name is the title the catalog gives.
 */
public class GallerySource extends CloudSource {

    private static final long serialVersionUID = 2866416640474011021L;

    /** Type of a group of gallery entries. */
    public static final String TYPE_FOLDER = "gallery_folder";

    private final CatalogItem catalogItem;

    public GallerySource(CatalogItem catalogItem) {
        // The local file is named as the catalog names it and lies in the library folder. A group
        // gets the folder type; a map is typed by its extension.
        super(new File(LocalManager.localPath, catalogItem.getName()),
                catalogItem.isFolder() ? TYPE_FOLDER : extension(catalogItem.getName()));
        this.catalogItem = catalogItem;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        // Only the part after the last dot is used, so "area.v2.mbtiles" gives "mbtiles".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    public boolean isFolder() {
        return catalogItem.isFolder();
    }

    /** The entries of a group; empty for a map. */
    public List<CatalogItem> getItems() {
        return catalogItem.getItems();
    }

    @Override
    public String getName() {
        String title = catalogItem.getTitle();
        // A missing or empty title falls back to the file name.
        return title == null || title.isEmpty() ? super.getName() : title;
    }

    /** Address of the map file, resolved against the gallery address of the brand. */
    @Override
    public String getRemotePath() {
        String url = catalogItem.getUrl();
        if (url == null) {
            return "";
        }
        try {
            BrendData.Gallery gallery = ((Application) ADE.getContext()).getBrendData().getGallery();
            // A relative address is resolved against the gallery address, so "maps/a.tif" under
            // ".../gallery/" becomes ".../gallery/maps/a.tif". An absolute address stays as it is.
            // Without a gallery, or on any failure, the address is given as the catalog has it.
            return gallery == null ? url : new URL(new URL(gallery.getUrl()), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /** Size of the map file, or of all maps of a group. */
    @Override
    public long getSize() {
        return sizeOf(catalogItem);
    }

    /**
     * A group sums the sizes of its maps, including those in nested groups.
     */
    private static long sizeOf(CatalogItem item) {
        if (!item.isFolder()) {
            return item.getSize();
        }
        long size = 0;
        for (CatalogItem child : item.getItems()) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Listed by the gallery catalog, so it is on the server. */
    @Override
    public boolean existsCloud() {
        return true;
    }

    @Override
    public boolean exists() {
        // A group never counts as a file on the device.
        return !isFolder() && super.exists();
    }

    @Override
    public State getState() {
        // A group offers neither download nor downloaded state.
        return isFolder() ? null : super.getState();
    }
}
