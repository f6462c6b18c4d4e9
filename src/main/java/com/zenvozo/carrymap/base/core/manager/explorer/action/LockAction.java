package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * State and command of a password protected map that is unlocked on this device: performing it
 * lets the handler lock the map again.
 */
public class LockAction extends Action {

    public LockAction() {
        super(SimpleIconName.img_catalog_lock_password_open.cell(), R.string.action_lock);
    }

    public interface Handler<Type> extends ActionHandler {
        void onLock(LockAction action, Type item);
    }

    /**
     * The handler must implement LockAction.Handler, or this fails with a ClassCastException. The
     * item is passed on unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Object>) handler).onLock(this, item);
    }
}
