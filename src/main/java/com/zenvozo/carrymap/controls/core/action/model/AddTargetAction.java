/*
 * Menu action whose perform passes its parameter to the handler's useAsTarget.
 */
package com.zenvozo.carrymap.controls.core.action.model;

import android.graphics.drawable.Drawable;

import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

public class AddTargetAction extends Action {

    public interface Handler<Type> extends ActionHandler {
        void useAsTarget(Type item);
    }

    public AddTargetAction(int imageRes, int descriptionRes) {
        super(imageRes, descriptionRes);
    }

    public AddTargetAction(Drawable image, int descriptionRes) {
        super(image, descriptionRes);
    }

    /**
     * The handler must implement AddTargetAction.Handler; the cast is checked only against the raw
     * interface, so any other ActionHandler throws ClassCastException here, and the parameter's
     * type is never checked.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object parameter) {
        ((Handler<Object>) handler).useAsTarget(parameter);
    }
}
