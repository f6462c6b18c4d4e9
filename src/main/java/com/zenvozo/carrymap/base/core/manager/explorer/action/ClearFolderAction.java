/*
 * Menu action whose perform step passes the block to the handler's onClearFolder; what gets
 * deleted is up to that handler.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Deletes every item of a block of the catalog, such as the automatically saved projects.
 */
public class ClearFolderAction extends Action {

    public ClearFolderAction() {
        super(SimpleIconName.img_menu_action_clear_layer.action(), R.string.action_clear_folder);
    }

    public interface Handler<Type> extends ActionHandler {
        void onClearFolder(Type block);
    }

    /**
     * The handler given must implement Handler, otherwise this cast throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object block) {
        ((Handler<Object>) handler).onClearFolder(block);
    }
}
