/*
 * Hosts the library screen: a navigation drawer opening from the end edge, plus either a tab pager
 * with one explorer fragment per catalog or a single content fragment when the subclass supplies
 * no adapter. Subclasses pick the library kind and adapter, and that choice drives tab count,
 * titles and which scanner each tab's fragment is built with. Picking an item opens a separate
 * explorer activity for result, and any returned result refreshes every live fragment. A
 * write-storage grant is remembered in retained state so the next resume can run the one-time file
 * copy and then refresh the fragments.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.AndroidUtils;
import com.zenvozo.ade.ui.controll.drawer.event.toggle.EndDrawerToggle;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.ProgressDialog;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.IconSize;
import com.zenvozo.carrymap.base.core.MapPurchase;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.DataScanner;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.GalleryScanner;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.LocalScanner;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.about.AboutActivity;
import com.zenvozo.carrymap.base.ui.screen.splash.CopyFilesManager;
import com.zenvozo.carrymap.controls.DEImageSource;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

public abstract class LibraryActivity extends com.zenvozo.carrymap.base.ui.Activity implements Navigation {

    public abstract Library libraryType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission check starts in onCreate; its outcome returns through
        // onRequestPermissionsResult and onActivityResult, which both hand the request code back
        // to the same presenter.
        LibraryPermissionsPresenter.Companion.check(this);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        // Runs at load time, after the view setup hooks below, so that the last opened tab can be
        // shown.
        LibraryUtilsKt.presentLastOpenedTab(this);
    }

    /**
     * Key for the retained flag set when the first permission result is granted; onResume reads it
     * and the copy callbacks remove it.
     */
    private static final String IS_GRANTED_WRITE_EXTERNAL_STORAGE = LibraryActivity.class.getName() +
            ".is_granted_write_external_storage";

    private static final String TAG = "com.zenvozo.carrymap.base.ui.screen.explorer.LibraryActivity";

    protected DrawerLayout drawer;
    /**
     * Both request codes hold the same value, so onActivityResult cannot tell them apart; it
     * refreshes fragments and notifies the presenter for every result.
     */
    private static final int REQUEST_CODE_EXPLORER = 1, REQUEST_CODE_PERMISSIONS = 1;

    protected TabLayout tabLayout;
    protected com.zenvozo.ade.ui.view.pager.ViewPager viewPager;

    protected NavigationView navigationView;

    protected EndDrawerToggle toggle;

    @Override
    protected void onFindViews() {
        super.onFindViews();
        drawer = findViewById(R.id.act_library_drawer_layout);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.container);
        navigationView = findViewById(R.id.act_library_nav_view);
        // Menu icons are assigned in code from legend-sized icon names, and the item icon size is
        // converted from the legend's millimetre size to pixels so icons and their box match.
        navigationView.getMenu().findItem(R.id.act_library_help).setIcon(SimpleIconName.img_menu_help.legend());
        navigationView.setItemIconSize(DEImageSource.mmToPx(IconSize.LEGEND.getMm()));
        navigationView.getMenu().findItem(R.id.act_library_my_orders).setIcon(SimpleIconName.img_menu_my_orders.legend());
        navigationView.getMenu().findItem(R.id.act_library_settings).setIcon(SimpleIconName.img_menu_settings.legend());
        navigationView.getMenu().findItem(R.id.act_library_about).setIcon(SimpleIconName.img_action_info.legend());
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        // A null adapter means the subclass shows a single fragment, so the tabs and pager are
        // hidden and the fragment is placed by tag in the content frame instead.
        TabAdapter adapter = getAdapter();
        if (adapter != null) {
            // The offscreen limit equals the page count, so with three catalogs all three pages
            // stay created; this keeps the adapter's fragment array filled for refreshes and
            // lookups by position.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            setContentFragment(getContentFragment());
        }
        toggle = new EndDrawerToggle(this, drawer, getToolbar(),
                R.string.act_main_drawer_open, R.string.act_main_drawer_close);
        toggle.setToggleButtonColor(ADE.getColor(R.color.bg_toggle_button));
        // The orders entry is visible only when the brand data has a purchase setup that returns a
        // non-null orders URL.
        navigationView.getMenu().findItem(R.id.act_library_my_orders).setVisible(getMyOrdersURL() != null);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        // The toggle must already exist here, since it is created in onPostFindViews, which runs
        // before listeners are set.
        drawer.addDrawerListener(toggle);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Every branch returns true, so any drawer item counts as handled, and an id
                // matching none of the four branches is ignored.
                if (menuItem.getItemId() == R.id.act_library_my_orders) {
                    Result<Intent> result = AndroidUtils.openWebsite(getMyOrdersURL());
                    // A failed attempt to build the browser intent shows its message in a dialog,
                    // and nothing is logged or started.
                    if (result.isError()) {
                        new InfoDialog(LibraryActivity.this).show(result.getMessage());
                    } else {
                        logEvent("menu_my_orders");
                        startActivity(result.getData(), com.zenvozo.ade.R.anim.act_slide_in_left,
                                com.zenvozo.ade.R.anim.act_slide_out_left);
                    }
                } else if (menuItem.getItemId() == R.id.act_library_settings) {
                    Intent intent = new Intent(LibraryActivity.this, SettingsActivity.class);
                    startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left,
                            com.zenvozo.ade.R.anim.act_slide_out_left);

                } else if (menuItem.getItemId() == R.id.act_library_about) {
                    Intent intent = new Intent(LibraryActivity.this, AboutActivity.class);
                    startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left,
                            com.zenvozo.ade.R.anim.act_slide_out_left);

                } else if (menuItem.getItemId() == R.id.act_library_help) {
                    // Help is displayed by the brand data's help object instead of a fixed
                    // activity.
                    getCastApplication().getBrendData().getHelp().presentFrom(LibraryActivity.this);
                }
                return true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only search intents are handled; the query goes to the visible fragment's search view
        // and is submitted at once, because the second argument is true.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            getFragment().getSearchView().setQuery(query, true);
        }
    }


    /**
     * Returns null when the brand data has no purchase setup; that null both hides the orders menu
     * item and would reach openWebsite if the item were still tapped.
     */
    private String getMyOrdersURL() {
        MapPurchase mapPurchase = getCastApplication().getBrendData().getMapPurchase();
        if (mapPurchase == null) return null;
        return mapPurchase.getMyOrdersUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once write access has been granted, copy the files if they are not copied yet.
        Boolean grantedWriteExternalStorage = (Boolean) getRetainInstance(IS_GRANTED_WRITE_EXTERNAL_STORAGE);
        // A missing flag and a false flag are treated alike, and nothing happens on resume.
        if (grantedWriteExternalStorage != null && grantedWriteExternalStorage) {
            getCastApplication().onRelease();
            CopyFilesManager manager = new CopyFilesManager(LibraryActivity.this, getActivityDisposeHelper());
            // If the files are already copied, no dialog is shown and the flag is not removed, so
            // this block runs again on each later resume.
            if (!manager.isCopied()) {
                ProgressDialog progressDialog = new ProgressDialog(LibraryActivity.this, false);
                progressDialog.show(new Message(null, R.string.msg_initialization));
                manager.copy(new CopyFilesManager.Callback() {
                    @Override
                    public void onError(Message message) {
                        progressDialog.dismiss();
                        // The flag is removed on error as well as on success, so a failed copy is
                        // not retried automatically on the next resume.
                        removeRetainInstance(IS_GRANTED_WRITE_EXTERNAL_STORAGE);
                    }

                    @Override
                    public void onEndCopy() {
                        progressDialog.dismiss();
                        removeRetainInstance(IS_GRANTED_WRITE_EXTERNAL_STORAGE);
                        // After copying, every created fragment is refreshed; pages that were
                        // never instantiated are null in the array and are skipped.
                        for (ExplorerFragment fragment : getFragments()) {
                            if (fragment != null) {
                                fragment.refresh();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public EndDrawerToggle getToggle() {
        return toggle;
    }

    // ########## Content

    protected ExplorerFragment getContentFragment() {
        // Default single fragment used when getAdapter returns null; subclasses can override it.
        return new ItemsFragment();
    }

    protected ExplorerFragment[] getFragments() {
        // Without an adapter this returns a one-element array whose entry can be null if the
        // tagged fragment is not attached yet, which is why callers check each entry.
        return getAdapter() != null ? getAdapter().getFragments() : new ExplorerFragment[]{getFragment()};
    }

    @Override
    public ExplorerFragment getFragment() {
        if (getAdapter() == null) {
            // The single fragment is found by the same class-name tag that setContentFragment uses
            // when it adds it.
            return (ExplorerFragment) getSupportFragmentManager().findFragmentByTag(ExplorerFragment.class.getName());
        }
        int currentItem = viewPager.getCurrentItem();
        // Reads the array filled by instantiateItem, so it can return null if the current page has
        // not been created yet.
        return getAdapter().fragments[currentItem];
    }

    /**
     * Matches by reference, not equality; the index in the adapter's array is the index in the
     * library's catalog list, the same order used to build the tabs.
     */
    public CatalogType getCatalogTypeOfFragment(ExplorerFragment fragment) {
        TabAdapter adapter = getAdapter();
        if (adapter == null) {
            return null;
        }
        ExplorerFragment[] fragments = adapter.getFragments();
        for (int i = 0; i < fragments.length; i++) {
            if (fragment == fragments[i]) {
                Library library = libraryType();
                if (library != null) {
                    return library.getCatalogs().get(i);
                }
            }
        }

        return null;
    }


    protected void setContentFragment(ExplorerFragment fragment) {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        FragmentTransaction addBaseLayerModeFT = getSupportFragmentManager().beginTransaction();
        addBaseLayerModeFT.replace(R.id.act_library_frm_content, fragment, ExplorerFragment.class.getName());
        addBaseLayerModeFT.commit();
    }

    @Override
    public void setFragment(Class<? extends ExplorerFragment> fragmentClass, Bundle arguments) {
        // Keeps the current fragment's view mode and marks the request as not coming from the plus
        // button.
        setFragment(fragmentClass, arguments, getFragment().isViewMode(), false);
    }

    @Override
    public void setFragment(Class<? extends ExplorerFragment> fragmentClass, Bundle arguments, boolean isViewMode, boolean isFromPlusButton) {
        // The view mode is written into the caller's bundle itself, so a caller must pass a
        // non-null bundle it can modify.
        arguments.putBoolean(ExplorerFragment.KEY_BUNDLE_IS_VIEW_MODE, isViewMode);
        Intent intent = new Intent(LibraryActivity.this, ExplorerActivity.class);
        intent.putExtra(ExplorerActivity.KEY_INTENT_FRAGMENT_CLASS, fragmentClass);
        intent.putExtra(ExplorerActivity.KEY_INTENT_FRAGMENT_ARGUMENTS, arguments);
        intent.putExtra(ExplorerActivity.KEY_INTENT_IS_ADD_MODE, isAddMode());
        intent.putExtra(ExplorerActivity.KEY_INTENT_IS_FROM_PLUS_BUTTON, isFromPlusButton);
        intent.putExtra(ExplorerActivity.KEY_INTENT_IS_ADD_BASE_LAYER_MODE, isAddBasemapMode());
        intent.putExtra(ExplorerActivity.KEY_INTENT_IS_SELECTABLE, isMultiChoiceMode());
        // In add mode every extra of the incoming intent is copied onto the new intent after the
        // fixed keys, so an incoming extra with one of those key names overwrites the value set
        // above.
        if (isAddMode()) {
            intent.putExtras(getIntent());
        }
        startActivityForResult(intent, REQUEST_CODE_EXPLORER, com.zenvozo.ade.R.anim.act_slide_in_left,
                com.zenvozo.ade.R.anim.act_slide_out_left);
    }


    // ########## Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of the results is checked, so a grant for the first requested
        // permission sets the flag even if later ones were denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            putRetainInstance(IS_GRANTED_WRITE_EXTERNAL_STORAGE, true);
        }
        LibraryPermissionsPresenter.Companion.handleResult(this, requestCode);
    }

    // ########## Activity

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragments are refreshed for any request code and any result code, including a cancelled
        // explorer.
        for (ExplorerFragment fragment : getFragments()) {
            if (fragment != null) {
                fragment.refresh();
            }
        }
        LibraryPermissionsPresenter.Companion.handleResult(this, requestCode);
    }

    abstract Uri getImportData();

    @Override
    public void onBackPressed() {
        // The drawer sits at the end edge, so the first back press closes it and only a later
        // press reaches the default back handling.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    protected abstract TabAdapter getAdapter();

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * The fragments array is filled lazily by instantiateItem and is indexed the same way as the
     * library's catalog list.
     */
    protected class TabAdapter extends FragmentPagerAdapter {
        private final ExplorerFragment[] fragments;

        public TabAdapter() {
            // With this behavior only the selected page is resumed; other pages stay created but
            // not resumed.
            super(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // getCount is called from the constructor, so libraryType must already return a
            // library here; the array size stays fixed even if the catalog list changes later.
            fragments = new ExplorerFragment[getCount()];
        }

        @Override
        public int getCount() {
            return libraryType().getCatalogs().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(getCatalogType(position).getTitleRID());
        }

        @Override
        public com.zenvozo.carrymap.base.ui.Fragment getItem(int position) {
            Bundle args = new Bundle();
            ExplorerFragment result = null;
            CatalogType catalogType = getCatalogType(position);
            Library library = libraryType();
            boolean isMainLibrary = library == Library.MAIN;

            switch (catalogType) {
                case MAPS:
                    result = new ItemsFragment();
                    result.setIsShowToggle(isMainLibrary);
                    LocalScanner scanner = new LocalScanner(library.getMapsFactory());
                    // Projects are listed only in the main library; other kinds of library still
                    // get the library's own maps factory.
                    scanner.setShowProjects(library == Library.MAIN);
                    args.putSerializable(ExplorerFragment.KEY_BUNDLE_SCANNER, scanner);

                    // An import URI from the subclass is attached only to the maps tab, so only
                    // that fragment receives a file to import.
                    Uri data = getImportData();
                    if (data != null) {
                        args.putParcelable(ExplorerFragment.KEY_BUNDLE_PATH_TO_IMPORT_FILE, data);
                    }
                    break;
                case DATA:
                    result = new ItemsFragment();
                    result.setIsShowToggle(isMainLibrary);
                    DataScanner dataScanner = new DataScanner(Factories.dataLibrary());
                    args.putSerializable(ExplorerFragment.KEY_BUNDLE_SCANNER, dataScanner);

                    break;
                case GALLERY:
                    com.zenvozo.carrymap.base.core.Application app = (com.zenvozo.carrymap.base.core.Application) ADE.getContext();
                    MapPurchase mapPurchase = app.getBrendData().getMapPurchase();
                    // The gallery scanner is told whether this is the add-data library and whether
                    // a purchase setup exists, and its arguments come from the ItemsFragment
                    // helper, replacing the empty bundle.
                    GalleryScanner gScanner = new GalleryScanner(Factories.gallery(), library == Library.ADD_DATA, mapPurchase != null);
                    args = ItemsFragment.createArgs(gScanner, null, null);
                    result = new GalleryFragment();
                    result.setIsShowToggle(isMainLibrary);
                    break;
            }

            // Current map data from the launching intent is copied into the arguments of every
            // tab, whatever its catalog.
            CurrentMapData.Companion.getSerializer().transfer(getIntent(), args);
            result.setArguments(args);
            return result;
        }

        public ExplorerFragment[] getFragments() {
            return fragments;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base method returns an existing fragment or one made by getItem; recording it
            // here covers both cases, which getItem alone would miss.
            ExplorerFragment result = (ExplorerFragment) super.instantiateItem(container, position);
            fragments[position] = result;
            return result;
        }
    }

    public boolean isShowSearch() {
        return true;
    }

    public boolean isShowRefresh() {
        return false;
    }

    public boolean isMultiChoiceMode() {
        return false;
    }

    public boolean isAddBasemapMode() {
        return false;
    }

    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the selected catalog so the next launch can reopen it, then logs that
            // catalog's own event name.
            CatalogType type = getCatalogType(position);
            LibraryUtilsKt.setLastOpenedCatalog(LibraryActivity.this, type);
            logEvent(type.getLog());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private CatalogType getCatalogType(int position) {
        // The position is an index into the library's catalog list; the tab adapter's count is
        // that list's size, so pager positions stay in range.
        return libraryType().getCatalogs().get(position);
    }
}
