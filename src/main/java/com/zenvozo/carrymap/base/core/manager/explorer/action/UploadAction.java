/*
 * Defines the upload action with its own icon and label; performing it calls onUpload on the
 * handler, passing this action instance along with the item cast to Item, so the handler must
 * implement Handler.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;

/**
 * 上传的动作
 */
public class UploadAction extends Action{

    public UploadAction() {
        super(R.drawable.img_action_upload, R.string.action_upload);
    }

    /**
     * 回调的接口
     */
    public interface Handler<Type extends Item> extends ActionHandler {
        void onUpload(UploadAction action, Type item);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Item>)handler).onUpload(this, (Item)item);
    }
}
