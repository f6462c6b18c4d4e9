/*
 * Hosts an explorer screen that shows one ExplorerFragment at a time in its content container,
 * with an end-side navigation drawer leading to the settings and about screens. On first load and
 * on each new intent, loadData picks the action: an intent carrying a data URI goes to an
 * ImportFilesView, while a first-start intent naming a fragment class, with an optional argument
 * bundle, gets that fragment placed in the container. Later switches go through setFragment, which
 * pushes each replacement onto the back stack. The mode flags the fragments query are read from
 * boolean extras of the launching intent, and project opening is handed to an UnlockProjectView
 * that also receives the save-state and resume callbacks.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.controll.drawer.event.toggle.EndDrawerToggle;
import com.zenvozo.ade.ui.dialog.ProgressDialog;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.screen.explorer.importfiles.view.ImportFilesListener;
import com.zenvozo.carrymap.base.ui.screen.explorer.importfiles.view.ImportFilesView;
import com.zenvozo.carrymap.base.ui.screen.explorer.unlock.view.UnlockProjectView;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.about.AboutActivity;
import com.google.android.material.navigation.NavigationView;

import java.io.Serializable;

@Layout(layoutName = "act_explorer", toolbarName = "tool_bar")
public class ExplorerActivity extends Activity
        implements Navigation, ImportFilesListener, OpenProjectListener {

    /**
     * Intent extra keys, each built in the static block by appending a suffix to the fully
     * qualified class name, e.g.
     * com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerActivity.key_intent_is_add_mode.
     */
    public static final String KEY_INTENT_FRAGMENT_CLASS;
    public static final String KEY_INTENT_FRAGMENT_ARGUMENTS;
    public static final String KEY_INTENT_IS_ADD_MODE;
    public static final String KEY_INTENT_IS_FROM_PLUS_BUTTON;

    public static final String KEY_INTENT_IS_ADD_BASE_LAYER_MODE;
    /**
     * Read by isMultiChoiceMode; the base-layer key above is read by isAddBasemapMode.
     */
    public static final String KEY_INTENT_IS_SELECTABLE;

    private static final String TAG = ExplorerActivity.class.getName();

    static {
        String className = ExplorerActivity.class.getName();
        KEY_INTENT_FRAGMENT_CLASS = className + ".key_intent_fragment_class";
        KEY_INTENT_FRAGMENT_ARGUMENTS = className + ".key_intent_fragment_arguments";
        KEY_INTENT_IS_ADD_MODE = className + ".key_intent_is_add_mode";
        KEY_INTENT_IS_FROM_PLUS_BUTTON = className + ".key_intent_is_from_plus_button";
        KEY_INTENT_IS_ADD_BASE_LAYER_MODE = className + ".key_intent_is_add_baselayer_mode";
        KEY_INTENT_IS_SELECTABLE = className + ".key_intent_is_selectable";

    }

    protected DrawerLayout drawer;
    protected EndDrawerToggle toggle;
    protected NavigationView navigationView;
    private ProgressDialog progressDialog;
    /**
     * Created in onActivityCreate and set to null in onDestroy; openProject checks for null, but
     * onResume and onSaveInstanceState use it directly.
     */
    private UnlockProjectView unlockProjectView;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);
        // Receives savedInstanceState so it can restore what its own onSaveInstanceState wrote
        // into the bundle.
        unlockProjectView = new UnlockProjectView(this, savedInstanceState);

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        unlockProjectView.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy() {
        // Cleared before the superclass teardown so a later openProject call falls through its
        // null check and does nothing.
        unlockProjectView = null;
        super.onDestroy();
    }
 @Override
    protected void onResume() {
        super.onResume();
        unlockProjectView.onResume();
    }
    @Override
    protected void onFindViews() {
        super.onFindViews();
        drawer = findViewById(com.zenvozo.carrymap.base.R.id.act_explorer_drawer_layout);
        progressDialog = new ProgressDialog(this);
        navigationView = findViewById(com.zenvozo.carrymap.base.R.id.act_explorer_nav_view);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Ties the drawer to the toolbar; the drawer is the one at the end edge, the same side
        // onBackPressed closes.
        toggle = new EndDrawerToggle(this, drawer, getToolbar(), com.zenvozo.carrymap.base.R.string.act_main_drawer_open, com.zenvozo.carrymap.base.R.string.act_main_drawer_close);
        toggle.setToggleButtonColor(ADE.getColor(com.zenvozo.carrymap.base.R.color.bg_toggle_button));
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        // Registered as a drawer listener so the toggle receives the drawer's open, close and
        // slide events.
        drawer.addDrawerListener(toggle);
        // Returns true for every item, including ids matched by neither branch, so any tapped item
        // is shown as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == com.zenvozo.carrymap.base.R.id.act_library_settings) {
                    Intent i = new Intent(ExplorerActivity.this, SettingsActivity.class);
                    startActivity(i, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                } else if (menuItem.getItemId() == com.zenvozo.carrymap.base.R.id.act_library_about) {
                    Intent i = new Intent(ExplorerActivity.this, AboutActivity.class);
                    startActivity(i, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
                }
                return true;
            }
        });
    }

    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();
        // A null intent makes loadData fall back to getIntent(), and true is the only path that
        // allows it to build the initial fragment.
        loadData(null, true);
    }

    /**
     * 根据传入intent的data信息，执行不同的操作（导入操作、Fragment展示操作）
     */
    private void loadData(Intent intent, boolean onStart) {
        if (intent == null)
            intent = getIntent();
        // 如果传入的intent携带data数据，说明需要读取文件，交给ImportFilesView
        if (intent.getData() != null) {
            ImportFilesView importFiles = new ImportFilesView(this, this);
            importFiles.setLogEvent(getCastApplication().createLog(this));
            importFiles.handleData(intent);
            return;
        }
        // From onNewIntent this is false, so a new intent without a data URI never replaces the
        // shown fragment; e.g. a search intent only updates the query and stops here.
        if (!onStart) return;
        Serializable fragmentClassSerializable = intent.getSerializableExtra(KEY_INTENT_FRAGMENT_CLASS);
        // Without a fragment class extra the content container is left as it is.
        if (fragmentClassSerializable == null) return;
        // Any failure, such as a class extra that is not a Class or not an ExplorerFragment, is
        // caught and ignored, leaving the container untouched.
        try {
            Class<?> fragmentClass = (Class<?>) fragmentClassSerializable;
            Bundle arguments = intent.getBundleExtra(KEY_INTENT_FRAGMENT_ARGUMENTS);
            // Built through the FragmentFactory by class name, as the framework does on restore,
            // so the class needs a public no-argument constructor.
            ExplorerFragment fragment = (ExplorerFragment) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass.getName());
            fragment.setArguments(arguments);
            // Not added to the back stack, so pressing back from this first fragment goes to the
            // default back handling instead of popping it.
            getSupportFragmentManager().beginTransaction()
                    .replace(com.zenvozo.carrymap.base.R.id.act_explorer_frm_content, fragment, fragmentClass.getName())
                    .commit();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing once the dialog is disposed; if it is already showing, only its message is
     * replaced instead of showing it again.
     */
    public void showProgress(Message message) {
        if (!progressDialog.isDispose()) {
            if (progressDialog.isShow()) {
                progressDialog.setMessage(message);
            } else {
                progressDialog.show(message);
            }
        }
    }

    @Override
    public void hideProgress() {
        if (!progressDialog.isDispose()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onOpenLibrary() {

    }

    @Override
    public void onBackPressed() {
        // Back first closes the end drawer if it is open; only when it is closed does the default
        // handling run, which pops fragments pushed by setFragment.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The query is submitted (second argument true) to the search view of the fragment
        // currently in the container.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            getFragment().getSearchView().setQuery(query, true);
        }
        // Passes false so only a data URI in the new intent has an effect, starting an import.
        loadData(intent, false);
    }

    @Override
    public boolean isAddMode() {
        return getIntent().getBooleanExtra(KEY_INTENT_IS_ADD_MODE, false);
    }

    @Override
    public boolean isFromPlusButton() {
        return getIntent().getBooleanExtra(KEY_INTENT_IS_FROM_PLUS_BUTTON, false);
    }

    @Override
    public boolean isMultiChoiceMode() {
        return getIntent().getBooleanExtra(KEY_INTENT_IS_SELECTABLE, false);
    }

    @Override
    public boolean isAddBasemapMode() {
        return getIntent().getBooleanExtra(KEY_INTENT_IS_ADD_BASE_LAYER_MODE, false);
    }

    @Override
    public boolean isShowRefresh() {
        return false;
    }

    @Override
    public boolean isShowSearch() {
        // Search is offered unless the screen was opened from the plus button.
        return !isFromPlusButton();
    }

    @Override
    public EndDrawerToggle getToggle() {
        return toggle;
    }

    @Override
    public ExplorerFragment getFragment() {
        // Whatever fragment occupies the content container, or null if none does.
        return (ExplorerFragment) getSupportFragmentManager()
                .findFragmentById(com.zenvozo.carrymap.base.R.id.act_explorer_frm_content);
    }

    @Override
    public void setFragment(Class<? extends ExplorerFragment> fragmentClass, Bundle arguments) {
        // Carries over the view mode of the fragment now shown and marks the new one as not opened
        // from the plus button.
        setFragment(fragmentClass, arguments, getFragment().isViewMode(), false);
    }

    @Override
    public void setFragment(Class<? extends ExplorerFragment> fragmentClass, Bundle arguments,
                            boolean isViewMode, boolean isFromPlusButton) {
        // A transaction committed after the state is saved would throw
        if (getSupportFragmentManager().isStateSaved())
            return;
        // The flags are written into the caller's bundle, so arguments must not be null and the
        // caller's bundle is changed; the plus-button flag reuses the intent key name as its
        // bundle key.
        arguments.putBoolean(ExplorerFragment.KEY_BUNDLE_IS_VIEW_MODE, isViewMode);
        arguments.putBoolean(KEY_INTENT_IS_FROM_PLUS_BUTTON, isFromPlusButton);
        ExplorerFragment fragment = (ExplorerFragment) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass.getName());
        fragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(com.zenvozo.carrymap.base.R.id.act_explorer_frm_content, fragment, fragmentClass.getName());
        // An unnamed back-stack entry, so back restores the previous fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void openProject(ProjectItem projectItem) {
        // Calls arriving after onDestroy are ignored.
        if(unlockProjectView != null){
            unlockProjectView.openProject(projectItem);
        }
    }

}
