/*
 * A menu action with the delete icon that passes the chosen legend layer to a handler implementing
 * Handler; LegendActions adds it only for sources that are a DeletedSource.
 */
package com.zenvozo.carrymap.base.core.manager.legend.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Takes a layer off the map and deletes its data from the device.
 */
public class DeleteLayerFromDevice extends Action {

    public DeleteLayerFromDevice() {
        super(SimpleIconName.img_action_delete.action(), R.string.action_delete_from_device);
    }

    public interface Handler extends ActionHandler {
        void onDeleteLayerFromDevice(LegendLayerImpl item);
    }

    /**
     * The handler must implement Handler and the item must be a LegendLayerImpl, or the casts
     * throw.
     */
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler) handler).onDeleteLayerFromDevice((LegendLayerImpl) item);
    }
}
