/*
 * A list of saved places (services) that opens, adds, shares and deletes them. The add button
 * starts ServiceActivity with the names of the places already listed, and any returning result
 * triggers a refresh. Clicking an ArcGIS or WMS place builds a layer item and opens it with
 * OpenItemsTask, but only when the host activity is in add mode. Any other place opens as a nested
 * ItemsFragment driven by an AGScanner. Deletion is confirmed in a dialog, and the deleteItem
 * field keeps the pending place, so the dialog is shown again when the view is rebuilt.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.AndroidUtils;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.clouds.DBNameVersionManager;
import com.zenvozo.carrymap.base.core.manager.explorer.AGSPlaceManager;
import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.PlaceActions;
import com.zenvozo.carrymap.base.core.manager.explorer.item.AGItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.core.manager.explorer.item.WMSItem;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.AGScanner;
import com.zenvozo.carrymap.base.core.manager.explorer.task.OpenItemsTask;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Layout(layoutName = "frg_place", optionsMenuName = "frg_explorer")
public class PlaceFragment extends ExplorerFragment implements ShareAction.Handler<Place>, DeleteAction.Handler<Place> {

    /**
     * Request code for the service screen. onActivityResult does not check it and refreshes on any
     * result.
     */
    private static final int ADD_SERVICE_RESULT = 567;

    private FloatingActionButton addFloatingButton;

    private AGSPlaceManager agsPlaceManager;

    /**
     * Pending deletion: set when the confirm dialog is shown and cleared on either answer. While
     * it is set, onPostSetListeners shows the dialog again.
     */
    private Place deleteItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agsPlaceManager = new AGSPlaceManager();
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        addFloatingButton = (FloatingActionButton) findViewById(R.id.frg_place_fam_add_place);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);

        // In view mode the add button is hidden, so no services can be added.
        if (isViewMode()) {
            addFloatingButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        addFloatingButton.setOnClickListener(view -> {
            resetSearch();

            // Names of the services already added, so the service screen can tell them apart
            ArrayList<String> placeNames = new ArrayList<>();
            // Only the first block's items are scanned for existing service names; an empty
            // collection sends an empty list.
            List<Block> collection = getContentAdapter().getCollection();
            if (!collection.isEmpty()) {
                for (Item item : agsPlaceManager.getAGSPlaces(collection.get(0).getAll())) {
                    placeNames.add(item.getName().toString());
                }
            }
            Intent intent = new Intent(getActivity(), ServiceActivity.class);
            intent.putExtra(ServiceActivity.KEY_INTENT_PLACE_NAMES, placeNames);

            startActivityForResult(intent, ADD_SERVICE_RESULT,
                    com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
        });
    }

    @Override
    protected void onPostSetListeners(final Bundle savedInstanceState) {
        super.onPostSetListeners(savedInstanceState);

        if (deleteItem != null) {
            onDelete(deleteItem);
        }
    }

    @Override
    protected ActionsFactory<Item> getActionsFactory() {
        return new PlaceActions(isViewMode());
    }

    @Override
    protected void onItemClick(Item item) {
        // Every clicked item is cast to Place, and its type chooses between opening a layer and
        // opening a directory.
        final Place place = (Place) item;
        if (place.getType() == Place.Type.ARC_GIS_ITEM) {
            LayerItem agItem = (LayerItem) new AGItem.Builder().build(place.getSource());
            openItem(agItem);
        } else if (place.getType() == Place.Type.WMS_ITEM) {
            LayerItem wmsItem = (LayerItem) new WMSItem.Builder().build(place.getSource());
            openItem(wmsItem);
        } else {
            openDirectory(place);
        }
    }

    private void openDirectory(final Place place) {
        // The nested screen reuses the current scanner's item factory inside a new AGScanner. The
        // caption, source, AGS-only flag (false) and current map data travel in the bundle.
        ItemFactory factory = getScanner().getItemFactory();

        Bundle args = new Bundle();
        args.putString(KEY_BUNDLE_CAPTION, place.getName());
        args.putSerializable(KEY_BUNDLE_SOURCE, place.getSource());
        args.putSerializable(KEY_BUNDLE_AGS_ONLY, false);
        CurrentMapData.Companion.getSerializer().serialize(currentMapData, args);
        AGScanner scanner = new AGScanner(factory);
        args.putSerializable(KEY_BUNDLE_SCANNER, scanner);

        getNavigation().setFragment(ItemsFragment.class, args);
    }

    private void openItem(final LayerItem item) {
        // The host activity must implement Navigation. Under OpenActivity, whose isAddMode returns
        // false, this always takes the message branch.
        boolean addToMap = ((Navigation) getCastActivity()).isAddMode();
        if (addToMap) {
            // The second argument is true for AGItem and WMSItem, which are the only kinds
            // onItemClick passes here.
            final OpenItemsTask task = new OpenItemsTask(Collections.singletonList(item),
                    item instanceof AGItem || item instanceof WMSItem);
            try {
                // No progress dialog for items whose state is a DownloadAction; otherwise
                // cancelling the dialog cancels the task. Exceptions here are swallowed and the
                // task still runs.
                if (!(item.getState() instanceof DownloadAction)) {
                    showProgress(getString(R.string.msg_opening), true, task::cancel);
                }
            } catch (Exception ignored) {
            }

            task.execute(new OpenItemsTask.OpenItemCallback() {
                @Override
                public void onLoaded(final List<LegendLayerImpl> layers) {
                    hideProgressDialog();
                    com.zenvozo.carrymap.base.ui.Activity activity =
                            (com.zenvozo.carrymap.base.ui.Activity) getActivity();
                    // Layers are handed back only while the fragment is still attached to an
                    // activity.
                    if (activity != null) {
                        task.onLoaded(layers, null, PlaceFragment.this);
                    }
                }

                @Override
                public void onLoaded(final Action action) {
                    hideProgressDialog();
                    onActionClick(item, action);
                }

                @Override
                public void onFailed(final Message message) {
                    hideProgressDialog();
                    showMessage(message);
                }

                @Override
                public void onCancelled() {
                    hideProgressDialog();
                }
            });

        } else {
            showMessage(new Message(R.string.header_attention, R.string.msg_should_add_cmf_first));

        }
    }

    @Override
    public void onActionClick(Item item, Action action) {
        // The action runs with this fragment as its target, which implements the share and delete
        // handlers.
        action.perform(this, item);
    }

    @Override
    public void onShare(final Place item) {
        // Shares the place's source pointer through a system chooser, then reports a share event
        // to the activity's events handler.
        Intent intent = AndroidUtils.share(item.getSource().getPointer());
        startActivity(Intent.createChooser(intent, getString(R.string.msg_choose_application)));
        getCastActivity().getEventsHandler().onShareDataEvent();
    }

    @Override
    public void onDelete(final Place item) {
        deleteItem = item;
        final Message message = new Message(R.string.header_attention, R.string.msg_delete_service_file);
        final InfoDialog dialog = new InfoDialog(getCastActivity());
        dialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(final Dialog dialog) {
                if (dialog.getResult() == DialogInterface.BUTTON_POSITIVE) {
                    // Only after the manager reports a successful delete is the place removed from
                    // the first block that contains it, the adapter notified, and
                    // DBNameVersionManager cleared.
                    if (agsPlaceManager.deleteAGS(deleteItem)) {
                        for (int i = 0; i < getContentAdapter().getCollection().size(); i++) {
                            Block block = getContentAdapter().getGroup(i);
                            if (block.contains(deleteItem)) {
                                block.remove(deleteItem);
                                getContentAdapter().notifyDataSetChanged();
                                break;
                            }
                        }
                        new DBNameVersionManager().clear();
                    }
                }
                deleteItem = null;
                return true;
            }

        });

        final String[] buttons = {getString(R.string.dlg_btn_cancel), getString(R.string.dlg_btn_ok)};
        dialog.show(message, buttons);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after any returning activity, whatever the request or result code.
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Drops the button reference so it does not outlive the view.
        addFloatingButton = null;
        super.onDestroyView();
    }

}
