/*
 * Builds the menu of a Place from its type. ARC_GIS, ARC_GIS_ITEM and WMS_ITEM places each get
 * share and then delete. Any other item gives an empty menu, and so does view mode.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.MapIconName;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;

/**
 * Menu of an online service the user added: share its address or delete it. A screen that only
 * views the services offers nothing.
 */
public class PlaceActions implements ActionsFactory<Item> {

    private final boolean isViewMode;

    public PlaceActions(boolean isViewMode) {
        this.isViewMode = isViewMode;
    }

    @Override
    public Actions create(Item item) {
        Actions actions = new Actions();
        // instanceof is false for null, so a null item also yields the empty menu.
        if (isViewMode || !(item instanceof Place)) {
            return actions;
        }
        switch (((Place) item).getType()) {
            case ARC_GIS:
            case ARC_GIS_ITEM:
            case WMS_ITEM:
                actions.add(new ShareAction(MapIconName.img_action_share.action(), R.string.action_share));
                actions.add(new DeleteAction(R.string.action_delete));
                break;
            // Every other place type has no menu, so isExist returns false for it.
            default:
                break;
        }
        return actions;
    }

    @Override
    public boolean isExist(Item item) {
        return create(item).size() > 0;
    }
}
