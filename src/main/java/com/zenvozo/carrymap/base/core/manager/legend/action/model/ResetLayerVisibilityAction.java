package com.zenvozo.carrymap.base.core.manager.legend.action.model;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Puts back the visibility of a map layer and the layers inside it as it was before the user
 * changed it.
 */
public class ResetLayerVisibilityAction extends Action {

    public ResetLayerVisibilityAction() {
        super(SimpleIconName.img_menu_action_reset_layer.action(), R.string.frg_legend_action_reset_layer_visibility);
    }

    public interface Handler<Type> extends ActionHandler {
        void onResetLayerVisibility(Type item);
    }

    /**
     * The handler must implement Handler; the item is passed unchecked, so its type must match
     * what the handler takes.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Object>) handler).onResetLayerVisibility(item);
    }
}
