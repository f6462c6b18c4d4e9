/*
 * Defines the screen operations that CatalogItemsPresenter drives, on top of message and progress
 * display. The presenter decides what happens, and the implementation navigates, updates the list
 * after deletes, shows convert, share and confirm dialogs, and starts imports. After a delete,
 * getCollection decides which of removeListItem, invalidateView or removeItem runs, and
 * checkCheckedItems follows each of them.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.content.Intent;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.KMZItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ShapeItem;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.Scanner;
import com.zenvozo.carrymap.base.ui.IProgressView;
import com.zenvozo.carrymap.base.ui.screen.MessageView;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.LockedItem;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.dialog.model.ChooseItem;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import java.util.List;

public interface CatalogItemsView extends MessageView, IProgressView {
    void copyItem(Item item);

    void refresh();

    void showCancelling();

    void removeListItem();

    void sendDeleteBroadcast(Item deleteItem);

    void invalidateView(Item item);

    void checkCheckedItems();

    /**
     * The presenter calls this from a main-thread post after loading the share choices in the
     * background.
     */
    void showShareGPKGDialog(GpkgItem item, List<ChooseItem> shareItems, GPKGMapLayer mapLayer);

    void closeActivity();

    void openMainMap(LayerItem item);

    void openItems(List<LayerItem> items);

    void openProject(ProjectItem item);

    /**
     * For a Gpkg the presenter passes a new DataScanner, and for a directory the current scanner.
     */
    void openDirectory(Source source, Scanner scanner);

    void onActionClick(Item item, Action action);

    void hideCancelling();

    void updateListAdapter();

    void importKmz(KMZItem item);

    void importShapeFile(ShapeItem item);

    /**
     * The argument is an analytics event name, such as "menu_add_lyr".
     */
    void logEvent(String event);

    /**
     * The callback's onButtonClicked runs the follow-up step once the user dismisses the message.
     */
    void showDialog(String message, CatalogItemsPresenter.DialogCallback dialogCallback);

    void finishConvertation();

    /**
     * Always paired with a later finishConvertation, on success or failure.
     */
    void showConvertDialog();

    void onOpenWebsite(Intent intent);

    void onOpenWebsiteError(Message message);

    void removeItem(Item deleteItem);

    /**
     * The presenter checks whether the deleted item is in this collection to choose how the list
     * is updated.
     */
    List<Block> getCollection();

    void onSharePointer(Item item);

    void onShareFile(Item item);

    void onUnlock(UnlockAction action, LockedItem item);
}
