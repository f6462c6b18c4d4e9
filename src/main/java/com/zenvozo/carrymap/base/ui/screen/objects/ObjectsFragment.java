/*
 * Shows the rows of one detected-objects result as a list that grows page by page while scrolling.
 * Tapping a row opens the main activity to show that row's info. When the result is editable, the
 * user can select several rows and delete those that belong to feature layers. The DetectData
 * arrives wrapped in a Keeper in the fragment arguments; onCreate reads it, onPostFindViews picks
 * the choice mode, onSetListeners wires the list, and onLoad fills the views through
 * setDetectData. The actionMode field is shared between the action-mode callbacks and the click
 * handlers, so taps either toggle selection or open info.
 */
package com.zenvozo.carrymap.base.ui.screen.objects;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.list.vertical.ListView;
import com.zenvozo.ade.ui.view.list.vertical.listeners.EndlessScrollListener;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.ui.Fragment;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteRow;
import com.zenvozo.carrymap.base.ui.screen.listener.ActionModeListener;
import com.zenvozo.carrymap.base.ui.screen.listener.MultiChoiceListener;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.core.search.model.DetectData;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.gpkg.row.GPKGRow;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Layout(layoutName = "frg_objects")
public class ObjectsFragment extends Fragment<com.zenvozo.carrymap.base.ui.Activity> implements ActionModeListener {

    /**
     * Also used as the prefix of the argument key below.
     */
    public final static String TAG = ObjectsFragment.class.getName();

    private TextView nothingFoundTextView;
    private ListView contentListView;
    private ObjectsAdapter contentAdapter;
    /**
     * Source of the shown rows and of further pages; it belongs to this fragment and is disposed
     * only in onDestroy, not when the view goes away.
     */
    private DetectData detectData;
    private EndlessScrollListener scrollListener;
    /**
     * Non-null only while the multi-choice action mode is open; it is set and cleared by the
     * action-mode callbacks.
     */
    private ActionMode actionMode;

    /**
     * Argument key under which a serializable Keeper carrying the DetectData is stored.
     */
    public final static String KEY_BUNDLE_KEEPER_DETECT_DATA = TAG + ".key_bundle_keeper_detect_data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes, so detectData and the adapter built below
        // are kept and reattached to the new views.
        setRetainInstance(true);

        readArguments();

        contentAdapter = new ObjectsAdapter(getActivity(), getDisposeHelper());
    }

    protected void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        } else {
            Keeper keeper = (Keeper) arguments.getSerializable(KEY_BUNDLE_KEEPER_DETECT_DATA);
            if (keeper != null) {
                // Without arguments or without a Keeper, detectData stays null and onLoad leaves
                // the views untouched.
                detectData = (DetectData) keeper.poll(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (detectData != null) {
            // Disposal waits until the fragment itself is destroyed, because the retained data
            // outlives each recreated view.
            detectData.tryDispose();
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        nothingFoundTextView = findViewById(R.id.frg_objects_txt_nothing_found);
        contentListView = findViewById(R.id.frg_objects_lst_content);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);

        // Only editable data gets modal multiple choice; single choice never opens the action
        // mode, so no delete menu appears.
        if (detectData != null && detectData.isEditable()) {
            contentListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        } else {
            contentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        contentListView.setAdapter(contentAdapter);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        contentListView.setMultiChoiceModeListener(new MultiChoiceListener(contentListView, R.menu.act_gpkg_list, this) {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The mode is stored in the field as the argument is evaluated, before the parent
                // handler runs, so click handlers already see an open action mode.
                boolean result = super.onCreateActionMode(ObjectsFragment.this.actionMode = mode, menu);
                MenuItem removeItem = menu.findItem(R.id.menu_btn_remove);

                if (removeItem != null) {
                    removeItem.setIcon(SimpleIconName.img_action_delete.action());
                }
                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared before the parent handler so that later taps open info again instead of
                // toggling selection.
                ObjectsFragment.this.actionMode = null;
                super.onDestroyActionMode(mode);
            }
        });

        // Kept in a field because setDetectData resets it and deletion reports removed rows to it.
        contentListView.setOnScrollListener(scrollListener = new EndlessScrollListener() {

            @Override
            public void onLoad(int page) {
                // nextPage runs off the UI thread; the serial executor runs one page request after
                // another, so nextPage is never called concurrently on the same data.
                new Task<Void, Void, List<DetectRow>>(getDisposeHelper()) {

                    @Override
                    protected List<DetectRow> onBackground(Void... params) throws InterruptedException {
                        if (detectData != null)
                            return detectData.nextPage();
                        else
                            return Collections.emptyList();
                    }

                    @Override
                    protected void onFinished(List<DetectRow> result) {
                        // An empty page adds nothing, which is also the result when detectData is
                        // null.
                        if (!result.isEmpty()) {
                            contentAdapter.addAll(result);
                        }
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });

        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DetectRow row = contentAdapter.getItem(position);
                // While the action mode is open, a tap toggles the row's checked state instead of
                // opening it.
                if (actionMode != null) {
                    contentListView.setItemChecked(position, !contentListView.isItemChecked(position));
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setAction(MainActivity.KEY_ACTION_SHOW_INFO);
                    // The row is handed over wrapped in a Keeper with the show-info action.
                    intent.putExtra(MainActivity.KEY_INTENT_DETECT_ROW_KEEPER, new Keeper(row));

                    startActivity(intent);
                }
            }
        });

        contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside the action mode a long press checks the item and consumes the event;
                // during the action mode returning false leaves the press to the list's default
                // handling.
                if (actionMode == null) {
                    contentListView.setItemChecked(position, true);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onLoad(Bundle savedInstanceState, boolean isCreateInstance) {
        super.onLoad(savedInstanceState, isCreateInstance);

        // Reapplies the retained data to freshly created views, including the saved scroll
        // position.
        if (detectData != null) {
            setDetectData(detectData);
        }
    }

    public void setDetectData(DetectData detectData) {
        this.detectData = detectData;

        // Before the view exists only the field is stored; onLoad applies it once the views are
        // found.
        if (getView() == null) {
            return;
        }

        // With data, exactly one of the message and the list is visible; with null data both are
        // hidden.
        setVisibility(detectData != null && detectData.isEmpty(), nothingFoundTextView);
        setVisibility(detectData != null && !detectData.isEmpty(), contentListView);

        // The contents are replaced wholesale, so endless paging starts over.
        scrollListener.reset();

        if (this.detectData == null) {
            contentAdapter.setAll(Collections.<DetectRow>emptyList());
            contentListView.invalidateViews();
        } else {
            contentAdapter.setAll(this.detectData.getRows());
            contentListView.invalidateViews();
            // Restores the position saved in onDestroyView.
            this.detectData.restorePosition(contentListView);
        }
    }

    @Override
    public void onDestroyView() {
        if (detectData != null) {
            // The position is saved before the parent call tears the view down.
            detectData.savePosition(contentListView);
        }

        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClicked(MenuItem item, ActionMode actionMode, SparseBooleanArray checkedItemPositions) {
        // Only the remove item is handled here; any other item returns false.
        if (item.getItemId() != R.id.menu_btn_remove) {
            return false;
        }

        List<DetectRow> removedItems = new ArrayList<>();

        // Entries may hold false for unchecked positions, so each value is tested; the key is the
        // adapter position.
        for (int i = 0, count = checkedItemPositions.size(); i < count; i++) {
            if (checkedItemPositions.valueAt(i)) {
                int index = checkedItemPositions.keyAt(i);
                DetectRow detectRow = contentAdapter.getItem(index);
                ILayer layer = detectRow.getLayer();
                // Only rows on a FeatureLayer are deleted from the feature class and from the
                // list; other checked rows stay.
                if (layer instanceof FeatureLayer) {
                    ((FeatureLayer) layer).getFeatureClass().delete(detectRow.getOid());
                    removedItems.add(detectRow);
                    if (detectRow instanceof GPKGRow) {
                        // GPKG rows also get a per-row removal notification carrying their
                        // detectable and oid.
                        onRemovedItem((GPKGRow) detectRow);
                    }
                }
            }
        }

        // Rows are dropped from both the data and the adapter so the two lists stay in step for
        // later pages and reloads.
        detectData.getRows().removeAll(removedItems);
        contentAdapter.remove(removedItems);
        onRemovedItems(removedItems);
        scrollListener.removed(removedItems.size());

        // Visibility is recomputed, so deleting the last rows shows the nothing-found message.
        setVisibility(detectData.isEmpty(), nothingFoundTextView);
        setVisibility(!detectData.isEmpty(), contentListView);

        // Finishing the mode leads to onDestroyActionMode, which clears the field.
        actionMode.finish();

        return true;
    }

    private void onRemovedItem(GPKGRow deletedRow) {
        DENotification.FEATURE_DID_REMOVE notification =
                new DENotification.FEATURE_DID_REMOVE(deletedRow.getDetectable(), deletedRow.getOid());

        notification.send(getActivity());
    }

    /**
     * Only the first removed row decides which layer gets one invalidate notification: its
     * detectable for a GPKG row, its map layer for a graphic note, and nothing for other types.
     */
    private void onRemovedItems(List<DetectRow> removedList) {
        if (removedList.isEmpty()) {
            return;
        }

        FragmentActivity activity = getActivity();
        // When the fragment is no longer attached, no notification is sent.
        if (activity == null) {
            return;
        }

        DetectRow detectRow = removedList.get(0);
        if (detectRow instanceof GPKGRow) {
            new DENotification.ACTION_INVALIDATE(((GPKGRow) detectRow).getDetectable())
                    .send(activity);
        } else if (detectRow instanceof GraphicNoteRow) {
            new DENotification.ACTION_INVALIDATE(((GraphicNoteRow) detectRow).getMapLayer())
                    .send(activity);
        }
    }

}
