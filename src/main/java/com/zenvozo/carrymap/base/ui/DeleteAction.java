/*
 * A menu action shown with the delete icon or a given image, plus a description resource. When
 * performed, it hands its parameter to the handler's onDelete.
 */
package com.zenvozo.carrymap.base.ui;

import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * Delete command of the program's menus, with the delete icon and the given title.
 */
public class DeleteAction extends Action {

    public interface Handler<Type> extends ActionHandler {
        void onDelete(Type item);
    }

    public DeleteAction(int descriptionRes) {
        super(SimpleIconName.img_action_delete.action(), descriptionRes);
    }

    public DeleteAction(int imageRes, int descriptionRes) {
        super(imageRes, descriptionRes);
    }

    /**
     * The cast is unchecked, so the handler must implement Handler or a ClassCastException is
     * thrown; the parameter is passed on as it is.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object parameter) {
        ((Handler<Object>) handler).onDelete(parameter);
    }
}
