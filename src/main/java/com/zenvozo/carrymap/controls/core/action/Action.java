package com.zenvozo.carrymap.controls.core.action;

import android.graphics.drawable.Drawable;

import com.zenvozo.carrymap.controls.core.state.State;

/**
 * Menu command with an icon and a title. Performing it hands the parameter to the handler's
 * callback of the concrete action.
 */
public abstract class Action extends State {

    public Action(int imageRes, int descriptionRes) {
        super(imageRes, descriptionRes);
    }

    public Action(Drawable image, String description) {
        super(image, description);
    }

    public Action(Drawable image, int descriptionRes) {
        super(image, descriptionRes);
    }

    /**
     * Always true here; a subclass may override it.
     */
    public boolean isEnable() {
        return true;
    }

    /**
     * The handler must implement the concrete action's Handler interface, or onPerform throws
     * ClassCastException.
     */
    public void perform(ActionHandler handler, Object parameter) {
        onPerform(handler, parameter);
    }

    protected abstract void onPerform(ActionHandler handler, Object parameter);
}
