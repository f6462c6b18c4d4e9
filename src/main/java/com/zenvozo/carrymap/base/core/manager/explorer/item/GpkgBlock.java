package com.zenvozo.carrymap.base.core.manager.explorer.item;

import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

/**
 * The block of one GeoPackage file of the data library, holding its layers. Its source is the
 * file's, so the block's menu shares or deletes the whole package.
 */
public class GpkgBlock extends Block implements ShareItem {

    private static final long serialVersionUID = 2095062314102632407L;

    /** The item of the package file. */
    private final Item gpkg;

    public GpkgBlock(String name, Folder folder, Item gpkg) {
        // Always a DATA block. gpkg must not be null, since getSource reads it without a check.
        super(name, folder, Folder.Type.DATA);
        this.gpkg = gpkg;
    }

    @Override
    public Source getSource() {
        return gpkg.getSource();
    }

    @Override
    public String getShareType() {
        return "file";
    }
}
