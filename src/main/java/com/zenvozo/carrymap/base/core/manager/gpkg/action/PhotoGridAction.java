/*
 * Shows a fixed icon and string resource. Performing the action casts the handler to Handler of
 * Object and passes on whatever item it was given.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Chooses a picture from the device as the marker of a point symbol.
 */
public class PhotoGridAction extends Action {

    public PhotoGridAction() {
        super(SimpleIconName.img_layer_properties_choose_photo.action(), R.string.frg_symbol_picture);
    }

    public interface Handler<Type> extends ActionHandler {
        void onChoosePhoto(Type item);
    }

    /**
     * The cast is unchecked, so a handler expecting another item type fails only when it uses the
     * item.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Object>) handler).onChoosePhoto(item);
    }
}
