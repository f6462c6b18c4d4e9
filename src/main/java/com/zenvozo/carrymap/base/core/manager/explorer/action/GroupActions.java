/*
 * Builds a block's menu from its type, its folder and its class. isExist reuses create, so both
 * agree on when a block has a menu.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.MapIconName;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Folder;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgBlock;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;

/**
 * Menu of a block of the library: clearing the automatically saved projects, forgetting a folder
 * the user added, and sharing or deleting a GeoPackage with all its layers.
 */
public class GroupActions implements ActionsFactory<Block> {

    @Override
    public Actions create(Block block) {
        Actions actions = new Actions();
        // A null block gets an empty menu, so isExist is false for it.
        if (block == null) {
            return actions;
        }
        // Clearing is offered only when there is something to clear.
        if (block.getType() == Folder.Type.AUTOSAVED_PROJECTS && !block.isEmpty()) {
            actions.add(new ClearFolderAction());
        }
        Folder folder = block.getFolder();
        // Folders not marked as custom get no forget entry.
        if (folder != null && folder.isCustomFolder()) {
            actions.add(new ForgetFolderAction());
        }
        if (block instanceof GpkgBlock) {
            actions.add(new ShareAction(MapIconName.img_action_share.action(), R.string.action_share));
            actions.add(new DeleteAction(R.string.action_delete));
        }
        return actions;
    }

    @Override
    public boolean isExist(Block block) {
        // Builds the full menu just to count it; true when any of the checks above added an
        // action.
        return create(block).size() > 0;
    }
}
