/*
 * An explorer action with the KMZ icon and label that passes the chosen object to the handler's
 * onExportToKmz. The handler passed in must implement Handler, or the cast fails.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

public class KmzAction extends Action {

    public KmzAction() {
        super(R.drawable.img_action_kmz, R.string.action_kmz);
    }

    @Override
    protected void onPerform(ActionHandler actionHandler, Object object) {
        ((Handler<Object>) actionHandler).onExportToKmz(object);
    }

    public interface Handler<Type> extends ActionHandler {
        void onExportToKmz(Type type);
    }

}
