/*
 * A library screen that offers to reopen the last used project and passes incoming file links on
 * for import. When it loads it reads a recent project pointer from shared preferences, unless the
 * intent carries the ignore extra. It holds that pointer until the what's new pages close, then
 * either opens it directly for a deeplink or asks first in a dialog. Projects are opened through
 * UnlockProjectView. Other items go through OpenItemsTask behind a cancellable progress dialog.
 * Each resume resets the stored target and pan mode, and also the scale unless the intent carries
 * a geo deeplink.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.DeeplinkData;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadAction;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.explorer.task.OpenItemsTask;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.explorer.task.OpenRecentProjectTask;
import com.zenvozo.carrymap.base.ui.screen.explorer.unlock.view.UnlockProjectView;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.repo.ScaleRepository;
import com.zenvozo.carrymap.base.ui.screen.main.repo.TargetRepository;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.debuglog.DebugLog;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.repo.pan_mode.PanModeRepository;
import com.zenvozo.whats_new.view.WhatsNewListener;
import com.zenvozo.whats_new.view.WhatsNewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.List;

@Layout(layoutName = "act_library", toolbarName = "tool_bar")
public class  OpenActivity extends LibraryActivity implements OpenProjectListener, WhatsNewListener {


    private static final String TAG = OpenActivity.class.getName();

    /**
     * Public keys. The first two are shared-preferences keys for the recent pointer. The third is
     * an intent extra, and its mere presence (any value) makes onLoad skip the recent project.
     */
    public static final String RECENT_PROJECT_NAME = TAG + ".recent_project_name";
    public static final String RECENT_PROJECT_POINTER = TAG + ".recent_project_pointer";
    public static final String RECENT_PROJECT_NEEDS_IGNORE = TAG + ".recent_project_needs_ignore";
    /**
     * Saved-state key for isShownDialog, so the reopen offer is not repeated after the activity is
     * recreated.
     */
    private static final String KEY_BUNDLE_IS_SHOWN_PROJECT = TAG + ".key_is_shown_project";

    private boolean isShowToggle = true;
    /**
     * Becomes true once the user answers the reopen dialog with either button, and is persisted in
     * onSaveInstanceState.
     */
    private boolean isShownDialog = false;

    private TabLayout tabLayout;
    private Uri data;

    /**
     * Pending recent pointer, consumed at most once by onClosePages and then set back to null.
     */
    private String recentProjectName;

    private UnlockProjectView unlockProjectView;

    private TabAdapter tabAdapter;
    private ItemFactory mapsFactory;
    private ItemFactory galleryFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");

        DebugLog.loginInFile("onActivityCreate");

        // Built from savedInstanceState so it can restore its own state; it also receives onResume
        // and onSaveInstanceState from this activity.
        unlockProjectView = new UnlockProjectView(this, savedInstanceState);
    }

    /**
     * Each clear helper builds a fresh repository on this context and writes a reset value: a null
     * target, PanMode.NOTHING or a null planar scale.
     */
    private void clearTarget() {
        TargetRepository targetRepository = new TargetRepository(this);
        targetRepository.setTargetPoint(null);
    }

    private void clearPanMode() {
        PanModeRepository panModeRepository = new PanModeRepository(this);
        panModeRepository.setPanMode(LocationManager.PanMode.NOTHING);
    }

    private void clearScale() {
        ScaleRepository scaleRepository = new ScaleRepository(this);
        scaleRepository.setPlanarScale(null);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        tabLayout = findViewById(R.id.tabs);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);

        // With fewer than two catalogs the tab strip is hidden, by making the indicator
        // transparent and giving the tabs zero-size layout parameters.
        if (libraryType().getCatalogs().size() < 2) {
            tabLayout.setSelectedTabIndicatorColor(ADE.getColor(R.color.bg_fully_transparent));
            tabLayout.setLayoutParams(new AppBarLayout.LayoutParams(0, 0));
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        // The same listener is removed in onDestroy.
        viewPager.addOnPageChangeListener(changeListener);
    }

    @Override
    protected TabAdapter getAdapter() {
        return tabAdapter;
    }

    @Override
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);

        tabAdapter = new TabAdapter();

        mapsFactory = Factories.tabMaps();
        galleryFactory = Factories.gallery();

        WhatsNewPager whatsNew = WhatsNewPager.getInstance();

        // commitNow attaches the what's new fragment synchronously, before this method returns.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.act_open_whats_new_content, whatsNew, WhatsNewPager.class.toString())
                .commitNow();
    }

    @Override
    public boolean isFromPlusButton() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the URI from the launching intent, so getImportData reports the newest one. It
        // is forwarded to the first ItemsFragment found, and only to that one.
        data = intent.getData();
        if (data != null) {
            Bundle args = new Bundle();
            args.putParcelable(ExplorerFragment.KEY_BUNDLE_PATH_TO_IMPORT_FILE, data);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ItemsFragment) {
                    ((ItemsFragment) fragment).importData(data, null);
                    break;
                }
            }
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);

        // Stored before the ignore check, so an import URI is still kept when the recent project
        // is skipped.
        data = getIntent().getData();

        if (getIntent().hasExtra(RECENT_PROJECT_NEEDS_IGNORE)) {
            return;
        }

        // The name key wins and the pointer key is the fallback. The "" default means
        // recentPointer is never null after this block, so an empty value still counts as pending.
        SharedPreferences preferences = getSharedPreferences(RecentManager.OPEN_RECENT, MODE_PRIVATE);
        String recentPointer = preferences.getString(RECENT_PROJECT_NAME, null);
        if (recentPointer == null) {
            recentPointer = preferences.getString(RECENT_PROJECT_POINTER, "");
        }

        // Restored before the decision below, so after recreation an already answered dialog
        // blocks a new offer.
        if (savedInstanceState != null) {
            isShownDialog = savedInstanceState.getBoolean(KEY_BUNDLE_IS_SHOWN_PROJECT, false);
        }

        // The recent project is queued only when the launch carries no import URI and the user has
        // not already answered.
        if (data == null && !isShownDialog) {
            recentProjectName = recentPointer;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        unlockProjectView.onResume();

        Intent intent = getIntent();
        // The deeplink arrives as a serializable extra from MainActivity and is null when absent.
        DeeplinkData deeplinkData = (DeeplinkData) intent.getSerializableExtra(MainActivity.KEY_INTENT_DEEPLINK_DATA);
        clearTarget();
        clearPanMode();
        if (!(deeplinkData instanceof DeeplinkData.GEO)) {
            clearScale();
        }
    }

    /**
     * Resolves the pointer in the background. When a deeplink is present, the item opens without
     * asking, except that a missing item with a GEO deeplink shows the link failure dialog.
     * Without a deeplink, a found item is offered through an OK/Cancel dialog.
     */
    private void openRecentProjectItem(final String recentProjectName, final DeeplinkData deeplinkData) {
        new OpenRecentProjectTask(recentProjectName, getDisposeHelper()) {
            @Override
            protected void onFinished(final Item item) {
                super.onFinished(item);

                if (deeplinkData != null) {
                    if (item == null && deeplinkData instanceof DeeplinkData.GEO) {
                        openSharedCoordinatesFailed();
                        return;
                    }
                    if (item instanceof ProjectItem) {
                        openProject((ProjectItem) item);
                    } else {
                        openRecent(item, deeplinkData);
                    }
                } else {

                    // Without a deeplink, an unresolved pointer does nothing.
                    if (item == null) {
                        return;
                    }

                    InfoDialog dialog = new InfoDialog(OpenActivity.this);
                    String[] buttons = {getString(R.string.dlg_btn_cancel), getString(R.string.dlg_btn_ok)};
                    CharSequence name = item.getName();
                    Message message = new Message(null, getString(R.string.header_open_last_project, name));
                    dialog.show(message, buttons);
                    dialog.setResultListener(new ResultListener() {
                        @Override
                        public boolean onResult(Dialog dialog) {
                            // Set on either button, so the offer never returns for this instance
                            // or for its restored state.
                            isShownDialog = true;
                            // The positive result is the second button, OK; Cancel leaves the
                            // library open.
                            if (dialog.getResult() == DialogInterface.BUTTON_POSITIVE) {
                                if (item instanceof ProjectItem) {
                                    // Only the project branch logs this event; plain items are
                                    // opened without logging.
                                    OpenActivity.this.logEvent("library_mymaps_project_open");
                                    openProject((ProjectItem) item);
                                } else {
                                    openRecent(item, null);
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Opens one non-project item. The item is wrapped as a single LayerItem, and the cast or any
     * other exception is swallowed by the outer catch, so then nothing opens. No progress dialog
     * is shown when the item's state is a DownloadAction; otherwise the dialog's cancel cancels
     * the task. Every callback hides the progress first. Layers go back to the task together with
     * the deeplink and the current fragment, an Action goes to the fragment's onActionClick, and a
     * failure is shown as an info message.
     */
    private void openRecent(final Item item, final DeeplinkData deeplinkData) {
        try {
            final OpenItemsTask openItemsTask = new OpenItemsTask(Collections.singletonList((LayerItem) item));
            if (!(item.getState() instanceof DownloadAction)) {
                showProgress(getString(R.string.msg_opening), true, () ->
                        openItemsTask.cancel());
            }

            openItemsTask.execute(new OpenItemsTask.OpenItemCallback() {
                @Override
                public void onLoaded(List<LegendLayerImpl> layers) {
                    hideProgress();
                    openItemsTask.onLoaded(layers, deeplinkData, getFragment());
                }

                @Override
                public void onLoaded(Action action) {
                    hideProgress();
                    getFragment().onActionClick(item, action);
                }

                @Override
                public void onFailed(Message message) {
                    hideProgress();
                    showInfo(message);
                }

                @Override
                public void onCancelled() {
                    hideProgress();
                }
            });
        } catch (Exception ignored) {
        }

    }

    @Override
    Uri getImportData() {
        return data;
    }

    @Override
    public void openProject(ProjectItem item) {
        // Null after onDestroy, so openProject calls that arrive late are ignored.
        if (unlockProjectView != null) {
            unlockProjectView.openProject(item);
        }
    }

    /**
     * Picks the CMItem with the largest recent open time. Because the comparison is strict and
     * starts at 0, items with time 0 or less are never chosen, and on a tie the earlier item wins.
     * For times 5, 9, 9 the second item is chosen. Returns null when no CMItem qualifies.
     */
    public CharSequence getLastOpenedCMFName(List<Item> tutorialItems) {
        RecentManager recentManager = new RecentManager();
        long latestOpenTime = 0;

        CharSequence lastOpenedCMFName = null;
        CMItem lastOpenedCMItem = null;
        for (Item tutorial : tutorialItems) {
            if (tutorial instanceof CMItem) {
                long tutorialOpenedTime = recentManager.getOpenTime(tutorial);
                if (tutorialOpenedTime > latestOpenTime) {
                    lastOpenedCMFName = ((CMItem) tutorial).getName();
                    lastOpenedCMItem = (CMItem) tutorial;
                    latestOpenTime = tutorialOpenedTime;
                }
            }
        }
        if (lastOpenedCMItem != null) {
            lastOpenedCMFName = lastOpenedCMItem.getName();
        }

        return lastOpenedCMFName;
    }

    @Override
    public boolean isAddMode() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        unlockProjectView.onSaveInstanceState(outState);

        outState.putBoolean(KEY_BUNDLE_IS_SHOWN_PROJECT, isShownDialog);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so openProject becomes a no-op from here on.
        unlockProjectView = null;

        viewPager.removeOnPageChangeListener(changeListener);

        super.onDestroy();
    }

    /**
     * Called through WhatsNewListener when the pages close. The pending pointer is cleared right
     * after its task starts, so closing again does not reopen it. A GEO deeplink with no pending
     * pointer reports failure. Exceptions are swallowed.
     */
    @Override
    public void onClosePages() {
        Intent intent = getIntent();
        DeeplinkData deeplinkData = (DeeplinkData) intent.getSerializableExtra(MainActivity.KEY_INTENT_DEEPLINK_DATA);

        try {
            if (recentProjectName != null) {
                openRecentProjectItem(recentProjectName, deeplinkData);
                recentProjectName = null;
            } else if (deeplinkData instanceof DeeplinkData.GEO) {
                openSharedCoordinatesFailed();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog with a single OK button telling the user that the shared link could not be opened.
     */
    private void openSharedCoordinatesFailed() {
        InfoDialog dialog = new InfoDialog(OpenActivity.this);
        String[] buttons = {getString(R.string.dlg_btn_ok)};
        Message message = new Message(getString(R.string.header_attention),
                getString(R.string.msg_open_link_failed));
        dialog.show(message, buttons);
    }

    @Override
    public Library libraryType() {
        // Its catalog count decides whether the tabs are hidden in onPostFindViews.
        return Library.MAIN;
    }
}
