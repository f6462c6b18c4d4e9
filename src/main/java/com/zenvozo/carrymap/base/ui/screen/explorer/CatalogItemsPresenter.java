/*
 * Turns user actions on catalog list items into calls on a CatalogItemsView. It reads the scanner
 * and view-mode flag from CatalogItemsData and the add-mode flag from Navigation. Those flags
 * decide whether a click copies, opens, adds, downloads or imports an item. GPX files are
 * converted off the main thread and, once the user confirms, imported as GeoPackage layers through
 * GpkgImportTask. Deletes remove the file and its recent entry, then pick the list update that
 * fits the item. GeoPackage share data is loaded on a new thread and posted back to the main
 * thread.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.content.Intent;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.AndroidUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.model.DeviceInfo;
import com.zenvozo.carrymap.base.core.manager.explorer.item.AGItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GPXItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Gpkg;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.KMZItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.MBTilesItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ShapeItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ShareItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.WMSItem;
import com.zenvozo.carrymap.base.core.manager.explorer.purchase.PurchaseItem;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.DataScanner;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.GalleryScanner;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.ui.screen.explorer.model.CatalogItemsData;
import com.zenvozo.carrymap.base.ui.screen.explorer.task.GpkgImportTask;
import com.zenvozo.carrymap.base.ui.screen.explorer.task.ImportGpx;
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareGpkgItemsLoader;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.LockedItem;
import com.zenvozo.carrymap.controls.core.explorer2.source.CloudSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.DeletedSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.state.State;
import com.zenvozo.carrymap.dialog.model.ChooseItem;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.threading.MainThread;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class CatalogItemsPresenter {

    private CatalogItemsView view;
    private CatalogItemsData data;
    private Navigation navigation;
    private RecentManager recentManager;

    CatalogItemsPresenter(CatalogItemsView view, Navigation navigation, CatalogItemsData data) {
        this.view = view;
        this.navigation = navigation;
        this.data = data;
        this.recentManager = new RecentManager();
    }

    /**
     * The first matching branch wins: directories first, then view-mode copies of file items, then
     * Gpkg, LayerItem, cloud download and the import types. A cloud-sourced LayerItem therefore
     * opens rather than downloads. An item matching no branch is ignored.
     */
    public void onItemClick(final Item item) {
        final Source source = item.getSource();
        if (item.isDirectory()) {
            view.openDirectory(source, data.getScanner());
        } else {
            if (data.isViewMode() && source instanceof FileSource) {
                view.copyItem(item);
            } else if (item instanceof Gpkg) {
                openGpkg((Gpkg) item);
            } else if (item instanceof LayerItem) {
                openItem((LayerItem) item);
            } else if (item.getSource() instanceof CloudSource) {
                DownloadAction action = new DownloadAction();
                action.setTag(true);
                view.onActionClick(item, action);
            } else if (item instanceof KMZItem) {
                view.importKmz((KMZItem) item);
            } else if (item instanceof ShapeItem) {
                view.importShapeFile((ShapeItem) item);
            } else if (item instanceof GPXItem) {
                importGpx(((GPXItem) item));
            } else if (item instanceof PurchaseItem.PurchaseMapItem) {
                openPurchaseItem(((PurchaseItem.PurchaseMapItem) item));
            }
        }
    }

    private void openPurchaseItem(PurchaseItem.PurchaseMapItem item) {
        String url = item.getUrl();
        DeviceInfo di = new DeviceInfo(ADE.getContext().getApplicationContext());
        // Fills the URL template. For example "...?id=<device_id>&m=<device_code>" gets the device
        // ID and model, and any "<device_name>" is replaced with an empty string.
        url = url.replace("<device_id>", di.getDeviceId());
        url = url.replace("<device_code>", di.getDeviceModel());
        url = url.replace("<device_name>", "");
        Result<Intent> website = AndroidUtils.openWebsite(url);
        if (website.isError()) {
            view.onOpenWebsiteError(website.getMessage());
        } else {
            view.onOpenWebsite(website.getData());
        }
    }

    private void importGpx(GPXItem item) {
        // The convert dialog shown here is closed with finishConvertation in both the success and
        // the failure callback.
        view.showConvertDialog();
        new ImportGpx().execute(item, new ImportGpx.Callback() {
            @Override
            public void onLoaded(final File gpkgFile) {
                view.finishConvertation();
                view.showDialog(ADE.getString(R.string.msg_import_successful, gpkgFile.getName()), new DialogCallback() {
                            @Override
                            public void onButtonClicked() {
                                // Runs only after the user presses the dialog button, and imports
                                // the converted file in its original order.
                                onFileToGPKGImported(gpkgFile, false);
                            }
                        });
            }

            @Override
            public void onFailed() {
                view.finishConvertation();
                view.showMessage(new Message(R.string.header_sorry, R.string.msg_open_failed_gpx_file));
            }
        });
    }

    private void openGpkg(Gpkg gpkg) {
        FileSource source = (FileSource) gpkg.getSource();
        // The file is checked first because a Gpkg is opened as a directory. The new DataScanner
        // reuses the current scanner's item factory.
        if (source.getFile().exists()) {
            DataScanner scanner = new DataScanner(data.getScanner().getItemFactory());
            view.openDirectory(source, scanner);
        } else {
            view.showMessage(new Message(R.string.header_sorry, R.string.msg_open_failed));
        }
    }

    void openItem(LayerItem item) {
        State state = item.getState();
        // Any item whose state is an UnlockAction is cast to LockedItem here, so such items must
        // implement LockedItem.
        if (state instanceof UnlockAction) {
            view.onUnlock((UnlockAction) state, (LockedItem) item);
        } else {
            // Analytics events are sent only in add mode. A LayerItem of another type logs
            // nothing.
            if (navigation.isAddMode()) {
                if (item instanceof CMItem) {
                    view.logEvent("menu_add_cmf2");
                } else if (item instanceof MBTilesItem) {
                    view.logEvent("menu_add_mbtiles");
                } else if (item instanceof GpkgItem) {
                    view.logEvent("menu_add_lyr");
                }
            }
            // Outside add mode, GeoPackage, AG and WMS layers cannot be opened alone. GpkgItem
            // asks the user to open a project first, and the other two ask to add a map first.
            if ((item instanceof GpkgItem ||
                    item instanceof AGItem ||
                    item instanceof WMSItem) && !navigation.isAddMode()) {
                final int messageResId = item instanceof GpkgItem ?
                        R.string.act_library_need_open_project_first :
                        R.string.msg_should_add_cmf_first;
                view.showMessage(new Message(R.string.header_attention, messageResId));
            } else if (item instanceof ProjectItem) {
                view.openProject((ProjectItem) item);
            } else if (item.getSource() instanceof FileSource && ((FileSource) item.getSource()).exists() && !navigation.isAddMode()) {
                view.openMainMap(item);
            } else {
                view.openItems(Collections.singletonList(item));
            }
        }
    }

    boolean onDeleteItem(Item deleteItem) {
        // The workspace is cleared before the delete. The source is then cast to DeletedSource, so
        // every deletable item must have one.
        Workspace.clearWorkspace(false);
        DeletedSource source = (DeletedSource) deleteItem.getSource();
        // If the delete fails, the view is left unchanged. The method returns true on every path.
        if (source.delete()) {
            view.sendDeleteBroadcast(deleteItem);
            recentManager.delete(deleteItem);
            List<Block> collection = view.getCollection();
            // When the deleted item is in the view's block collection, removeListItem handles it
            // and the other branches are skipped.
            if (collection.contains(deleteItem)) {
                view.removeListItem();
                view.checkCheckedItems();
                return true;
            }
            // With a gallery scanner, an item still present in the cloud stays listed and is only
            // redrawn. This branch also assumes the source is a CloudSource.
            if ((data.getScanner() instanceof GalleryScanner) && ((CloudSource) source).existsCloud()) {
                view.logEvent("library_gallery_delete_map");
                view.invalidateView(deleteItem);
                view.checkCheckedItems();
                return true;
            } else {
                // Otherwise the item is removed and the adapter refreshed. checkCheckedItems runs
                // on every successful branch.
                view.removeItem(deleteItem);
                view.updateListAdapter();
                view.checkCheckedItems();
            }
        }
        return true;
    }

    /**
     * Projects open as projects and other layers open as a one-item list, the same split openItem
     * makes.
     */
    void onOpenItemChoosed(LayerItem item) {
        if (item instanceof ProjectItem) {
            view.openProject((ProjectItem) item);
        } else {
            view.openItems(Collections.singletonList(item));
        }
    }

    void onShareItemClicked(Item item) {
        // AG directories are always shared as pointers. For ShareItem, an unknown share type
        // string does nothing.
        if (item.isDirectory() && item.getSource() instanceof AGSource) {
            view.onSharePointer(item);
        } else if (item instanceof ShareItem) {
            switch (((ShareItem) item).getShareType()) {
                case "pointer":
                    view.onSharePointer(item);
                    break;
                case "file":
                    view.onShareFile(item);
                    break;
                case "gpkg":
                    // The layer and its share choices are loaded on a new thread, and the dialog
                    // call is posted to the main thread. The cast assumes only GpkgItem reports
                    // the "gpkg" share type.
                    new Thread(() -> {
                        GPKGMapLayer mapLayer = new GPKGMapLayer(item.getSource().getPointer());
                        List<ChooseItem> shareItems = new ShareGpkgItemsLoader().loadShareItems(mapLayer);
                        MainThread.getInstance().post(() -> view.showShareGPKGDialog((GpkgItem) item, shareItems, mapLayer));
                    }).start();
                    break;
            }
        }
    }

    /**
     * In view mode the screen closes without importing. Otherwise the file is imported on a new
     * cached thread pool.
     */
    void onFileToGPKGImported(File gpkgFile, final boolean reverse) {
        if (data.isViewMode()) {
            view.closeActivity();
        } else if (!data.isViewMode()) {
            new GpkgImportTask().execute(gpkgFile, false,
                    Executors.newCachedThreadPool(),
                    new GpkgImportTask.Callback() {
                        @Override
                        public void onLoaded(List<LayerItem> items) {
                            // Outside add mode the list is refreshed. In add mode the imported
                            // layers are opened, reversed in place first when reverse is true, so
                            // [a, b, c] becomes [c, b, a].
                            if (!navigation.isAddMode()) {
                                view.refresh();
                            } else {
                                if (reverse) {
                                    Collections.reverse(items);
                                }
                                view.openItems(items);
                            }
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
        }
    }

    void onOpenMenuClicked(List<Item> itemList) {
    }

    /**
     * Called when the dialog's button is pressed. importGpx uses it to start the GeoPackage
     * import.
     */
    public interface DialogCallback {
        void onButtonClicked();
    }
}
