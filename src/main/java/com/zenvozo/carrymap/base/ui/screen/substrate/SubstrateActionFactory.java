/*
 * Builds the action menu of a stored basemap, in order a share action and then a delete action,
 * whatever the item.
 */
package com.zenvozo.carrymap.base.ui.screen.substrate;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.MapIconName;
import com.zenvozo.carrymap.base.core.manager.substrate.model.Substrate;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;

/**
 * Menu of a stored basemap: share its address or delete it.
 */
public class SubstrateActionFactory implements ActionsFactory<Substrate> {

    @Override
    public Actions create(Substrate item) {
        return new Actions(
                new ShareAction(MapIconName.img_action_share.action(), R.string.action_share),
                new DeleteAction(R.string.action_delete));
    }

    @Override
    public boolean isExist(Substrate item) {
        // Since create ignores its item and always builds both actions, this answer is the same
        // for every basemap.
        return create(item).size() > 0;
    }
}
