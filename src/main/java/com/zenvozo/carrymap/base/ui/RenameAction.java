/*
 * Menu command for renaming an item, shown with the rename icon and title; performing it passes
 * the parameter on to the handler, which must implement Handler.
 */
package com.zenvozo.carrymap.base.ui;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Rename command of the program's menus, with the rename icon and title.
 */
public class RenameAction extends Action {

    public interface Handler<Type> extends ActionHandler {
        void onRename(Type item);
    }

    public RenameAction() {
        super(SimpleIconName.img_action_rename.action(), R.string.action_rename);
    }

    /**
     * The cast is unchecked, so an item of the wrong type surfaces as a ClassCastException when
     * onRename receives it.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object parameter) {
        ((Handler<Object>) handler).onRename(parameter);
    }
}
