/*
 * A menu action with the rename icon and label. Performing it passes the item to the handler's
 * onRenameProject.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Renames a saved project.
 */
public class RenameProjectAction extends Action {

    public RenameProjectAction() {
        super(SimpleIconName.img_action_rename.action(), R.string.action_rename_prj);
    }

    public interface Handler<Type> extends ActionHandler {
        void onRenameProject(Type item);
    }

    /**
     * The unchecked cast needs the handler to implement Handler; the item itself is passed on
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Object>) handler).onRenameProject(item);
    }
}
