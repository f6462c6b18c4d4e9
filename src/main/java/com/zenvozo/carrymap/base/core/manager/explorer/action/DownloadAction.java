package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * State and command of a cloud map that is not on the device yet: performing it asks the handler
 * to download the item.
 */
public class DownloadAction extends Action {

    /**
     * Marks a download raised by opening the item rather than chosen from its menu; null when
     * chosen from the menu.
     */
    private Object tag;

    public DownloadAction() {
        super(SimpleIconName.img_catalog_action_download.cell(), R.string.action_download);
    }

    public interface Handler<Type> extends ActionHandler {
        void onDownload(DownloadAction action, Type item);
    }

    /**
     * Null when the download was chosen from the menu.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler<Object>) handler).onDownload(this, item);
    }
}
