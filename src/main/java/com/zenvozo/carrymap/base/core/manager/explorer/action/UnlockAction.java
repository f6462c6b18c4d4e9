package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * State and command of a map locked by a password: performing it asks the handler for the
 * password, which the item itself checks.
 */
public class UnlockAction extends Action {

    /**
     * Marks an action that was raised by opening the item rather than chosen from its menu; null
     * when chosen from the menu.
     */
    private Object tag;

    public UnlockAction() {
        super(SimpleIconName.img_catalog_lock_password.cell(), R.string.action_unlock);
    }

    public interface Handler<Type> extends ActionHandler {
        void onUnlock(UnlockAction action, Type item);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The action itself goes along so the handler can read its tag. A handler that is not an
     * UnlockAction.Handler fails with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Object>) handler).onUnlock(this, item);
    }
}
