package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Downloads a cloud map that is on the device once more, replacing the local copy.
 */
public class RefreshAction extends Action {

    public RefreshAction() {
        super(SimpleIconName.img_catalog_action_refresh.action(), R.string.action_refresh);
    }

    public interface Handler<Type> extends ActionHandler {
        void onRefresh(Type item);
    }

    /**
     * Needs a RefreshAction.Handler, or a ClassCastException is thrown. The item is passed on
     * without a type check.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Object>) handler).onRefresh(item);
    }
}
