/*
 * Directory item over an OnlineServiceSource, shown with the online maps picture and a fixed text.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.source.OnlineServiceSource;
import com.zenvozo.carrymap.controls.core.explorer2.item.Directory;

/**
 * The folder of the catalog that lists the online base maps.
 */
public class OnlineServiceFolder extends Directory {

    private static final long serialVersionUID = -3935432209640616658L;

    public OnlineServiceFolder() {
        super(new OnlineServiceSource(), R.drawable.img_catalog_online_maps);
    }

    @Override
    public CharSequence getDescription() {
        // The description comes from a string resource, looked up on each call rather than stored.
        return ADE.getString(R.string.online_service_folder_desc);
    }
}
