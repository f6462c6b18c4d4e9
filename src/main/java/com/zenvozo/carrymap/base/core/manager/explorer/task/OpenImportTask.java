/*
 * Opens a layer item from the explorer. In the background it asks the item to create its layers
 * and maps each failure to either a message or a follow-up action: download for a cloud source
 * whose file is missing, unlock for a wrong password. When it finishes, it either replays that
 * action through the fragment, or records the item as recent and starts MainActivity with the new
 * layers plus any layers remembered by DataImportManager. In add mode the current activity's
 * extras are passed on; otherwise a fresh task is started.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import android.content.Intent;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.DateUtils;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.source.CloudSource;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.project.DataImportManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.ItemsFragment;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.explorer2.item.DateItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.sdk.cmf.AccessException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取图层的任务
 */
public class OpenImportTask extends
        Task<Void, Void, com.zenvozo.ade.core.Result<OpenImportTask.ImportData>> {

    private final ItemsFragment fragment;
    private final LayerItem item;
    /**
     * Supplies the project source and the last layers that are merged into the outgoing intent;
     * both are cleared once they have been read.
     */
    private DataImportManager dataImportManager;

    public OpenImportTask(ItemsFragment fragment, LayerItem item) {
        super(fragment.getDisposeHelper());

        this.fragment = fragment;
        this.item = item;

        dataImportManager = new DataImportManager(ADE.getContext());
    }

    @Override
    protected void onPreExecute() {
        // Failures while showing progress are caught, so the task still runs.
        try{
            fragment.showProgress(ADE.getString(R.string.msg_opening));
        } catch (Exception e){
            // Ignore
        }
    }

    @Override
    protected com.zenvozo.ade.core.Result<ImportData> onBackground(Void... params) throws InterruptedException {
        try {
            return new com.zenvozo.ade.core.Result<>(new ImportData(item.createLayers()));
        } catch (FileNotFoundException e) {
            // A missing file on a cloud source becomes a download action, tagged true and returned
            // as data rather than as an error.
            if (item.getSource() instanceof CloudSource) {
                DownloadAction action = new DownloadAction();
                action.setTag(true);
                return new com.zenvozo.ade.core.Result<>(new ImportData(action));
            }

            return new com.zenvozo.ade.core.Result<>(new Message(R.string.header_sorry, R.string.msg_open_failed));
        } catch (AccessException e) {
            switch (e.getReason()) {
                case START_DATE:
                    // This assumes the item is a DateItem; its start date is formatted with style
                    // 2 into the message.
                    String date = DateUtils.longToStringDate(((DateItem)item).getStartDate(), 2);

                    String message = ADE.getString(R.string.msg_start_date,date);
                    return new com.zenvozo.ade.core.Result<>(
                            new Message(R.string.header_attention, message), e);
                case EXPIRED_DATE:
                    String msg = ADE.getString(R.string.msg_expired_date);

                    return new com.zenvozo.ade.core.Result<>(
                            new Message(R.string.header_attention, msg), e);
                case INVALID_DEVICE_ID:
                    return new com.zenvozo.ade.core.Result<>(
                            new Message(R.string.header_sorry, R.string.msg_invalid_device_id), e);
                // A wrong password yields an unlock action to run instead of an error message; any
                // reason not listed falls through to the generic failure.
                case INVALID_PASSWORD:
                    UnlockAction action = new UnlockAction();
                    action.setTag(true);
                    return new com.zenvozo.ade.core.Result<>(new ImportData(action));
            }

            return new com.zenvozo.ade.core.Result<>(
                    new Message(R.string.header_sorry, R.string.msg_open_failed));
        } catch (Exception e) {
            return new com.zenvozo.ade.core.Result<>(
                    new Message(R.string.header_sorry, R.string.msg_open_failed));
        }
    }

    @Override
    protected void onFinished(com.zenvozo.ade.core.Result<ImportData> result) {

        fragment.hideProgress();

        // Error results, including the access messages that carry the exception, are shown through
        // showInfo.
        if (result.isError()) {
            fragment.showInfo(result);
        } else {
            // isEmpty is true when the data carries an action rather than layers, so that action
            // is performed on the item; e.g. a cloud item with no local file triggers the download
            // action.
            if (result.getData().isEmpty()) {
                // Perform opened action
                fragment.onActionClick(item, result.getData().action, true);
            } else {
                // Gets all selected layers and opens in map view
                fragment.getRecentManager().put(item);

                // Each created layer is cast to LegendLayerImpl, so createLayers must return that
                // implementation.
                List<LegendLayerImpl> layers = new ArrayList<>();
                if (result.getData() != null ) {
                    for (LegendLayer layer : result.getData().layers) {
                        layers.add((LegendLayerImpl) layer);
                    }
                }

                Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
                intent.setAction(MainActivity.KEY_ACTION_ADD_LAYERS);
                intent.putExtra(MainActivity.KEY_INTENT_PROJECT_SOURCE, dataImportManager.getProjectSource());

                // Layers remembered by the import manager are appended after the newly created
                // ones.
                if (dataImportManager.getLastLayers() != null) {
                    layers.addAll(dataImportManager.getLastLayers());
                } else {
                    dataImportManager.removeLastLayers();
                    dataImportManager.removeProjectSource();
                }
                dataImportManager.removeLastLayers();
                dataImportManager.removeProjectSource();

                // The combined list is sent to MainActivity wrapped in a Keeper extra.
                intent.putExtra(MainActivity.KEY_INTENT_LAYERS_KEEPER, new Keeper(layers));

                // In add mode the current activity's intent extras are copied onto the new intent
                // and it slides in from the right; otherwise it starts a fresh task and slides in
                // from the left.
                if (fragment.getNavigation().isAddMode()) {
                    intent.putExtras(fragment.getCastActivity().getIntent());
                    fragment.getCastActivity().startActivity(intent,
                            R.anim.act_slide_in_right, R.anim.act_slide_out_right);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    fragment.getCastActivity().startActivity(intent,
                            R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                }
            }
        }
    }

    /**
     * Holds the task's result: either a follow-up action with no layers, or the created layers,
     * which are also kept as a LegendLayerImpl list. Both constructors set isImport to true.
     */
    public static class ImportData {
        public final Action action;
        public List<LegendLayerImpl> legendLayers = new ArrayList<>();
        public List<LegendLayer> layers = new ArrayList<>();
        private boolean isImport;

        ImportData(Action action) {
            this.action = action;
            this.isImport = true;
        }

        ImportData(List<LegendLayer> layers) {
            this.action = null;
            this.layers = layers;
            buildLayers(layers);
            this.isImport = true;
        }

        /**
         * Casts each layer to LegendLayerImpl; a layer of another class throws ClassCastException,
         * which onBackground turns into the generic failure message.
         */
        void buildLayers(List<LegendLayer> layers){
            for(LegendLayer layer : layers){
                LegendLayerImpl legendLayer = (LegendLayerImpl)layer;
                legendLayers.add(legendLayer);
            }
        }
        public boolean isEmpty() {
            return action != null;
        }

        public boolean isImport(){
            return isImport;
        }
    }

}
