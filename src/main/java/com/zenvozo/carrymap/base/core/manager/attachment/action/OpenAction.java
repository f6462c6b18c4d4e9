/*
 * Defines the "open with" action for attachments: it is built with its icon and label, and when
 * performed it passes the item to a Handler's onOpen.
 */
package com.zenvozo.carrymap.base.core.manager.attachment.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * 打开附件的动作
 */
public class OpenAction extends Action{

    public OpenAction() {
        super(R.drawable.img_action_open_as, R.string.action_open_with);
    }

    /**
     * 回调的接口
     * @param <Type> 传递的对象
     */
    public interface Handler<Type> extends ActionHandler {
        void onOpen(Type item);
    }

    /**
     * The handler passed in must implement Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler)handler).onOpen(item);
    }
}
