/*
 * Performing this action calls onRename on the handler with the action's parameter as the source.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.action;

import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

public class RenameAction extends Action {

    public interface Handler<Type> extends ActionHandler {

        void onRename(Type source);
    }

    public RenameAction(int actionId, int order) {
        super(actionId, order);
    }

    /**
     * Any handler passed in must implement Handler, or the raw cast fails with ClassCastException.
     */
    @Override
    protected void onPerform(ActionHandler handler, Object parameter) {
        ((Handler) handler).onRename(parameter);
    }
}
