/*
 * Drives one screen of the map library explorer. It scans its source on a background executor,
 * fills an expandable list of blocks of items, and turns taps and per-item actions (unlock, lock,
 * delete, refresh, download, share, rename, clear or forget folder) into dialogs and presenter
 * calls. Pending unlock, refresh and delete items are kept in fields so onPostSetListeners can
 * reopen their dialog once the views are rebuilt. The download service is bound from onResume to
 * onPause and passed to the list adapter. A storage-permission request holds back a cloud download
 * until the result arrives. Imports, copies and share exports run as tasks and report back through
 * progress views and dialogs.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.group.IGroup;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.AndroidUtils;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.zenvozo.carrymap.base.core.manager.explorer.action.ClearFolderAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.ForgetFolderAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.ItemActions;
import com.zenvozo.carrymap.base.core.manager.explorer.action.LockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.RefreshAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.RenameProjectAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GPXItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Gpkg;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.KMZItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.MBTilesItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.OnlineServiceFolder;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ShapeItem;
import com.zenvozo.carrymap.base.core.manager.explorer.purchase.PurchaseItem;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.LocalScanner;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.Scanner;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GallerySource;
import com.zenvozo.carrymap.base.core.manager.explorer.task.ImportDataTask;
import com.zenvozo.carrymap.base.core.manager.explorer.task.ImportKmzTask;
import com.zenvozo.carrymap.base.core.manager.explorer.task.ImportShapeTask;
import com.zenvozo.carrymap.base.core.manager.explorer.task.OpenItemsTask;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager;
import com.zenvozo.carrymap.base.core.manager.project.ProjectSource;
import com.zenvozo.carrymap.base.core.manager.project.SaveProjectInteractor;
import com.zenvozo.carrymap.base.core.manager.project.validator.ProjectNameValidator;
import com.zenvozo.carrymap.base.core.service.DownloadMapService;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.base.ui.IProgressView;
import com.zenvozo.carrymap.base.ui.screen.explorer.importfiles.view.ImportFilesView;
import com.zenvozo.carrymap.base.ui.screen.explorer.model.CatalogItemsData;
import com.zenvozo.carrymap.base.ui.screen.explorer.task.CopyItemTask;
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareDialogController;
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareGpkgInput;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.ProjectShareSource;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation.ShareUtils;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.LockedItem;
import com.zenvozo.carrymap.controls.core.explorer2.source.CloudSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.DeletedSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;
import com.zenvozo.carrymap.debuglog.DebugLog;
import com.zenvozo.carrymap.dialog.model.ChooseItem;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.kml.KmlImportResult;
import com.zenvozo.threading.MainThread;
import com.zenvozo.threading.SerialBackgroundThread;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import static com.zenvozo.carrymap.base.R.string.*;

/**
 * Implements each action's Handler interface, so an Action's perform(this, item), called from
 * onActionClick, lands in the matching on... method here. It also serves as the presenter's
 * CatalogItemsView and as the dismiss listener of the conversion progress dialog.
 */
@Layout(layoutName = "frg_explorer", optionsMenuName = "frg_explorer")
public class ItemsFragment extends ExplorerFragment implements UnlockAction.Handler<LockedItem>, ShareAction.Handler<Item>,
        DeleteAction.Handler<Item>, DownloadAction.Handler<Item>, RefreshAction.Handler<Item>, RenameProjectAction.Handler<ProjectItem>,
        ClearFolderAction.Handler<Block>, ForgetFolderAction.Handler<Block>, LockAction.Handler<LockedItem>, CatalogItemsView, DialogInterface.OnDismissListener, OpenMainFileView.Listener {

    /**
     * Passed to requestPermissions by checkMemoryPermission. onRequestPermissionsResult acts only
     * on this code.
     */
    private static final int REQUEST_CODE_WRITE_GALLERY_PERMISSION = 4569;
    /**
     * Static, so every instance shares it. Refresh scans, copies, KMZ and shape imports, and share
     * exports run here. A cached pool starts threads as needed, so these can overlap instead of
     * waiting in a queue.
     */
    private static final Executor executor = Executors.newCachedThreadPool();
    /**
     * Built in readArguments. It receives item clicks, deletions, share requests and imported
     * files.
     */
    private CatalogItemsPresenter presenter;
    private LocalManager localManager;
    /**
     * Unlock state saved by onUnlock, so onPostSetListeners can reopen the password dialog while
     * unlockItem is non-null. All three fields are cleared when the unlock succeeds or is
     * cancelled.
     */
    private UnlockAction unlockAction;
    private LockedItem unlockItem;
    /**
     * Last typed password. It is refilled into the input when the dialog is rebuilt, and it is
     * read when the unlock button is pressed.
     */
    private String unlockText;
    /**
     * Starts as a plain dialog from onFragmentCreate and is replaced by the password dialog in
     * onUnlock. The wrong-password error is set on this dialog's input.
     */
    private MaterialDialog unlockDialog;
    /**
     * Set by onDelete until its dialog gives a result, and read by removeListItem. onClearFolder
     * also uses it briefly while it deletes.
     */
    private Item deleteItem;
    /**
     * Set by onRefresh and cleared when its confirmation dialog returns. While set,
     * onPostSetListeners reopens that dialog.
     */
    private Item refreshItem;
    /**
     * Null means no conversion dialog is shown. showConvertDialog builds one only while this is
     * null.
     */
    private MaterialDialog convertionProgressDialog;
    /**
     * Main-looper handler used by showConvertDialog to post to the UI thread. It is recreated on
     * configuration change.
     */
    private Handler handler;
    private OpenProjectListener openProjectListener;
    /**
     * Set by showCancelling and cleared by hideCancelling. refresh hides it when a scan finishes.
     */
    private MaterialDialog cancelDialog;
    private OpenMainFileView openMainFileView;
    /**
     * Created once in onCreate and reused for every bind and unbind.
     */
    private ServiceConnection serviceConnection;
    /**
     * Non-null only after the connection has delivered the service. unbindService and downloadItem
     * check it.
     */
    private DownloadMapService downloadMapService;
    /**
     * Cloud item whose download waits for the storage permission result. downloadItem clears it.
     */
    private Item toDownloadItem;
    /**
     * Set by the three-argument onActionClick. When true, cancelling the unlock dialog also calls
     * returnToActivity.
     */
    private boolean returnFlag = false;

    /**
     * openProject does nothing unless the host implements OpenProjectListener. For any Activity
     * host, the context is cast to the app's own Activity type to build the OpenMainFileView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OpenProjectListener) {
            openProjectListener = (OpenProjectListener) context;
        }
        if (context instanceof android.app.Activity) {
            openMainFileView = new OpenMainFileView((com.zenvozo.carrymap.base.ui.Activity) context, this);
            openMainFileView.setLog(logEvent());
        }
    }

    /**
     * The service connection is made once here. Its callbacks give the bound service to the
     * content adapter, or null on disconnect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localManager = new LocalManager();
        handler = new Handler(Looper.getMainLooper());
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is cast to DownloadMapService's own binder type to reach the service
                // instance.
                DownloadMapService.DownloadMapBinder downloadBinder = (DownloadMapService.DownloadMapBinder) binder;
                downloadMapService = downloadBinder.getService();
                getContentAdapter().setDownloadMapService(downloadMapService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadMapService = null;
                getContentAdapter().setDownloadMapService(null);
            }
        };
    }

    /**
     * The presenter is built after super.readArguments() from the view mode and scanner. The host
     * activity must implement Navigation, or the cast throws ClassCastException.
     */
    @Override
    protected void readArguments() {
        super.readArguments();
        CatalogItemsData data = new CatalogItemsData()
                .setViewMode(isViewMode())
                .setScanner(getScanner());
        presenter = new CatalogItemsPresenter(this, (Navigation) getCastActivity(), data);
    }

    @Override
    protected ActionsFactory<Item> getActionsFactory() {
        return new ItemActions(isViewMode());
    }

    /**
     * Rescans through onScan on the shared executor, with the task tied to the dispose helper. On
     * success it replaces the adapter's data, reapplies a non-empty search, expands every group
     * and redraws. On error it shows the result. Either way it hides a cancel dialog that is still
     * showing.
     */
    @Override
    public void refresh() {
        new Task<String, Void, Result<List<Block>>>(getDisposeHelper()) {
            @Override
            protected Result<List<Block>> onBackground(String... params) {
                return onScan();
            }

            @Override
            protected void onFinished(Result<List<Block>> result) {
                super.onFinished(result);
                if (result.isError()) {
                    showInfo(result);
                } else {
                    List<Block> data = result.getData();
                    getContentAdapter().setAll(data);
                    // setAll replaces the unfiltered data, so the active search query is applied
                    // again to keep the list filtered.
                    if (currentSearchQuery != null && !currentSearchQuery.equals("")) {
                        onSearch(currentSearchQuery);
                    }
                    if (getContentListView() != null) {
                        // Every group is expanded so the children show without a tap. This is
                        // skipped when the list view is gone.
                        for (int i = 0; i < getContentAdapter().getGroupCount(); i++) {
                            getContentListView().expandGroup(i);
                        }
                    }
                    invalidateViews();
                }
                // Checked first because hideCancelling dismisses cancelDialog without a null
                // check.
                if (cancelDialog != null) {
                    hideCancelling();
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Gives unlockDialog a non-null value before any onUnlock call. It stays unset when there is
     * no context.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
        final Context context = getContext();
        if (context == null) {
            return;
        }
        unlockDialog = new MaterialDialog.Builder(context).build();
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
    }

    /**
     * Adds the child-tap handler on top of the base listeners. It does nothing when the list view
     * is missing.
     */
    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        final ExpandableListView listView = getContentListView();
        if (listView == null) {
            return;
        }
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ExpandableListView contentListView = getContentListView();
                if (contentListView == null) {
                    return false;
                }
                // Briefly disable the list to ignore repeated taps
                contentListView.setEnabled(false);
                // Re-enables the list 500 ms later. The list is looked up again because the view
                // may be gone by then.
                contentListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExpandableListView contentListView = getContentListView();
                        if (contentListView != null) {
                            contentListView.setEnabled(true);
                        }
                    }
                }, 500L);
                // The item is logged by type before handling. Unlike onItemClick, this also logs
                // project opens and online service folders.
                Item item = getContentAdapter().getChild(groupPosition, childPosition);
                if (item instanceof ProjectItem) {
                    logEvent("library_mymaps_project_open");
                } else if (item instanceof Gpkg || item instanceof GpkgItem) {
                    logEvent("open_gpkg");
                } else if (item instanceof KMZItem) {
                    logEvent("open_kmz");
                } else if (item instanceof ShapeItem) {
                    logEvent("open_shp");
                } else if (item instanceof GPXItem) {
                    logEvent("open_gpx");
                } else if (item instanceof OnlineServiceFolder) {
                    logEvent("menu_click_add_basemap");
                } else if (item instanceof PurchaseItem) {
                    String logEvent = ((PurchaseItem) item).getPurchaseSource().getLogEvent();
                    if (logEvent != null) {
                        logEvent(logEvent);
                    }
                }
                // In SELECT mode a tap only changes the checked state and never opens the item.
                if (getContentAdapter().getModeType() == ExplorerAdapter.ModeType.SELECT) {
                    getContentAdapter().setChecked(item);
                    return false;
                }
                presenter.onItemClick(item);
                // Returns false in every case, so the listener never reports the click as
                // consumed.
                return false;
            }
        });
    }

    /**
     * Reopens at most one pending dialog after the views are rebuilt. Unlock comes first, then
     * refresh, then delete.
     */
    @Override
    protected void onPostSetListeners(Bundle savedInstanceState) {
        super.onPostSetListeners(savedInstanceState);
        if (unlockItem != null) {
            onUnlock(unlockAction, unlockItem);
        } else if (refreshItem != null) {
            onRefresh(refreshItem);
        } else if (deleteItem != null) {
            onDelete(deleteItem);
        }
    }

    /**
     * Binding here and unbinding in onPause keeps the service attached only while the screen is in
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindDownloadService();
    }

    @Override
    public void onPause() {
        super.onPause();
        unbindService();
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not already running. Without a context, nothing
     * is bound.
     */
    private void bindDownloadService() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent service = new Intent(getContext(), DownloadMapService.class);
        context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only once the connection has delivered the service, and detaches the adapter from it
     * right away.
     */
    private void unbindService() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (downloadMapService != null) {
            context.unbindService(serviceConnection);
            getContentAdapter().setDownloadMapService(null);
        }
    }

    /**
     * Saves the action and item for restore, then builds the password dialog prefilled with
     * unlockText. alwaysCallInputCallback copies the text into unlockText on every change.
     * autoDismiss(false) keeps the dialog open after a wrong password so the error can show.
     * Nothing happens without a context.
     */
    @Override
    public void onUnlock(final UnlockAction action, final LockedItem item) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        unlockAction = action;
        unlockItem = item;
        unlockDialog = new MaterialDialog.Builder(context)
                .title(header_password_required)
                .content(msg_password_required)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(null, unlockText, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        EditText editText = dialog.getInputEditText();
                        if (editText == null) {
                            return;
                        }
                        unlockText = String.valueOf(editText.getText());
                    }
                }).alwaysCallInputCallback().positiveText(dlg_btn_unlock).negativeText(dlg_btn_cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The item checks the typed password and reports whether it accepted it.
                        final boolean unlocked = item.unlock(unlockText);

                        if (unlocked) {
                            // An untagged action sends the unlocked item straight to the
                            // presenter, with no open event logged.
                            if (unlockAction.getTag() == null) {
                                presenter.onItemClick(item);
                            }
                            // Redraws the row so it shows the item as unlocked.
                            invalidateView(unlockItem);
                            // A tagged action goes through onItemClick instead, which logs the
                            // open event before it reaches the presenter.
                            if (unlockAction.getTag() != null) {
                                onItemClick(unlockItem);
                            }
                            // Clears the pending state so onPostSetListeners will not reopen the
                            // dialog.
                            unlockAction = null;
                            unlockItem = null;
                            unlockText = null;
                            dialog.dismiss();
                        } else {
                            // unlockDialog holds this same dialog, because the field was assigned
                            // when it was built.
                            EditText editText = unlockDialog.getInputEditText();
                            if (editText != null) {
                                editText.setError(getString(msg_wrong_password));
                            }
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Set when the unlock came from the three-argument onActionClick with
                        // returnFlag true.
                        if (returnFlag) {
                            returnToActivity();
                        }
                        unlockAction = null;
                        unlockItem = null;
                        unlockText = null;
                        dialog.dismiss();
                    }
                }).autoDismiss(false).show();
    }

    /**
     * Picks a warning that names the item, and uses a stronger message when the current project
     * uses it. Confirming reuses onDownload with a new DownloadAction, so a refresh is a fresh
     * download of the same source. The listener returns true in every case.
     */
    @Override
    public void onRefresh(final Item item) {
        refreshItem = item;
        Message message = hasLayerInCurrentProject(item) ?
                new Message(header_attention, getString(msg_confirm_map_in_project_refresh, item.getName())) : new Message(header_attention, getString(msg_confirm_refresh, item.getName()));
        com.zenvozo.ade.ui.screen.Activity activity = getCastActivity();
        InfoDialog dialog = new InfoDialog(activity);
        dialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(Dialog dialog) {
                // A positive result is taken as confirmation from the OK button. Any other result
                // only clears the pending item.
                if (dialog.getResult() == DialogInterface.BUTTON_POSITIVE) {
                    // Reads the field instead of the parameter. The two are the same unless
                    // another refresh replaced it.
                    onDownload(new DownloadAction(), refreshItem);
                }
                refreshItem = null;
                return true;
            }
        });
        dialog.show(message, getString(dlg_btn_cancel), getString(dlg_btn_ok));
    }

    /**
     * Matches the item's source pointer against each legend layer of the current map. Example:
     * item pointer P and layers with pointers Q and P give true on the second layer. With no map
     * data, no layers or a null item pointer, the result is false. A layer whose source throws is
     * skipped, so one bad layer does not stop the scan.
     */
    private boolean hasLayerInCurrentProject(Item item) {
        if (currentMapData == null) {
            return false;
        }
        if (currentMapData.getLegendLayers().isEmpty()) {
            return false;
        }
        String pointer = item.getSource().getPointer();
        if (pointer == null) {
            return false;
        }
        for (LegendLayerImpl legendLayer : currentMapData.getLegendLayers()) {
            try {
                String layerPointer = legendLayer.getSource().getPointer();
                if (pointer.equals(layerPointer)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * If the current map contains the item, the dialog only offers Cancel and nothing is deleted.
     * Otherwise OK calls presenter.onDeleteItem, and its boolean becomes the listener's result.
     * deleteItem is cleared after either outcome.
     */
    @Override
    public void onDelete(final Item item) {
        deleteItem = item;
        boolean isItemInProject = currentMapData != null && currentMapData.contains(item);
        Message deleteFileMessage = getDeleteFileMessage(item, isItemInProject);
        com.zenvozo.ade.ui.screen.Activity activity = getCastActivity();
        InfoDialog dialog = new InfoDialog(activity);
        dialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(Dialog dialog) {
                if (dialog.getResult() == DialogInterface.BUTTON_POSITIVE && !isItemInProject) {
                    final boolean result = presenter.onDeleteItem(item);
                    deleteItem = null;
                    return result;
                }
                deleteItem = null;
                return true;
            }
        });
        if (isItemInProject) {
            dialog.show(deleteFileMessage, getString(dlg_btn_cancel));
        } else {
            dialog.show(deleteFileMessage, getString(dlg_btn_cancel), getString(dlg_btn_ok));
        }
    }

    /**
     * Directories get the folder message. Otherwise the message follows the source type, and a
     * type lookup that throws leaves "" and falls to the generic text. Example: type "gpkg" for an
     * item in the current project gives msg_delete_current_project_file, and "prj" outside it
     * gives msg_delete_project.
     */
    private Message getDeleteFileMessage(Item item, boolean isItemInProject) {
        if (item.isDirectory()) {
            return new Message(header_attention, msg_confirm_folder_delete);
        }
        String fileExtension = "";
        try {
            fileExtension = item.getSource().getType();
        } catch (Exception ignore) { }
        switch (fileExtension) {
            case "cmf2":
            case "gpkg":
            case "mbtiles":
            case "gpkg_layer":
                if (isItemInProject) {
                    return new Message(header_attention, msg_delete_current_project_file);
                } else {
                    return new Message(header_attention, msg_delete_cmf_gpkg_file_in_project);
                }
            case "prj":
                if (isItemInProject) {
                    return new Message(header_attention, msg_delete_current_project);
                } else {
                    return new Message(header_attention, msg_delete_project);
                }
            default:
                return new Message(header_attention, msg_confirm_delete);
        }
    }

    /**
     * Gallery sources first log an analytics event with the map name. Only CloudSource items are
     * downloaded. The local storage path must be set, and the size must fit in free space minus 1
     * MiB. Example: 10 MiB (10,485,760 bytes) against 10.5 MiB free: 11,010,048 − 1,048,576 =
     * 9,961,472, so it is refused. Then the storage permission is checked.
     */
    @Override
    public void onDownload(final DownloadAction action, final Item item) {
        Source source = item.getSource();
        if (source instanceof GallerySource) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("map_name", source.getName());
            logEvent().logEvent("downloading_map_from_gallery_new", bundle);
        }
        if (source instanceof CloudSource) {
            long size = ((CloudSource) source).getSize();
            String path = LocalManager.localPath;
            if (path == null) {
                showMessage(new Message(header_sorry, msg_no_available_memory_to_load_map));
                return;
            }
            File file = new File(path);
            long freeSpace = file.getFreeSpace();
            boolean freeSpaceNotEnough = size > freeSpace - 1024 * 1024;
            if (freeSpaceNotEnough) {
                showMessage(new Message(header_sorry, msg_no_available_memory_to_load_map));
                return;
            }
            boolean resultPermission = checkMemoryPermission();
            if (!resultPermission) {
                // Kept so onRequestPermissionsResult can start the download once permission is
                // granted.
                toDownloadItem = item;
                return;
            }
            downloadItem(item);
        }
    }

    /**
     * Starts DownloadMapService with the source as an extra, so the download runs as a started
     * service beyond this screen. It binds if not yet connected, marks the row as downloading, and
     * clears the pending item. Nothing happens without an activity.
     */
    private void downloadItem(Item item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Source source = item.getSource();
        Intent intent = new Intent(activity, DownloadMapService.class);
        intent.putExtra(DownloadMapService.KEY_INTENT_SOURCE, source);
        activity.startService(intent);
        if (downloadMapService == null) {
            bindDownloadService();
        }
        getContentAdapter().invalidateDownloading(item);
        toDownloadItem = null;
    }

    /**
     * Returns true when no write permission is needed or it is already granted. Otherwise it fires
     * the request and returns false, and the result comes back in onRequestPermissionsResult. It
     * returns false without an activity and without asking.
     */
    private boolean checkMemoryPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (LibraryPermissionsPresenter.Companion.needsToWriteExternalStorage(activity) &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_GALLERY_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Logs an open event for map file types and purchases, then forwards to the presenter. The
     * unlock dialog calls this for tagged actions.
     */
    @Override
    protected void onItemClick(Item item) {
        if (item instanceof Gpkg || item instanceof GpkgItem) {
            logEvent("open_gpkg");
        } else if (item instanceof KMZItem) {
            logEvent("open_kmz");
        } else if (item instanceof ShapeItem) {
            logEvent("open_shp");
        } else if (item instanceof GPXItem) {
            logEvent("open_gpx");
        } else if (item instanceof PurchaseItem) {
            String logEvent = ((PurchaseItem) item).getPurchaseSource().getLogEvent();
            if (logEvent != null) {
                logEvent(logEvent);
            }
        }
        presenter.onItemClick(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the dialog reference is kept, so finishing can still hide
        // it, and a new main-looper handler is created for later posts.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * "Open" opens every checked item. "Add place" builds an item for this screen's own source
     * through the scanner's item factory and registers it as a custom folder. It returns false
     * when no item can be built, and finishes the activity in view mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_btn_open) {
            openItems();
            return true;
        } else if (item.getItemId() == R.id.menu_btn_add_place) {
            Item resultItem = getScanner().getItemFactory().build(getSource());
            if (resultItem == null) {
                return false;
            }
            onCreatePlace(resultItem);
            if (isViewMode() && getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts the checked items to layer items on a plain thread, then opens them on the main
     * thread and leaves select mode. Exceptions in the main-thread step are swallowed. The
     * progress view here has no cancel button.
     */
    private void openItems() {
        showProgress(getString(msg_opening), false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Item> allChecked = getContentAdapter().getAllChecked();
                final List<LayerItem> layerItems = new ItemConverter().convertItems(allChecked);
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideProgress();
                            openItems(layerItems);
                            cancelSelect();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Saves the folder in LocalManager, redraws the row, and broadcasts ACTION_REFRESH for
     * LocalScanner so other explorer screens rescan. A toast then confirms it.
     */
    public void onCreatePlace(Item item) {
        localManager.putCustomFolder(item.getSource());
        invalidateView(item);
        Intent intent = new Intent(ExplorerFragment.ACTION_REFRESH);
        intent.putExtra(EXTRA_REFRESH_SCANNER_CLASS, LocalScanner.class);
        application.sendBroadcast(intent);
        Toast.makeText(getActivity(), R.string.msg_add_in_place, Toast.LENGTH_LONG).show();
    }
    /**
     * A result passed in goes straight to finishedImportDataTask without running the task.
     * Otherwise ImportDataTask copies the Uri with a cancellable progress view. Failure shows an
     * error, and cancel rescans the list. With no context it returns before the task starts.
     */
    public void importData(Uri filePathUri, Result<String> resultImportDataTask) {
        if (resultImportDataTask != null) {
            finishedImportDataTask(resultImportDataTask);
            return;
        }
        final ImportDataTask task = new ImportDataTask(filePathUri);
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // task::cancel makes the progress view's cancel button stop the import.
            showProgress(getString(msg_importing), true, task::cancel);
        } catch (Exception ignored) {

        }
        task.execute(new ImportDataTask.Callback() {
            @Override
            public void onLoaded(String filePath) {
                finishedImportDataTask(new Result<>(filePath));
            }

            @Override
            public void onFailed() {
                hideProgress();
                showMessage(new Message(header_sorry, msg_import_failed));
            }

            @Override
            public void onCancelled() {
                hideProgress();
                refresh();
            }
        });
    }

    /**
     * Always hides progress and rescans first. Map and MBTiles files are opened right away; a map
     * package is unpacked into a project as the add-data route does; other types only show the
     * brand-specific import toast.
     */
    private void finishedImportDataTask(Result<String> result) {
        hideProgress();
        refresh();
        if (result.isError() && result.getMessage() != null) {
            showMessage(result.getMessage());
        } else if ("cmprj".equals(FileUtils.getExtension(result.getData()))) {
            new ImportFilesView(getCastActivity(), null).projectImportedDialog(result.getData(), "cmprj", () -> {
                refresh();
                return kotlin.Unit.INSTANCE;
            });
        } else if (result.getData() != null) {
            // Builds a source from the path and its extension, then an item through the global
            // factories. Only CMItem and MBTilesItem are opened, through onItemClick, which logs
            // and forwards to the presenter.
            Source source = new SourceImpl(result.getData(), FileUtils.getExtension(result.getData()));
            Item item = new ItemFactory(Factories.global()).build(source);
            if (item instanceof CMItem) {
                onItemClick(item);
            } else if (item instanceof MBTilesItem) {
                onItemClick(item);
            } else {
                showToast(getCastActivity().getCastApplication().getBrendData().getImportFileTextRID());
            }
        }
    }

    /**
     * Starts an import when the arguments carry a file Uri. The stored result may be absent, which
     * gives null and a fresh import.
     */
    @Override
    protected void onLoad(Bundle savedInstanceState, boolean isCreateInstance) {
        super.onLoad(savedInstanceState, isCreateInstance);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(KEY_BUNDLE_PATH_TO_IMPORT_FILE)) {
                importData((Uri) getArguments().getParcelable(KEY_BUNDLE_PATH_TO_IMPORT_FILE),
                        (Result<String>) getArguments().getSerializable(KEY_BUNDLE_PATH_TO_IMPORT_FILE_RESULT));
            }
        }
    }


    /**
     * Forwards to the host when it implements OpenProjectListener; otherwise the call is dropped.
     */
    @Override
    public void openProject(ProjectItem item) {
        if (openProjectListener != null) {
            openProjectListener.openProject(item);
        }
    }

    @Override
    public void openMapFile(LayerItem item) {
        openItems(Collections.singletonList(item));
    }

    /**
     * Opens layer items with OpenItemsTask in add-basemap mode when the host is in that mode. No
     * progress view appears for a single item whose state is a DownloadAction. The task returns
     * either layers, handed back to the task with this fragment, or an action, performed on the
     * first item. The host must implement Navigation.
     */
    @Override
    public void openItems(final List<LayerItem> items) {
        Navigation activity = (Navigation) getActivity();
        if (activity == null) {
            return;
        }
        final OpenItemsTask openItemsTask = new OpenItemsTask(items, activity.isAddBasemapMode());
        try {
            if (items.size() != 1 || !(items.get(0).getState() instanceof DownloadAction)) {
                showProgress(getString(msg_opening), true, new IProgressView.Callback() {
                    @Override
                    public void onNegativeClicked() {
                        openItemsTask.cancel();
                    }
                });
            }
        } catch (Exception ignored) {
        }
        openItemsTask.execute(new OpenItemsTask.OpenItemCallback() {
            @Override
            public void onLoaded(List<LegendLayerImpl> layers) {
                hideProgress();
                // Layers are handed on only while the fragment still has an activity.
                if ((com.zenvozo.carrymap.base.ui.Activity) getActivity() != null) {
                    openItemsTask.onLoaded(layers, null, ItemsFragment.this);
                }
            }

            @Override
            public void onLoaded(Action action) {
                hideProgress();
                onActionClick(items.get(0), action);
            }

            @Override
            public void onFailed(Message message) {
                hideProgress();
                showMessage(message);
            }

            @Override
            public void onCancelled() {
                hideProgress();
            }
        });

    }

    /**
     * Caption and source are added only for a non-null source. The scanner is always stored.
     */
    public static Bundle createArgs(Scanner scanner, Source source, ItemsFragment fragment) {
        Bundle args = new Bundle();
        if (source != null) {
            args.putString(KEY_BUNDLE_CAPTION, source.getName());
            args.putSerializable(KEY_BUNDLE_SOURCE, source);
        }
        args.putSerializable(KEY_BUNDLE_SCANNER, scanner);
        return args;
    }

    /**
     * Pushes a new ItemsFragment for the directory. It carries the current map data and the search
     * filter, taken from the stored query or else the search view, so the child list is filtered
     * the same way. A failure reading the filter just leaves it out. Holders are cleared before
     * leaving.
     */
    @Override
    public void openDirectory(Source source, Scanner scanner) {
        getContentAdapter().clearHolders();
        Bundle args = ItemsFragment.createArgs(scanner, source, this);
        args.putSerializable(ExplorerFragment.KEY_BUNDLE_AGS_ONLY, false);
        CurrentMapData.Companion.getSerializer().serialize(currentMapData, args);
        try {
            String currentSearch;
            if (currentSearchQuery == null) {
                currentSearch = getSearchView().getQuery().toString();
            } else {
                currentSearch = currentSearchQuery;
            }
            args.putString(KEY_BUNDLE_CURRENT_SEARCH_FILTER, currentSearch);
        } catch (Exception ignored) {
        }
        hideProgress();
        getNavigation().setFragment(ItemsFragment.class, args);
    }

    /**
     * GeoPackages and sources off the SD card are copied with CopyItemTask. On success it
     * broadcasts a LocalScanner refresh and finishes the activity. Other SD-card sources are only
     * registered in LocalManager, then the same broadcast and finish run. The source must be a
     * FileSource, or the cast throws.
     */
    @Override
    public void copyItem(final Item item) {
        final FileSource source = (FileSource) item.getSource();
        if ("gpkg".equals(source.getType()) || !localManager.isSdCardSource(source)) {
            task = new CopyItemTask(source, getDisposeHelper()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    try {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        // Passes the running task with the progress message so the progress view
                        // is tied to it.
                        showProgress(getString(R.string.msg_copying_percent, source.getName()), ItemsFragment.this.task);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                protected void onFinished(com.zenvozo.ade.core.validation.validator.Result result) {
                    super.onFinished(result);
                    hideProgressDialog();
                    hideProgress();
                    if (result.isValid()) {
                        Intent intent = new Intent(ExplorerFragment.ACTION_REFRESH);
                        intent.putExtra(EXTRA_REFRESH_SCANNER_CLASS, LocalScanner.class);
                        application.sendBroadcast(intent);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        showMessage(result.getMessage());
                    }
                }
            }.executeOnExecutor(executor);
        } else {
            localManager.putSdCardSource(source);
            Intent intent = new Intent(ExplorerFragment.ACTION_REFRESH);
            intent.putExtra(EXTRA_REFRESH_SCANNER_CLASS, LocalScanner.class);
            application.sendBroadcast(intent);
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
        }
    }

    /**
     * The GeoPackage gets a free name in the local storage path, based on the KMZ name. In lite
     * builds a second path is made from the recent project pointer with its extension replaced by
     * .gpkg; for example "/maps/trip.cmf2" gives "/maps/trip.gpkg". Otherwise that path is null.
     */
    @Override
    public void importKmz(final KMZItem item) {
        final File finalGpkgFile = FileUtils.getFreeName(new File(LocalManager.localPath, item.getSource().getName() + ".gpkg"));
        String lightPath = getActivity() != null && ADE.getBool(R.bool.is_lite_carrymap) ?
                FileUtils.removeExtension(getActivity()
                        .getSharedPreferences(RecentManager.OPEN_RECENT, Context.MODE_PRIVATE)
                        .getString(OpenActivity.RECENT_PROJECT_POINTER, "")) + ".gpkg" : null;

        task = new ImportKmzTask(this, item.getFile(), finalGpkgFile, lightPath) {
            @Override
            protected void onFinished(com.zenvozo.ade.core.Result<KmlImportResult> result) {
                super.onFinished(result);
                // An error and an empty import result show the same failure message.
                if (result.isError()) {
                    showMessage(new Message(header_sorry, msg_open_failed_kmz_file));
                } else if (result.getData().isEmpty()) {
                    showMessage(new Message(header_sorry, msg_open_failed_kmz_file));
                } else {
                    String text = getString(msg_import_successful, finalGpkgFile.getName());
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    new MaterialDialog.Builder(context)
                            .content(text)
                            .positiveText(dlg_btn_ok).onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Lite builds only show the success text; other builds open the new
                            // GeoPackage through the presenter.
                            if (!ADE.getBool(R.bool.is_lite_carrymap)) {
                                presenter.onFileToGPKGImported(finalGpkgFile, true);
                            }
                        }
                    }).build().show();
                }
            }
        }.executeOnExecutor(executor);
    }

    @Override
    public void onOpenWebsiteError(Message message) {
        new InfoDialog(getCastActivity()).show(message);
    }

    @Override
    public void onOpenWebsite(Intent data) {
        startActivity(data);
    }

    /**
     * The callback runs on any button, and only in non-lite builds. Nothing is shown without a
     * context.
     */
    @Override
    public void showDialog(String text, final CatalogItemsPresenter.DialogCallback dialogCallback) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        new MaterialDialog.Builder(context)
                .content(text)
                .positiveText(dlg_btn_ok).onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (!ADE.getBool(R.bool.is_lite_carrymap)) {
                    if (dialogCallback != null) {
                        dialogCallback.onButtonClicked();
                    }
                }
            }
        }).build().show();
    }

    /**
     * Any earlier task in the shared field is cancelled before the shapefile import replaces it.
     * On success a dialog names the resulting file, and any button hands it to the presenter to
     * open.
     */
    @Override
    public void importShapeFile(final ShapeItem item) {
        Task.cancel(task);
        task = new ImportShapeTask(getDisposeHelper(), item.getFile()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    showProgress(getString(msg_importing), this);
                } catch (Exception ignored) {
                }
            }

            @Override
            protected void onFinished(final com.zenvozo.ade.core.Result<File> result) {
                super.onFinished(result);
                hideProgressDialog();
                if (result.isError()) {
                    showMessage(new Message(header_sorry, msg_import_failed));
                } else {
                    String text = getString(msg_import_successful, result.getData().getName());
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    new MaterialDialog.Builder(context)
                            .content(text)
                            .positiveText(dlg_btn_ok).onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            presenter.onFileToGPKGImported(result.getData(), false);
                        }
                    }).build().show();
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Tries the in-app share first and the system share sheet second. The toast appears only if
     * both fail.
     */
    @Override
    public void onShareFile(Item item) {
        if (!shareLocalFile(item) && !shareExternalFile(item)) {
            Toast.makeText(getContext(), getString(msg_export_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the file Uri through a chooser and reports the share event. Any exception, such as a
     * source that is not a FileSource, is logged and gives false.
     */
    private boolean shareExternalFile(Item item) {
        try {
            FileSource source = (FileSource) item.getSource();
            File file = source.getFile();
            Intent target = new Intent(Intent.ACTION_SEND);
            target.setType("*/*");
            target.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            Intent intent = Intent.createChooser(target, getString(msg_choose_application));
            startActivity(intent);
            getCastActivity().getEventsHandler().onShareDataEvent();
            return true;
        } catch (Exception e) {
            DebugLog.d(e.getMessage());
        }
        return false;
    }

    /**
     * Projects are shared through a ProjectShareSource. Other file items are exported as a copy on
     * the shared executor. Exceptions give false so onShareFile can fall back.
     */
    private boolean shareLocalFile(Item item) {
        try {
            if(item instanceof ProjectItem) {
                ProjectManager projectManager = new ProjectManager(item.getSource());
                ProjectShareSource shareSource = new ProjectShareSource(projectManager, null);
                presentShareSource(shareSource);
                return true;
            }
            FileSource source = (FileSource) item.getSource();
            File file = source.getFile();
            ShareUtils.Companion.exportAsCopy(file, this, executor);
            return true;
        } catch (Exception e) {
            DebugLog.d(e.getMessage());
        }
        return false;
    }

    /**
     * Shares the source pointer as text through a chooser, then reports the share event.
     */
    @Override
    public void onSharePointer(Item item) {
        Intent chooser = Intent.createChooser(AndroidUtils.share(item.getSource()
                .getPointer()), getString(msg_choose_application));
        startActivity(chooser);
        getCastActivity().getEventsHandler().onShareDataEvent();
    }

    /**
     * Posts to the UI thread through the handler. The null check stops a second dialog, and this
     * fragment is the dismiss listener, so a dismiss leads to onDismiss.
     */
    @Override
    public void showConvertDialog() {
        Runnable showConvertRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (convertionProgressDialog == null && activity != null) {
                    convertionProgressDialog = new MaterialDialog.Builder(activity)
                            .title(dlg_convert_title)
                            .progress(true, 0)
                            .progressIndeterminateStyle(true)
                            .dismissListener(ItemsFragment.this)
                            .cancelable(false)
                            .build();
                    convertionProgressDialog.show();
                }
            }
        };
        Reduction.runOnUIThread(handler, showConvertRunnable);
    }

    /**
     * hide() does not dismiss the dialog, so onDismiss and its cancel dialog are not triggered by
     * a normal finish.
     */
    @Override
    public void finishConvertation() {
        if (convertionProgressDialog != null) {
            convertionProgressDialog.hide();
            convertionProgressDialog = null;
        }
    }

    /**
     * A non-cancelable spinner that stays until hideCancelling runs or a refresh finishes. Nothing
     * is shown without an activity.
     */
    @Override
    public void showCancelling() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        cancelDialog = new MaterialDialog.Builder(activity)
                .title(dlg_btn_cancel)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .build();
        cancelDialog.show();
    }

    @Override
    public void openMainMap(final LayerItem item) {
        if (openMainFileView != null) {
            openMainFileView.openMap(item);
        }
    }

    /**
     * Builds the share-format dialog for the GeoPackage and its selected map. The callback logs an
     * export event for the chosen format and returns null.
     */
    @Override
    public void showShareGPKGDialog(final GpkgItem item, List<ChooseItem> items, GPKGMapLayer selectedMap) {
        final ShareGpkgInput shareDialogInput = new ShareGpkgInput(header_share_format, msg_share_format, dlg_btn_cancel, items, item.getSource(),
            selectedMap, type -> {
            switch (type) {
                case KMZ:
                    logEvent("export_kmz");
                    break;
                case SHAPE:
                    logEvent("export_shp");
                    break;
                case GPX:
                    logEvent("export_gpx");
                    break;
                case GPKG:
                    logEvent("export_gpkg");
                    break;
            }
            return null;
   });

        ShareDialogController shareDialogController = new ShareDialogController(shareDialogInput);
        shareDialogController.showDialog(this, executor, null);
    }

    @Override
    public void removeItem(Item item) {
        getContentAdapter().remove(item);
    }

    /**
     * When a search filter is active its filtered collection is returned, otherwise the full one.
     */
    @Override
    public List<Block> getCollection() {
        final ExplorerAdapter adapter = getContentAdapter();
        List<Block> collection = adapter.getCollectionFilter();
        if (collection != null) {
            return collection;
        }
        return adapter.getCollection();
    }

    @Override
    public void updateListAdapter() {
        ExplorerAdapter adapter = getContentAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Relies on deleteItem still being set, which onDelete keeps until presenter.onDeleteItem
     * returns. The item must be a Block, or the cast throws.
     */
    @Override
    public void removeListItem() {
        getContentAdapter().remove((Block) deleteItem);
    }

    /**
     * Reads the adapter state on a background thread, then on the main thread leaves select mode
     * when nothing is checkable. Otherwise the open menu item shows only when something is
     * checked. Exceptions there are swallowed.
     */
    @Override
    public void checkCheckedItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isSelect = getContentAdapter() != null && getContentAdapter().getModeType() == ExplorerAdapter.ModeType.SELECT;
                final boolean hasCheckableItems = getContentAdapter() != null && getContentAdapter().hasCheckableItems();
                final boolean hasCheckedItems = getContentAdapter() != null && !getContentAdapter().getAllChecked().isEmpty();
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isSelect && !hasCheckableItems) {
                                cancelSelect();
                            } else {
                                openMenuItem.setVisible(hasCheckedItems);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Needs cancelDialog to be non-null, which is why refresh checks it first.
     */
    @Override
    public void hideCancelling() {
        cancelDialog.dismiss();
        cancelDialog = null;
    }

    @Override
    public void closeActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Sends a catalog-removed notification carrying the item's source pointer. Nothing is sent
     * without an activity.
     */
    @Override
    public void sendDeleteBroadcast(Item item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        DENotification notification = new DENotification.CATALOG_DID_REMOVE_ITEM(item.getSource().getPointer());
        notification.send(activity);
    }

    @Override
    public void onActionClick(Item item, Action action) {
        action.perform(this, item);
    }

    /**
     * The flag is set after perform, so a dialog opened by the action sees it when its button is
     * pressed later.
     */
    public void onActionClick(Item item, Action action, boolean returnFlag) {
        action.perform(this, item);
        this.returnFlag = returnFlag;
    }

    /**
     * A project open in the current map cannot be renamed, and only a notice appears. Otherwise
     * the name is checked on every change: empty or invalid names show an error and disable Save.
     * Save renames on a background thread, then updates the row and saves the project on the main
     * thread. An IOException is ignored and leaves the list unchanged.
     */
    @Override
    public void onRenameProject(final ProjectItem item) {
        logEvent("library_mymaps_rename_project");
        String name = item.getSource().getName();

        Context context = getContext();
        if (context == null) {
            return;
        }

        if ( currentMapData != null && currentMapData.contains(item) ) {
            com.zenvozo.ade.ui.screen.Activity activity = getCastActivity();
            InfoDialog dialog = new InfoDialog(activity);
            dialog.show(new Message(header_attention, msg_rename_file_in_project), getString(dlg_btn_cancel));
            return;
        }

        new MaterialDialog.Builder(context)
                .title(header_input_string)
                .content(msg_input_project_name)
                .input(null, name, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        final ProjectNameValidator validator = new ProjectNameValidator();
                        EditText editText = dialog.getInputEditText();
                        if (editText == null) {
                            return;
                        }
                        final String name = String.valueOf(editText.getText());
                        if (name.isEmpty()) {
                            editText.setError(getString(msg_project_name_empty));
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                            return;
                        }
                        com.zenvozo.ade.core.validation.validator.Result result = validator.validate(name);
                        if (!result.isValid()) {
                            Message message = result.getMessage();
                            String error = message == null ? getString(msg_failed_name_file) : String.valueOf(message.getDescription());
                            editText.setError(error);
                        }
                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(result.isValid());
                    }
                }).inputType(InputType.TYPE_CLASS_TEXT).alwaysCallInputCallback()
                .positiveText(dlg_btn_save)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText editText = dialog.getInputEditText();
                        if (editText == null) {
                            return;
                        }
                        final String name = String.valueOf(editText.getText());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final ProjectManager projectManager = new ProjectManager(item.getSource());
                                    projectManager.rename(name);
                                    MainThread.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The group index counts the groups skipped before the
                                            // one holding the item. Example: an item in the third
                                            // group gives groupPosition 2.
                                            int groupPosition = 0;
                                            for (IGroup group : getContentAdapter().getCollection()) {
                                                if (!group.contains(item)) {
                                                    groupPosition++;
                                                    continue;
                                                }
                                                int childPosition = group.indexOf(item);
                                                ProjectSource source = projectManager.getSource();
                                                updateProjectBlocks(source, groupPosition, childPosition);
                                                // Saves the renamed project through the serial
                                                // background thread, with results posted on the main
                                                // thread.
                                                new SaveProjectInteractor(MainThread.getInstance(), SerialBackgroundThread.shared()).execute(source, null);
                                                break;
                                            }
                                        }
                                    });
                                } catch (IOException ignored) {
                                }
                            }
                        }).start();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Replaces the child with a ProjectItem rebuilt from the renamed source when the index is in
     * range. An autosaved-projects block is fully rescanned instead of only redrawn.
     */
    private void updateProjectBlocks(ProjectSource source, int groupPosition, int childPosition) {
        final ProjectItem projectItem = new ProjectItem.Builder().build(source);
        Block blockAll = getContentAdapter().getGroup(groupPosition);
        if (childPosition < blockAll.getAll().size()) {
            blockAll.set(childPosition, projectItem);
        }
        getContentAdapter().notifyDataSetChanged();
        String autosavedBlockName = getString(R.string.frg_explorer_block_autosaved_projects);
        if (autosavedBlockName.equals(blockAll.getName())) {
            refresh();
        }
    }

    @Override
    public void onShare(Item item) {
        presenter.onShareItemClicked(item);
    }

    /**
     * If an item in the block is open in the current map, the message names it and gains a title.
     * On OK the workspace is cleared, then each item outside the current map is deleted through
     * its DeletedSource. Only successful deletions leave the recents and the block. Nothing is
     * shown without an activity.
     */
    @Override
    public void onClearFolder(final Block block) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean hasCurrentProject = false;
        String message = getString(R.string.dlg_remove_all_autosaved_projects);
        for (Item i : block) {
            if (currentMapData != null && currentMapData.contains(i)) {
                hasCurrentProject = true;
                message = String.format(getString(R.string.msg_delete_autosaved_projects), i.getName());
                break;
            }
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .positiveText(dlg_btn_ok)
                .negativeText(dlg_btn_cancel)
                .content(message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Workspace.clearWorkspace(false);
                        List<Item> items = new ArrayList<>();
                        for (Item i : block) {
                            if (currentMapData == null || !currentMapData.contains(i)) {
                                // Reuses the deleteItem field while deleting. The field is
                                // cleared after the loop.
                                deleteItem = i;
                                DeletedSource deletedSource = (DeletedSource) deleteItem.getSource();
                                if (deletedSource.delete()) {
                                    getRecentManager().delete(deleteItem);
                                    items.add(deleteItem);
                                }
                            }
                        }
                        deleteItem = null;
                        block.removeAll(items);
                        getContentAdapter().notifyDataSetChanged();
                    }
                });
        if (hasCurrentProject) {
            builder.title(R.string.header_attention);
        }
        builder.build().show();
    }

    /**
     * Unregisters the block's folder, rescans this list, and broadcasts a LocalScanner refresh to
     * other screens.
     */
    @Override
    public void onForgetFolder(Block block) {
        localManager.removeCustomFolder(block.getFolder().getSource());
        refresh();
        Intent intent = new Intent(ExplorerFragment.ACTION_REFRESH);
        intent.putExtra(EXTRA_REFRESH_SCANNER_CLASS, LocalScanner.class);
        application.sendBroadcast(intent);
    }

    /**
     * The conversion dialog cannot be cancelled by the user, so a dismiss here switches to the
     * cancelling dialog and frees the reference.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        showCancelling();
        convertionProgressDialog = null;
    }

    /**
     * After confirmation the item is locked and the list redrawn. Nothing is shown without a
     * context.
     */
    @Override
    public void onLock(LockAction action, final LockedItem item) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        new MaterialDialog.Builder(context)
                .content(getString(dlg_btn_lock_message))
                .negativeText(getString(dlg_btn_cancel))
                .positiveText(getString(dlg_btn_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        item.lock();
                        getContentAdapter().notifyDataSetChanged();
                    }
                })
                .show();
    }

    /**
     * Checks the actual permission instead of grantResults. A denial shows a toast, and a grant
     * resumes the pending cloud download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Context context = getContext();
        if (context == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_WRITE_GALLERY_PERMISSION:
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, getString(msg_no_storage_permission), Toast.LENGTH_LONG).show();
                } else if (toDownloadItem != null) {
                    downloadItem(toDownloadItem);
                }
                break;
        }
    }

    /**
     * Drops the host references taken in onAttach before detaching.
     */
    @Override
    public void onDetach() {
        openProjectListener = null;
        openMainFileView = null;
        super.onDetach();
    }
}
