package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * State of a cloud map that is on the device. Tapping it offers to download the map again, through
 * the handler of {@link RefreshAction}; it is not listed in the item's menu.
 */
public class DownloadedAction extends Action {

    public DownloadedAction() {
        super(SimpleIconName.img_catalog_action_downloaded.cell(), R.string.action_downloaded);
    }

    /**
     * Relies on RefreshAction's handler rather than one of its own, so the handler given must
     * implement RefreshAction.Handler.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((RefreshAction.Handler<Object>) handler).onRefresh(item);
    }
}
