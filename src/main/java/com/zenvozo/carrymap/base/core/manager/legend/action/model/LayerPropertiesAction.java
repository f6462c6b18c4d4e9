/*
 * A menu action with the legend icon that hands the chosen item to a handler's onLayerProperties;
 * LegendActions adds it for group layers.
 */
package com.zenvozo.carrymap.base.core.manager.legend.action.model;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Shows the legend of the layers inside a map layer.
 */
public class LayerPropertiesAction extends Action {

    public LayerPropertiesAction() {
        super(SimpleIconName.img_menu_action_legend.action(), R.string.action_show_legend);
    }

    public interface Handler<Type> extends ActionHandler {
        void onLayerProperties(Type item);
    }

    /**
     * The handler's type argument is not checked here, so the handler must accept whatever item
     * the menu passes.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Object>) handler).onLayerProperties(item);
    }
}
