/*
 * Shows a list of Substrate items and lets the user open, delete or share them. onActivityCreate
 * builds the SubstrateManager, the SubstrateAdapter and the animation adapters that wrap it, then
 * reads the intent extras. The later hooks bind the outer animation adapter to the list and start
 * loadLayers. loadLayers fills contentAdapter from the manager in a Task. A row click turns the
 * Substrate into legend layers and hands them to MainActivity. Row menu actions call back into
 * this activity through the ActionListener, delete and share handler interfaces.
 */
package com.zenvozo.carrymap.base.ui.screen.substrate;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.AndroidUtils;
import com.zenvozo.ade.core.util.ui.Visibility;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.list.vertical.ListView;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.core.manager.substrate.SubstrateManager;
import com.zenvozo.carrymap.base.core.manager.substrate.model.Substrate;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.base.ui.screen.explorer.BaseMapActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.ViewAnimator;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

@Layout(layoutName = "act_substrate_new",optionsMenuName = "act_substrate",toolbarName = "tool_bar")
public class SubstrateActivity extends Activity implements
        ActionListener<Substrate>, DeleteAction.Handler<Substrate>,
        ShareAction.Handler<Substrate> {
    /**
     * Both intent keys are prefixed with the fully qualified class name, e.g.
     * "com.zenvozo.carrymap.base.ui.screen.substrate.SubstrateActivity.key_intent_substrate_name".
     */
    private final static String TAG = SubstrateActivity.class.getName();
    public final static String KEY_INTENT_SUBSTRATE_SOURCE = TAG + ".key_intent_substrate_source";
    public final static String KEY_INTENT_SUBSTRATE_NAME = TAG + ".key_intent_substrate_name";

    /**
     * Holds the current load; loadLayers cancels it before starting a new one.
     */
    private Task<?, ?, ?> task;
    private SubstrateManager substrateManager;
    private SubstrateAdapter contentAdapter;

    private ListView contentListView;
    private ProgressBar contentProgressBar;

    /**
     * Outermost adapter of the chain given to the list, while items are added to and removed from
     * contentAdapter directly.
     */
    private AnimationAdapter animationAdapter;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);
        this.substrateManager = new SubstrateManager(this);

        this.contentAdapter = new SubstrateAdapter(this, getActionFactory());

        this.animationAdapter = new SwingRightInAnimationAdapter(contentAdapter);
        // Reassigning the field wraps the swing-right adapter, so the list gets swing-bottom
        // around swing-right around contentAdapter.
        animationAdapter = new SwingBottomInAnimationAdapter(animationAdapter);

        // Runs last because it uses substrateManager and contentAdapter created above.
        readArguments();
    }

    protected void readArguments() {
        Intent intent = getIntent();

        // Both extras must be present, but the name is only tested for null; only the source is
        // stored.
        String layerName = (String) intent.getSerializableExtra(KEY_INTENT_SUBSTRATE_NAME);
        AGSource source = (AGSource) intent.getSerializableExtra(KEY_INTENT_SUBSTRATE_SOURCE);

        // A substrate passed in the intent is stored before the list is loaded
        if (layerName != null && source != null) {
            substrateManager.put(source);
            // The item is not added to the adapter here; the list is filled later by loadLayers
            // from the manager.
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        this.contentProgressBar = (ProgressBar) findViewById(com.zenvozo.carrymap.base.R.id.act_substrate_prb_content);
        this.contentListView = (ListView) findViewById(com.zenvozo.carrymap.base.R.id.frg_explorer_lst_content);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.animationAdapter.setAbsListView(contentListView);
        this.contentListView.setAdapter(animationAdapter);

        // The animator is null-checked before its timings are set from integer resources.
        final ViewAnimator viewAnimator = animationAdapter.getViewAnimator();
        if (viewAnimator != null) {
            viewAnimator.setInitialDelayMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_initial_delay));
            viewAnimator.setAnimationDelayMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_delay));
            viewAnimator.setAnimationDurationMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_duration));
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from onOpen, including the RuntimeException wrapping a
                // createLayers failure, is caught here and shown as an "open failed" dialog.
                try {
                    onOpen((Substrate) contentAdapter.getItem(position));
                } catch (Exception ex) {
                    final InfoDialog dialog = new InfoDialog(SubstrateActivity.this, true);
                    dialog.show(new Message(com.zenvozo.carrymap.base.R.string.header_sorry,
                            com.zenvozo.carrymap.base.R.string.msg_open_failed));
                }
            }
        });
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        loadLayers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets Android display the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Up closes this screen; the add button opens BaseMapActivity with left-slide animations,
        // opposite to the right-slide finish animation set on create.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == com.zenvozo.carrymap.base.R.id.menu_btn_add) {
            Intent intent = new Intent(this, BaseMapActivity.class);
            startActivity(intent,R.anim.act_slide_in_left, R.anim.act_slide_out_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionClick(Substrate item, Action action) {
        // The adapter's ActionMenu routes chosen actions here, and the action receives this
        // activity, which implements the delete and share handler interfaces.
        action.perform(SubstrateActivity.this, item);
    }


    private void loadLayers() {
        Task.cancel(task);
        task = new Task<Void, Void, List<Substrate>>(getActivityDisposeHelper()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                switchVisibility(Visibility.INVISIBLE, contentProgressBar, contentListView);
            }

            @Override
            protected List<Substrate> onBackground(Void... arg0) throws InterruptedException {
                final List<Substrate> result = new ArrayList<>();
                // Default items are placed before the non-default ones in the list.
                result.addAll(substrateManager.loadDefaultItems());
                result.addAll(substrateManager.getAllNonDefaultItems());
                return result;
            }

            @Override
            protected void onFinished(List<Substrate> result) {
                super.onFinished(result);
                // Results are appended to contentAdapter, and invalidateViews redraws the rows
                // already on screen.
                contentAdapter.addAll(result);
                contentListView.invalidateViews();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // The views are passed in reverse order from onPreExecute, so the progress bar and
                // the list swap visibility when the load ends.
                switchVisibility(Visibility.INVISIBLE, contentListView, contentProgressBar);
            }

        }.execute();
    }

    public void onOpen(Substrate substrate) {
        // If creating the layers throws, the exception is passed on to the caller and
        // MainActivity is not started.
        List<LegendLayer> layers = null;
        try {
            layers = substrate.createLayers();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // The layers travel wrapped in a Keeper under MainActivity's layers key, with the
        // add-layers action set on the intent.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(MainActivity.KEY_ACTION_ADD_LAYERS);
        intent.putExtra(MainActivity.KEY_INTENT_LAYERS_KEEPER,new Keeper(layers));
        startActivity(intent);
    }

    private ActionsFactory<Substrate> getActionFactory() {
        // Called once, from onActivityCreate, so the adapter keeps a single factory.
        return new SubstrateActionFactory();
    }

    @Override
    public void onDelete(Substrate item) {
        // The source is deleted through the manager first, then the row is removed and the list
        // refreshed.
        substrateManager.delete(item.getSource());
        contentAdapter.remove(item);
        contentAdapter.notifyDataSetChanged();
    }


    @Override
    public void onShare(Substrate item) {
        // Shares the source's pointer through a chooser titled with the choose-application string,
        // then reports a share event.
        startActivity(Intent.createChooser(AndroidUtils.share(item.getSource().getPointer()),
                getString(com.zenvozo.carrymap.base.R.string.msg_choose_application)));
        getEventsHandler().onShareDataEvent();
    }
}
