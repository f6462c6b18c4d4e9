package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Takes a folder the user added as a place off the catalog; its files stay on the device.
 */
public class ForgetFolderAction extends Action {

    public ForgetFolderAction() {
        super(SimpleIconName.img_menu_action_remove_layer.action(), R.string.action_forget_folder);
    }

    public interface Handler<Type> extends ActionHandler {
        void onForgetFolder(Type block);
    }

    /**
     * Unchecked cast, so the handler must implement Handler; any other handler throws
     * ClassCastException when the action is performed.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object block) {
        ((Handler<Object>) handler).onForgetFolder(block);
    }
}
