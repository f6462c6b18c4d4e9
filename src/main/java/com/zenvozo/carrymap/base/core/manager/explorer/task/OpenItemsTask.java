/*
 * Opens a list of layer items into legend layers on AsyncTask's shared serial executor and reports
 * back to the caller on the main thread. Each item is opened in turn by openItem, which turns
 * failures into a failure message or into a download or unlock action. Layers from successful
 * items are gathered and, if there are any, delivered together in one onLoaded call. A shared
 * isCancelled flag, set by cancel() and reset by execute(), is checked between items and before
 * each delivery, and each cancel path posts callback.onCancelled. The caller then passes those
 * layers to onLoaded(layers, deeplinkData, fragment) to record the items as recent and open the
 * main screen.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.DateUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.DeeplinkData;
import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.source.CloudSource;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.explorer2.item.DateItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.sdk.cmf.AccessException;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.threading.MainThread;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class OpenItemsTask {

    private final List<LayerItem> items;
    /**
     * Written by cancel() and execute(), and read on the executor thread and on the main thread.
     */
    private boolean isCancelled;

    /**
     * When true, every opened layer that has a map layer gets priority 0.
     */
    private boolean isBaseLayer;

    public OpenItemsTask(List<LayerItem> items) {
        this(items, false);
    }

    public OpenItemsTask(List<LayerItem> items, boolean isBaseLayer) {
        this.items = items;
        this.isBaseLayer = isBaseLayer;
    }

    public void execute(OpenItemCallback callback) {
        // Resetting the flag lets the same instance run again after a cancel.
        isCancelled = false;
        // SERIAL_EXECUTOR runs one runnable at a time, so runs from several instances queue behind
        // each other.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<LegendLayer> layers = new ArrayList<>();
                for (LayerItem item : items) {
                    // The flag is checked before each item, so a cancel takes effect between
                    // items; an item that is already opening finishes first.
                    if (isCancelled) {
                        onCancelled(callback);
                        return;
                    }

                    // openItem calls this callback synchronously on the executor thread. It
                    // collects layers locally and posts actions and failures to the main thread.
                    openItem(item, new OpenItemCallback() {

                        @Override
                        public void onLoaded(List<LegendLayerImpl> openedLayers) {
                            // Layers are not posted here; they are held until the loop ends.
                            layers.addAll(openedLayers);
                        }

                        @Override
                        public void onLoaded(final Action action) {
                            if (isCancelled) {
                                OpenItemsTask.this.onCancelled(callback);
                                return;
                            }
                            MainThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoaded(action);
                                }
                            });
                        }

                        @Override
                        public void onFailed(final Message message) {
                            if (isCancelled) {
                                OpenItemsTask.this.onCancelled(callback);
                                return;
                            }
                            MainThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(message);
                                }
                            });
                        }

                        @Override
                        public void onCancelled() {
                            // Returning from a cancel path inside this callback ends only the
                            // callback; the outer loop sees the flag on its next pass and posts
                            // onCancelled again.
                            OpenItemsTask.this.onCancelled(callback);
                        }
                    });
                }

                // The list is empty when items is empty or every item failed or needed an action,
                // for example a missing cloud file. The caller then also gets onCancelled after
                // the onFailed or onLoaded(action) already posted.
                if (layers.isEmpty()) {
                    // Like other cancel paths this posts onCancelled to the main thread.
                    onCancelled(callback);
                } else {
                    if (isBaseLayer) {
                        for (LegendLayer layer : layers) {
                            MapLayer mapLayer = layer.getMapLayer();
                            if (mapLayer == null) continue;
                            mapLayer.setPriority(0);
                        }
                    }

                    final List<LegendLayerImpl> legendLayers = new ArrayList<>();

                    // openItem only ever passes LegendLayerImpl lists, so casting these back
                    // succeeds.
                    for (LegendLayer layer : layers) {
                        legendLayers.add((LegendLayerImpl) layer);
                    }

                    MainThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is checked again on the main thread because cancel may be
                            // called after the post but before the runnable runs.
                            if (isCancelled) {
                                onCancelled(callback);
                                return;
                            }
                            callback.onLoaded(legendLayers);
                        }
                    });
                }
            }
        });
    }

    /**
     * Every cancellation is posted so that callback.onCancelled runs on the main thread. One run
     * can post it more than once.
     */
    private void onCancelled(final OpenItemCallback callback) {
        MainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        });
    }

    public void cancel() {
        isCancelled = true;
    }

    /**
     * Reports each item through one callback method: layers, an action, a failure message, or
     * onCancelled if the flag was set meanwhile.
     */
    private void openItem(LayerItem item, final OpenItemCallback callback) {
        try {
            List<LegendLayer> createdLayers = item.createLayers();
            List<LegendLayerImpl> layers = new ArrayList<>();
            // Each created layer is cast to LegendLayerImpl; any other LegendLayer type throws
            // ClassCastException, which the last catch reports as an open failure.
            for (LegendLayer layer : createdLayers) {
                layers.add((LegendLayerImpl) layer);
            }
            if (isCancelled) {
                onCancelled(callback);
                return;
            }

            callback.onLoaded(layers);
        } catch (FileNotFoundException ignore) {
            // A missing file from a cloud source becomes a DownloadAction tagged true instead of
            // an error.
            if (item.getSource() instanceof CloudSource) {
                DownloadAction action = new DownloadAction();
                action.setTag(true);
                callback.onLoaded(action);
            } else {
                callback.onFailed(new Message(R.string.header_sorry, R.string.msg_open_failed));
            }
        } catch (AccessException e) {
            switch (e.getReason()) {
                case START_DATE:
                    // The date shown is taken from the first entry of items, cast to DateItem.
                    String startDate = DateUtils.longToStringDate(((DateItem) items.get(0)).getStartDate(), 2);
                    String msg = ADE.getString(R.string.msg_start_date, startDate);
                    callback.onFailed(new Message(R.string.header_attention, msg));
                    break;
                case EXPIRED_DATE:
                    msg = ADE.getString(R.string.msg_expired_date);
                    callback.onFailed(new Message(R.string.header_attention, msg));
                    break;
                case INVALID_DEVICE_ID:
                    callback.onFailed(new Message(R.string.header_sorry, R.string.msg_invalid_device_id));
                    break;
                case INVALID_PASSWORD:
                    // A wrong password becomes an UnlockAction tagged true rather than a failure.
                    UnlockAction action = new UnlockAction();
                    action.setTag(true);
                    callback.onLoaded(action);
                    break;
                default:
                    callback.onFailed(new Message(R.string.header_sorry, R.string.msg_open_failed));
                    break;
            }
        } catch (Exception ignore) {
            callback.onFailed(new Message(R.string.header_sorry, R.string.msg_open_failed));
        }
    }

    public interface OpenItemCallback {
        void onLoaded(List<LegendLayerImpl> layers);

        void onLoaded(Action action);

        void onFailed(Message message);

        void onCancelled();
    }

    /**
     * Does nothing after a cancel. Otherwise it records each item with the recent manager, then
     * starts MainActivity with the layers wrapped in a Keeper together with the deeplink data.
     */
    public void onLoaded(List<LegendLayerImpl> layers, DeeplinkData deeplinkData, ExplorerFragment fragment) {
        if (isCancelled) {
            return;
        }

        // Any failure while recording items or launching the activity is swallowed.
        try {
            for (LayerItem item : items) {
                fragment.getRecentManager().put(item);
            }

            Intent intent = new Intent(fragment.getCastActivity(), MainActivity.class);
            intent.setAction(MainActivity.KEY_ACTION_ADD_LAYERS);
            intent.putExtra(MainActivity.KEY_INTENT_LAYERS_KEEPER, new Keeper<>(layers));
            intent.putExtra(MainActivity.KEY_INTENT_DEEPLINK_DATA, deeplinkData);

            // In add mode the current activity's extras are copied in as well and the activity
            // slides in from the right; otherwise the task stack is cleared and it slides in from
            // the left.
            if (fragment.getNavigation().isAddMode()) {
                intent.putExtra(MainActivity.KEY_INTENT_IS_FROM_ADD_MODE, true);
                intent.putExtras(fragment.getCastActivity().getIntent());

                fragment.getCastActivity().startActivity(intent,
                        com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Each setFlags call replaces the previous value, so the intent ends up with
                // NEW_TASK and CLEAR_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragment.getCastActivity().startActivity(intent,
                        com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
            }
        } catch (Exception ignore) {
        }
    }
}
