package com.zenvozo.carrymap.base.core.manager.explorer.source;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;

/**
 * The catalog folder that lists the online base maps: the bundled ones and the services the user
 * added.
 */
public class OnlineServiceSource extends SourceImpl {

    private static final long serialVersionUID = -1709349213934412187L;

    public static final String TYPE = "online_services";

    public OnlineServiceSource() {
        // The pointer and the type are both the fixed type, so every instance has the same
        // pointer.
        super(TYPE, TYPE);
    }

    @Override
    public String getName() {
        // Read from the resources on each call, so the name follows the current language.
        return ADE.getString(R.string.online_service_folder_name);
    }
}
