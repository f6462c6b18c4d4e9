/*
 * Defines the conflict-handling action with its own icon and label; performing it casts the
 * handler to Handler and the item to Item, then calls onConflict, so both must have those types.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;

/**
 * 冲突处理的动作
 */
public class ConflictAction extends Action{

    public ConflictAction() {
        super(R.drawable.img_action_conflict, R.string.action_conflict);
    }

    /**
     * 回调的接口
     */
    public interface Handler<Type extends Item> extends ActionHandler {
        void onConflict(Type item);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Item>)handler).onConflict((Item)item);
    }
}
