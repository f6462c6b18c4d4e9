/*
 * Builds the menu of a library item. View mode, a null item and a cloud map whose isDownload is
 * false each give an empty menu. Otherwise actions are added by the item's class and its source's
 * class, in the order rename, share, refresh, delete. isExist builds the whole menu to learn
 * whether it would be non-empty.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.MapIconName;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ShareItem;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.CloudSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.DeletedSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

/**
 * Menu of an item of the library: rename for projects, share, download again for cloud maps and
 * delete. A cloud map offers nothing but its download until it is on the device; a screen that
 * only views the library offers nothing.
 */
public class ItemActions implements ActionsFactory<Item> {

    private final boolean isViewMode;

    public ItemActions(boolean isViewMode) {
        this.isViewMode = isViewMode;
    }

    @Override
    public Actions create(Item item) {
        Actions actions = new Actions();
        // Checking for null here keeps the getSource call below from running on a null item.
        if (isViewMode || item == null) {
            return actions;
        }
        Source source = item.getSource();
        boolean isCloud = source instanceof CloudSource;
        // isCloud guards the cast. A cloud map not yet downloaded leaves here with no actions, so
        // isExist is false for it.
        if (isCloud && !((CloudSource) source).isDownload()) {
            return actions;
        }
        if (item instanceof ProjectItem) {
            actions.add(new RenameProjectAction());
        }
        // Any ShareItem can be shared whatever its source. A directory can be shared only when its
        // source is an AGSource.
        if (item instanceof ShareItem || (item.isDirectory() && source instanceof AGSource)) {
            actions.add(new ShareAction(MapIconName.img_action_share.action(), R.string.action_share));
        }
        if (isCloud) {
            actions.add(new RefreshAction());
        }
        if (source instanceof DeletedSource) {
            // A cloud map gets the label for deleting from the device; every other source gets the
            // plain delete label.
            actions.add(new DeleteAction(isCloud ? R.string.action_delete_from_device : R.string.action_delete));
        }
        return actions;
    }

    @Override
    public boolean isExist(Item item) {
        // Builds and discards a full menu on each call.
        return create(item).size() > 0;
    }
}
