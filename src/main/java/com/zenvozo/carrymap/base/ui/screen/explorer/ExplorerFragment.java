/*
 * An abstract fragment that shows what a Scanner finds in a Source as an expandable list of
 * groups. It also handles search, multi-select, pull-to-refresh and an add-file button. onCreate
 * reads the arguments, builds the adapter once and registers two receivers. refresh() runs onScan
 * on a single-thread executor, fills the adapter, reapplies any search text and expands every
 * group. When a connectivity or refresh broadcast arrives and no view exists, the receivers set
 * the isNeedRefresh or isNeedInvalidate flags, and onResume acts on them later. Search text is
 * debounced through a Timer before the adapter filter runs on the main thread. Subclasses supply
 * the item actions and the handling of item clicks.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.bind.Binder;
import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.group.IGroup;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.task.bindable.TaskBindable;
import com.zenvozo.ade.core.task.bindable.TaskViews;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.MapIconName;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.explorer.ProgressFragment;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ScannerUtils;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.DataScanner;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.LocalScanner;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.Scanner;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.core.manager.explorer.source.OnlineServiceSource;
import com.zenvozo.carrymap.base.core.manager.project.DataImportManager;
import com.zenvozo.carrymap.base.ui.Fragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.importfiles.util.ExternalFileHandler;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.FeatureInfoUtils;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.FileType;
import com.zenvozo.carrymap.base.ui.screen.splash.SplashActivity;
import com.zenvozo.carrymap.base.ui.screen.substrate.SubstrateActivity;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.CloudSource;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;
import com.zenvozo.threading.MainThread;
import com.zenvozo.web_utils.exception.ConnectionException;
import com.zenvozo.web_utils.util.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Subclasses must implement getActionsFactory, which is called once in onCreate to build the
 * adapter, and onItemClick. The menu code also expects the host activity to implement Navigation.
 */
public abstract class ExplorerFragment extends Fragment<com.zenvozo.carrymap.base.ui.Activity>
        implements ActionListener<Item>, ProgressFragment, CheckBoxListener {

    /**
     * Broadcast action that refreshReceiver listens for. The extras below name the scanner class
     * to refresh or the source of an item to drop. Every key is prefixed with the class name, so
     * it cannot clash with other extras.
     */
    public final static String ACTION_REFRESH = ExplorerFragment.class.getName() + ".action_refresh";
    public final static String EXTRA_REFRESH_SCANNER_CLASS = ExplorerFragment.class.getName() + ".extra_refresh_scanner_class";
    public final static String EXTRA_REFRESH_REMOVE_ITEM_SOURCE = ExplorerFragment.class.getName() + ".extra_refresh_remove_item";
    public final static String EXTRA_DELETE_ITEM_SOURCE = ExplorerFragment.class.getName() + ".extra_delete_item_source";
    /**
     * Argument keys read by readArguments and isViewMode. A missing key leaves the matching field
     * at its default.
     */
    public static final String KEY_BUNDLE_CAPTION = ExplorerFragment.class.getName() + ".key_bundle_caption";
    public static final String KEY_BUNDLE_AGS_ONLY = ExplorerFragment.class.getName() + ".key_bundle_ags_only";
    public final static String KEY_BUNDLE_SOURCE = ExplorerFragment.class.getName() + ".key_bundle_source";
    public final static String KEY_BUNDLE_SCANNER = ExplorerFragment.class.getName() + ".key_bundle_scanner";
    public static final String KEY_BUNDLE_IS_VIEW_MODE = ExplorerFragment.class.getName() + ".key_bundle_is_view_mode";
    public static final String KEY_BUNDLE_PATH_TO_IMPORT_FILE = ExplorerFragment.class.getName() + ".key_bundle_should_open";
    public static final String KEY_BUNDLE_PATH_TO_IMPORT_FILE_RESULT = ExplorerFragment.class.getName() + ".key_bundle_should_open";
    /**
     * Restores search text that was active when the arguments were built. It is reapplied after
     * each refresh and when the menu is created.
     */
    public static final String KEY_BUNDLE_CURRENT_SEARCH_FILTER =
            ExplorerFragment.class.getName() + ".key_bundle_current_search_filter";
    private static final String TAG = ExplorerFragment.class.getName();
    /**
     * Debounce delay for onSearch, in milliseconds. Each new call within this time cancels the
     * filter still pending from the call before.
     */
    private final static long PAUSE = 500;
    private ImageView addData;
    private ProgressBar contentProgressBar;
    private TextView nothingFoundView;
    private ExpandableListView contentListView;
    private ExplorerAdapter contentAdapter;
    protected MaterialDialog progressDialog;
    private InfoDialog infoDialog;
    /**
     * Set by showInfo from an error result. When it is non-null, closing the info dialog leaves
     * this screen through returnToActivity.
     */
    private Exception infoException;

    /**
     * When true, tapping a non-directory item opens SubstrateActivity with that item instead of
     * passing it to onItemClick.
     */
    protected boolean isAgsSubstrateOnly;

    /**
     * The task last passed to showProgress. Every debounced search cancels it before filtering.
     */
    protected Task<?, ?, ?> task;
    protected Application application;

    /**
     * Binds task progress to the views. It is bound in onPostFindViews so the list is hidden while
     * a bound task runs.
     */
    protected Binder<TaskViews> contentTaskBinder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecentManager recentManager;

    protected String currentSearchQuery;

    /**
     * Asks onResume to rescan. The connectivity receiver sets it when no view exists, and the
     * swipe handler sets it too.
     */
    protected boolean isNeedRefresh;
    /**
     * Set when refreshReceiver removes an item while the fragment is not resumed. onResume then
     * redraws the list without rescanning.
     */
    private boolean isNeedInvalidate;

    /**
     * Online state captured at the start of the last refresh. The connectivity receiver rescans
     * only if that refresh ran offline and the network is back.
     */
    private boolean isOnlineRefresh;

    /**
     * A single thread, so scans run one after another in the order refresh was called.
     */
    private Executor executor;
    private WebUtils webUtils;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver refreshReceiver;
    /**
     * Debounce timer. Each onSearch call cancels it and replaces it with a new one.
     */
    private Timer timer = null;

    private Cache<Bitmap> cache;

    private String caption;
    private Scanner scanner;
    protected CurrentMapData currentMapData;
    private com.zenvozo.carrymap.controls.core.explorer2.source.Source source;

    // search
    private SearchView searchView;
    protected MenuItem searchMenuItem;
    /**
     * Search text saved in onPause. onCreateOptionsMenu restores it once and then clears it.
     */
    private String query;

    // select
    protected MenuItem selectMenuItem;
    protected MenuItem selectAllMenuItem;
    protected MenuItem cancelMenuItem;

    // open
    protected MenuItem openMenuItem;

    private Toast toast;

    /**
     * Shared by the search view for both submit and per-keystroke changes. Both paths go through
     * the debounced onSearch.
     */
    protected SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Any exception here, including one from hiding the keyboard, is swallowed, so the
            // submit is always reported as handled.
            try {
                onSearch(query);
                InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
            } catch (Exception ignored) {
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // The text is stored first so refresh and menu re-creation can reapply it. The
            // "nothing found" label is hidden until the debounced filter completes and decides
            // again.
            currentSearchQuery = newText;
            onSearch(newText);
            nothingFoundView.setVisibility(View.GONE);
            return true;
        }
    };

    /**
     * Read only in onCreateOptionsMenu, so setIsShowToggle must be called before the menu is built
     * for it to take effect.
     */
    private boolean isShowToggle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is kept across configuration changes, so the adapter, scanned data
        // and receivers survive and only the views are recreated.
        setRetainInstance(true);

        // Arguments must be read before anything below, because scanner and source decide what the
        // adapter and refresh will show.
        readArguments();

        application = getCastActivity().getCastApplication();

        executor = Executors.newSingleThreadExecutor();

        cache = application.getDiskImageCache();

        webUtils = new WebUtils(ADE.getContext());
        recentManager = new RecentManager();

        // Both receivers are registered on the application-wide context and are unregistered in
        // onDestroy, matching this retained lifetime rather than the view's.
        setReceivers(ADE.getContext());

        contentAdapter = new ExplorerAdapter(this, recentManager, getActionsFactory());
        contentTaskBinder = obtainBinder(new TaskBindable());
    }

    /**
     * Without arguments, caption, source and scanner stay null. A null scanner makes onScan return
     * an empty list instead of an error.
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        caption = bundle.getString(KEY_BUNDLE_CAPTION, null);
        source = (com.zenvozo.carrymap.controls.core.explorer2.source.Source) bundle.getSerializable(KEY_BUNDLE_SOURCE);
        scanner = (Scanner) bundle.getSerializable(KEY_BUNDLE_SCANNER);

        isAgsSubstrateOnly = bundle.getBoolean(KEY_BUNDLE_AGS_ONLY);

        currentMapData = CurrentMapData.Companion.getSerializer().deserialize(bundle);

        currentSearchQuery = bundle.getString(KEY_BUNDLE_CURRENT_SEARCH_FILTER, null);
    }

    /**
     * Creates and registers the two receivers, keeping references so onDestroy can unregister
     * them.
     */
    private void setReceivers(Context context) {
        webUtils.registerConnectionListener(connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_NO_CONNECTIVITY is false when a network is available. A refresh that
                // already ran online is not repeated. With no view, the rescan is deferred to
                // onResume.
                if (!isOnlineRefresh && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    if (getView() != null) {
                        refresh();
                    } else {
                        isNeedRefresh = true;
                    }
                }
            }
        });
        // The refresh receiver is registered as not exported, so only broadcasts sent from inside
        // the app reach it.
        ContextCompat.registerReceiver(context,
                refreshReceiver = new BroadcastReceiver() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Class<? extends Scanner> scannerClass = (Class<? extends Scanner>) intent
                                .getSerializableExtra(EXTRA_REFRESH_SCANNER_CLASS);
                        // With no scanner there is nothing to compare against or build items with,
                        // so the broadcast is ignored.
                        if (scanner == null) {
                            return;
                        }
                        // A matching scanner class triggers a full rescan. Otherwise, while
                        // paused, only the item built from the removed source is dropped from
                        // every group that contains it. The redraw waits for onResume.
                        if (scanner.getClass().equals(scannerClass)) {
                            refresh();
                        } else {
                            com.zenvozo.carrymap.controls.core.explorer2.source.Source removedSource = (com.zenvozo.carrymap.controls.core.explorer2.source.Source)
                                    intent.getSerializableExtra(EXTRA_REFRESH_REMOVE_ITEM_SOURCE);
                            if (!isResumed() && removedSource != null) {
                                Item removeItem = scanner.getItemFactory().build(removedSource);

                                for (IGroup group : contentAdapter.getCollection()) {
                                    if (removeItem != null && group.contains(removeItem)) {
                                        isNeedInvalidate = true;
                                        group.remove(removeItem);
                                    }
                                }
                            }
                        }
                    }
                }, new IntentFilter(ACTION_REFRESH),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Chooses where a file picked with the add-data button is imported. A null result hides the
     * button in onResume. Gallery fragments never get a handler. A library activity needs both its
     * library and this fragment's catalog type. An explorer activity needs a source and a data or
     * local scanner.
     */
    private ExternalFileHandler getExternalFileHandler() {
        com.zenvozo.carrymap.base.ui.Activity activity = getCastActivity();
        if (this instanceof GalleryFragment) {
            return null;
        } else if (activity instanceof LibraryActivity) {
            LibraryActivity libraryActivity = (LibraryActivity) activity;
            Library library = libraryActivity.libraryType();
            CatalogType catalogType = libraryActivity.getCatalogTypeOfFragment(this);
            if (library != null && catalogType != null) {
                return new ExternalFileHandler.FROM_LIBRARY(library, catalogType);
            }
        } else if (activity instanceof ExplorerActivity) {
            if (source != null) {
                // Add mode imports into the ADD_DATA library, and anything else imports into MAIN.
                Library library = ((ExplorerActivity) activity).isAddMode() ? Library.ADD_DATA : Library.MAIN;

                CatalogType catalogType = null;
                // DataScanner maps to the DATA catalog and LocalScanner to MAPS. Any other scanner
                // yields no catalog, so the method returns null.
                if (scanner instanceof DataScanner) {
                    catalogType = CatalogType.DATA;
                } else if (scanner instanceof LocalScanner) {
                    catalogType = CatalogType.MAPS;
                }

                if (catalogType != null) {
                    return new ExternalFileHandler.FROM_EXPLORER(source.getPointer(),
                            library,
                            catalogType);
                }
            }
        }
        return null;
    }

    /**
     * Captures the online state before scanning so the connectivity receiver can compare against
     * it. The scan runs in a Task on the single-thread executor. An error result goes to showInfo,
     * and success replaces the adapter contents.
     */
    public void refresh() {
        isOnlineRefresh = webUtils.isOnline();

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
                    List<Block> blocks = result.getData();
                    contentAdapter.setAll(blocks);
                    // setAll replaces the whole data set, so any active search text is applied
                    // again.
                    if (currentSearchQuery != null && !currentSearchQuery.equals("")) {
                        onSearch(currentSearchQuery);
                    }

                    // contentListView is null between onDestroyView and the next view creation,
                    // and the retained fragment can finish a scan in that window.
                    if (contentListView != null) {
                        // Every group is expanded, and the group click listener consumes clicks,
                        // so groups stay open.
                        for (int i = 0; i < contentAdapter.getGroupCount(); ++i) {
                            contentListView.expandGroup(i);
                        }
                    }
                    invalidateViews();
                }
            }
        }.executeOnExecutor(executor);
    }

    abstract protected ActionsFactory<Item> getActionsFactory();

    /**
     * Wraps the scan result. A ConnectionException becomes an "attention / check connection"
     * message, and any other exception a "sorry / load failed" message, so refresh never throws.
     */
    protected Result<List<Block>> onScan() {
        try {
            if (scanner == null) {
                return new Result<>(Collections.emptyList());
            }

            List<Block> blocks = scanner.scan(source);
            return new Result<>(blocks);
        } catch (ConnectionException e) {
            return new Result<>(new Message(R.string.header_attention, R.string.msg_check_connection));
        } catch (Exception ignore) {
            return new Result<>(new Message(R.string.header_sorry, R.string.msg_load_failed));
        }
    }

    /**
     * Reuses a dialog that is already showing by replacing its message, and does nothing if the
     * dialog is disposed. The exception is recorded either way, so the dialog's result listener
     * can react.
     */
    public void showInfo(com.zenvozo.ade.core.Result result) {
        if (!infoDialog.isDispose()) {
            if (infoDialog.isShow()) {
                infoDialog.setMessage(result.getMessage());
            } else {
                infoDialog.show(result.getMessage());
            }
        }
        infoException = result.getException();
    }

    /**
     * Debounce example: "a" at 0 ms schedules a filter for 500 ms. "ab" at 100 ms cancels that and
     * schedules one for 600 ms. Only "ab" is filtered.
     */
    protected void onSearch(final String query) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the adapter and views are touched
                // only after posting to the main thread.
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Task.cancel(task);
                        logEvent("library_mymaps_search");


                        // A null or empty query clears the filter instead of filtering with an
                        // empty string.
                        if (query != null && !query.isEmpty()) {
                            contentAdapter.getFilter().filter(query, new Filter.FilterListener() {
                                @Override
                                public void onFilterComplete(final int count) {
                                    if (contentListView != null) {
                                        // Results start at the top of the list.
                                        contentListView.setSelection(0);

                                        // The label is shown only when the filtered adapter has no
                                        // rows.
                                        if (contentListView.getAdapter().isEmpty()) {
                                            nothingFoundView.setVisibility(View.VISIBLE);
                                        } else {
                                            nothingFoundView.setVisibility(View.GONE);
                                        }

                                        // Groups are expanded again after filtering so the
                                        // matching items are visible.
                                        for (int i = 0; i < contentAdapter.getGroupCount(); ++i) {
                                            contentListView.expandGroup(i);
                                        }
                                    }
                                }
                            });

                        } else {
                            contentAdapter.clearFilter();

                            if (contentListView != null) {
                                for (int i = 0; i < contentAdapter.getGroupCount(); ++i) {
                                    contentListView.expandGroup(i);
                                }
                            }
                        }
                    }
                });

            }
        }, PAUSE);
    }

    /**
     * Does nothing without a view. With search open, the current text is re-filtered, which also
     * redraws. Otherwise the rows are simply redrawn.
     */
    protected void invalidateViews() {
        if (getView() == null) {
            return;
        }

        contentProgressBar.setVisibility(View.GONE);
        if (isSearch()) {
            onSearch(searchView.getQuery().toString());
        } else {
            contentListView.invalidateViews();
        }

        // Clearing focus lets the focus listener collapse the search if its text is empty.
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * True only while the search action view is expanded. It is false once onDestroyOptionsMenu
     * clears the menu item.
     */
    public boolean isSearch() {
        return searchMenuItem != null && searchMenuItem.isActionViewExpanded();
    }

    /**
     * The info dialog is created here, so showInfo and showMessage can only be called after this
     * point.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);

        com.zenvozo.carrymap.base.ui.Activity activity = getCastActivity();
        infoDialog = new InfoDialog(activity);

        if (caption != null) {
            activity.setTitle(caption);
        }
    }

    /**
     * The footer is added here, before onPostFindViews sets the adapter.
     */
    @Override
    protected void onFindViews() {
        super.onFindViews();
        contentProgressBar = (ProgressBar) findViewById(R.id.frg_explorer_prb_content);
        contentListView = (ExpandableListView) findViewById(R.id.frg_explorer_lst_content);
        @SuppressLint("InflateParams") View footer = getLayoutInflater().inflate(R.layout.frg_explorer_footer, null, false);
        contentListView.addFooterView(footer);
        nothingFoundView = (TextView) findViewById(R.id.act_search_txt_nothing_found);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        addData = (ImageView) findViewById(R.id.frg_explorer_add_data);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.frg_explorer_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
        contentListView.setTextFilterEnabled(true);
        contentListView.setAdapter(contentAdapter);

        if (contentAdapter.getCollection() == null || contentAdapter.getCollection().isEmpty()) {
            contentProgressBar.setVisibility(View.VISIBLE);
        } else {
            contentProgressBar.setVisibility(View.GONE);
        }

        contentTaskBinder.bind(
                new TaskViews(getView())
                        .setHide(contentListView)
        );
    }

    /**
     * Opens a picker for any file type. A picker error is shown as a "sorry" message. A picked
     * file is handed to the import handler, whose completion refreshes the library's fragment or
     * this one. The lambdas return null to satisfy Unit-returning callbacks.
     */
    private void setAddDataListener(ExternalFileHandler externalFileHandler) {
        addData.setOnClickListener(v -> {
            com.zenvozo.carrymap.base.ui.Activity activity = getCastActivity();
            FeatureInfoUtils.Companion.openMediaPicker(activity, null,
                    new FileType.ANY(), (file, infoMessageRes) -> {
                        if (infoMessageRes != null) {
                            this.showInfo(new Message(R.string.header_sorry, infoMessageRes));
                        } else if (file != null) {
                            externalFileHandler.handleExternalFile(activity, file, () -> {
                                if (activity instanceof LibraryActivity) {
                                    ((LibraryActivity) activity).getFragment().refresh();
                                } else {
                                    this.refresh();
                                }
                                return null;
                            });
                        }
                        return null;
                    });
        });
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        // Closing the dialog after an error that carried an exception leaves this screen. The
        // exception is cleared so later dialogs close normally.
        infoDialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(Dialog dialog) {
                if (infoException != null) {
                    returnToActivity();
                    infoException = null;
                }
                return true;
            }
        });

        // Returning true consumes group clicks, so groups cannot be collapsed by tapping their
        // headers.
        contentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        contentListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Item item = (Item) contentAdapter.getChild(groupPosition, childPosition);

                // In substrate-only mode, a non-directory item is handed to SubstrateActivity with
                // its source and name, and this fragment finishes. A directory first resets the
                // search so the old query does not filter the next listing.
                if (isAgsSubstrateOnly && !item.isDirectory()) {
                    Intent intent = new Intent(getCastActivity(), SubstrateActivity.class);
                    intent.putExtra(SubstrateActivity.KEY_INTENT_SUBSTRATE_SOURCE, item.getSource());
                    intent.putExtra(SubstrateActivity.KEY_INTENT_SUBSTRATE_NAME, item.getName());
                    finish();
                    startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
                    return true;
                } else if (item.isDirectory()) {
                    resetSearch();
                }

                onItemClick(item);
                return true;

            }
        });


        // The swipe spinner is stopped at once. Resetting the source makes the following scan
        // reload rather than reuse earlier data.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                isNeedRefresh = true;

                if (source != null) {
                    source.reset();
                }

                refresh();
            }
        });
    }

    abstract protected void onItemClick(Item item);

    /**
     * Open is visible as soon as anything is checked. Whether everything is checked is computed on
     * a new thread and applied to the select-all item on the main thread.
     */
    @Override
    public void onChecked(boolean hasCheckedItems) {
        openMenuItem.setVisible(hasCheckedItems);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isAllChecked = contentAdapter != null && contentAdapter.isAllItemsChecked();
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        selectAllMenuItem.setVisible(!isAllChecked);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns to CHOOSE mode and restores the menu items. Select is offered only if there are
     * checkable items. All checks are cleared and the title goes back to the caption, or to the
     * default caption without one.
     */
    public void cancelSelect() {
        getContentAdapter().setModeType(ExplorerAdapter.ModeType.CHOOSE);
        cancelMenuItem.setVisible(false);
        selectMenuItem.setVisible(getContentAdapter().hasCheckableItems());
        selectAllMenuItem.setVisible(false);
        openMenuItem.setVisible(false);
        searchMenuItem.setVisible(true);
        getContentAdapter().clearChecked();

        if (caption != null) {
            getCastActivity().setTitle(caption);
        } else {
            getCastActivity().setTitle(R.string.act_add_txt_caption);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        try {
            if (isShowToggle) {
                getNavigation().getToggle().setToggleOnMenu(menu);
            }

            // Select mode hides both the select and search items and shows cancel instead.
            boolean isSelectMode = contentAdapter != null && contentAdapter.getModeType() == ExplorerAdapter.ModeType.SELECT;

            selectMenuItem = menu.findItem(R.id.menu_btn_select);
            selectMenuItem.setIcon(SimpleIconName.img_catalog_selection.action());
            // Select is offered only in multi-choice navigation, for a data scanner, and when not
            // already selecting.
            selectMenuItem.setVisible(getNavigation() != null && getNavigation().isMultiChoiceMode()
                    && scanner instanceof DataScanner && !isSelectMode);

            cancelMenuItem = menu.findItem(R.id.menu_btn_cancel);
            cancelMenuItem.setVisible(isSelectMode);

            openMenuItem = menu.findItem(R.id.menu_btn_open);
            selectAllMenuItem = menu.findItem(R.id.menu_btn_select_all);

            MenuItem addPlaceItem = menu.findItem(R.id.menu_btn_add_place);
            addPlaceItem.setVisible(source != null && !(source instanceof CloudSource) && !(source instanceof AGSource));

            addPlaceItem.setVisible(false);

            MenuItem addOnlineMapItem = menu.findItem(R.id.menu_btn_add_online_map);
            if (addOnlineMapItem != null) {
                addOnlineMapItem.setVisible(source != null && source instanceof OnlineServiceSource);
            }

            // search menu item
            searchMenuItem = menu.findItem(R.id.menu_edt_search);

            searchMenuItem.setIcon(MapIconName.img_search_button.action());
            searchMenuItem.setVisible(getNavigation().isShowSearch() && !isSelectMode);
            searchView = (SearchView) searchMenuItem.getActionView();
            // The magnifier icon is removed from its parent so it does not appear inside the
            // always-expanded field.
            ImageView searchIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
            ((ViewGroup) searchIcon.getParent()).removeView(searchIcon);
            searchIcon.setImageDrawable(null);
            searchView.setQueryHint(getString(R.string.hint_edit_text_search));
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Not iconified, so the field opens ready for typing when the item expands.
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(false);
            searchView.setMaxWidth(Integer.MAX_VALUE);

            if (getActivity() != null) {
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

                if (searchManager != null) {
                    // Search configuration comes from the host activity's component, when the
                    // system search service is available.
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                }
            }
            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)
                    searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchAutoComplete.setHintTextColor(ADE.getColor(R.color.text_gray_light));

            setOptionsMenuListeners();

            // Text stored in currentSearchQuery wins. Otherwise the text saved by onPause is used
            // once and then cleared.
            if (currentSearchQuery != null && !currentSearchQuery.isEmpty()) {
                // Expanding clears the search text, which the listener stores as the query.
                String initialQuery = currentSearchQuery;
                searchMenuItem.expandActionView();
                // Passing false for submit still fires onQueryTextChange, which stores the text
                // again and runs the debounced filter.
                searchView.setQuery(initialQuery, false);
                searchView.clearFocus();
            } else if (query != null) {
                searchMenuItem.expandActionView();
                searchView.setQuery(query, false);
                query = null;
                searchView.clearFocus();
            }

            updateMenuItems();
        } catch (Exception e) {
            /* _NOP_ */
        }
    }

    /**
     * The adapter state is read on a new thread and applied on the main thread. An exception from
     * the menu items, such as when the menu is not built yet, is swallowed.
     */
    protected void updateMenuItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isSelectMode = contentAdapter != null && contentAdapter.getModeType() == ExplorerAdapter.ModeType.SELECT;
                final boolean isAnyChecked = contentAdapter != null && !contentAdapter.getAllChecked().isEmpty();
                final boolean isAllChecked = contentAdapter != null && contentAdapter.isAllItemsChecked();

                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            openMenuItem.setVisible(isAnyChecked);
                            selectAllMenuItem.setVisible(isSelectMode && !isAllChecked);
                        } catch (Exception e) {
                            /* _NOP_ */
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Losing focus with empty text collapses the search and hides the "nothing found" label.
     */
    protected void setOptionsMenuListeners() {
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && searchView.getQuery().toString().isEmpty()) {
                    searchMenuItem.collapseActionView();
                    nothingFoundView.setVisibility(View.GONE);
                }
            }
        });
        searchView.setOnQueryTextListener(queryTextListener);
    }

    /**
     * The retained fragment outlives its views. Nulling these fields makes the later null checks
     * in refresh and the search callbacks skip view work.
     */
    @Override
    public void onDestroyView() {
        contentProgressBar = null;
        contentListView = null;
        super.onDestroyView();
    }

    /**
     * Unregisters the two receivers that onCreate registered, on the same context.
     */
    @Override
    public void onDestroy() {
        webUtils.unRegisterConnectionListener(connectivityReceiver);

        ADE.getContext().unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

    /**
     * Reads the last activity's class name from preferences and falls back to SplashActivity. Any
     * other activity is simply started. For MainActivity, an add-layers intent is built from the
     * stored project source and last layers. That stored data is then removed, so it is used only
     * once. Exceptions, such as ClassNotFoundException from forName, are ignored.
     */
    public void returnToActivity() {
        final SharedPreferences sharedPreferences = getCastActivity().getSharedPreferences(
                getString(com.zenvozo.carrymap.base.R.string.preferences_name_last_activity),
                Context.MODE_PRIVATE
        );
        try {
            String lastActivityName = sharedPreferences.getString(
                    getString(com.zenvozo.carrymap.base.R.string.preferences_string_name_last_activity),
                    SplashActivity.class.getName()
            );
            Class<?> clazz = Class.forName(lastActivityName);
            if (!clazz.getName().equals(MainActivity.class.getName())) {
                startActivity(new Intent(getCastActivity(), clazz), com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
            } else {
                Context context = getContext();
                if (context == null) return;
                DataImportManager dataImportManager = new DataImportManager(context);

                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setAction(MainActivity.KEY_ACTION_ADD_LAYERS);
                i.putExtra(MainActivity.KEY_INTENT_PROJECT_SOURCE, dataImportManager.getProjectSource());

                // If no last layers are stored, an empty list is passed in the keeper.
                final ArrayList layers = new ArrayList<>();
                if (dataImportManager.getLastLayers() != null) {
                    layers.addAll(dataImportManager.getLastLayers());
                } else {
                    dataImportManager.removeLastLayers();
                    dataImportManager.removeProjectSource();
                }

                dataImportManager.removeLastLayers();
                dataImportManager.removeProjectSource();

                i.putExtra(
                        MainActivity.KEY_INTENT_LAYERS_KEEPER,
                        new Keeper(layers)
                );
                // In add mode, the current intent's extras are copied and the slide animations run
                // the other way.
                if (getNavigation().isAddMode()) {
                    i.putExtras(getCastActivity().getIntent());
                    getCastActivity().startActivity(i, com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
                } else {
                    getCastActivity().startActivity(i, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Submitting an empty query fires the change listener, which clears the stored text and the
     * filter before the view collapses.
     */
    public void resetSearch() {
        if (this.isSearch()) {
            searchView.setQuery("", true);
            searchMenuItem.collapseActionView();
            nothingFoundView.setVisibility(View.GONE);
        }
    }

    /**
     * Throws IllegalStateException when the host activity does not implement Navigation.
     */
    public Navigation getNavigation() {
        if (!(getCastActivity() instanceof Navigation)) {
            throw new IllegalStateException("Activity not implements Navigation.");
        }
        return (Navigation) getActivity();
    }

    /**
     * The add-data button is reconfigured on every resume because its handler depends on the
     * activity's current mode and source. A rescan runs when requested, when the adapter is empty,
     * or when the groups hold no items. Otherwise only a pending redraw runs. Both flags are
     * cleared before acting.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (addData != null) {
            addData.setImageDrawable(SimpleIconName.img_editing_menu_attach_file.map_button_from_simple());
            ExternalFileHandler externalFileHandler = getExternalFileHandler();
            if (externalFileHandler == null) {
                addData.setVisibility(View.GONE);
            } else {
                addData.setVisibility(View.VISIBLE);
                setAddDataListener(externalFileHandler);
            }
        }

        if (isNeedRefresh || contentAdapter.isEmpty() || !ScannerUtils.Companion.hasItems(contentAdapter.getCollection())) {
            isNeedRefresh = false;
            isNeedInvalidate = false;
            refresh();
        } else {
            if (isNeedInvalidate) {
                isNeedInvalidate = false;
                invalidateViews();
            }
        }
    }

    /**
     * Keeps the open search text so a recreated menu can restore it. It is null when search is
     * closed.
     */
    @Override
    public void onPause() {
        super.onPause();
        query = isSearch() ? searchView.getQuery().toString() : null;
    }

    /**
     * Drops references to the destroyed menu's views, so isSearch reports false until the menu is
     * built again.
     */
    @Override
    public void onDestroyOptionsMenu() {
        searchView = null;
        searchMenuItem = null;
        super.onDestroyOptionsMenu();
    }

    /**
     * Home acts as back. The select, cancel, select-all and add-online-map items are handled here.
     * Anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getCastActivity().onBackPressed();
            return true;
        }

        // select ====================================================================================

        if (item.getItemId() == R.id.menu_btn_select) {
            // Entering select mode hides select and search, shows select-all and cancel, and
            // clears the title.
            contentAdapter.setModeType(ExplorerAdapter.ModeType.SELECT);
            item.setVisible(false);
            selectAllMenuItem.setVisible(true);
            cancelMenuItem.setVisible(true);
            searchMenuItem.setVisible(false);
            getCastActivity().setTitle("");
            return true;
        }

        if (item.getItemId() == R.id.menu_btn_cancel) {
            cancelSelect();
            return true;
        }

        // select all =================================================================================

        if (item.getItemId() == R.id.menu_btn_select_all) {
            contentAdapter.setCheckedAll();
            return true;
        }

        // add online map =============================================================================

        if (item.getItemId() == R.id.menu_btn_add_online_map) {
            logEvent("add_new_basemap");
            startActivity(new Intent(getActivity(), BaseMapActivity.class), com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only one progress dialog exists at a time. A call while one is showing is ignored, including
     * its task. The dialog cannot be cancelled with back and does not close itself. The cancel
     * button dismisses it and cancels the task it was created with.
     */
    @Override
    public synchronized void showProgress(String message, final Task<?, ?, ?> task) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        try {
            if (progressDialog == null) {
                this.task = task;
                progressDialog = new MaterialDialog.Builder(activity)
                        .title(message)
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .negativeText(R.string.dlg_btn_cancel)
                        .cancelable(false) // BACK cancel action :(
                        .autoDismiss(false)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                if (task != null) {
                                    task.cancel(true);
                                }
                            }
                        })
                        .build();
                progressDialog.show();
            }
        } catch (Exception e) {
            /* _NOP_ */
        }
    }

    /**
     * Resetting the field lets the next showProgress build a new dialog.
     */
    @Override
    public void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            /* _NOP_ */
        }
    }

    /**
     * False when there are no arguments or the flag is missing.
     */
    public boolean isViewMode() {
        Bundle bundle = getArguments();
        return bundle != null && bundle.getBoolean(KEY_BUNDLE_IS_VIEW_MODE, false);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public ExpandableListView getContentListView() {
        return contentListView;
    }

    public Cache<Bitmap> getCache() {
        return cache;
    }

    public RecentManager getRecentManager() {
        return recentManager;
    }

    protected ExplorerAdapter getContentAdapter() {
        return contentAdapter;
    }

    protected com.zenvozo.carrymap.controls.core.explorer2.source.Source getSource() {
        return source;
    }

    protected Scanner getScanner() {
        return scanner;
    }

    /**
     * Same reuse rules as showInfo, but no exception is recorded, so closing this dialog never
     * leaves the screen.
     */
    public void showMessage(Message message) {
        if (!infoDialog.isDispose()) {
            if (infoDialog.isShow()) {
                infoDialog.setMessage(message);
            } else {
                infoDialog.show(message);
            }
        }
    }

    /**
     * The previous toast is cancelled so rapid calls replace each other instead of queueing.
     */
    public void showToast(int messageResId) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Only visible rows are checked, and items are compared by identity. Child views are indexed
     * from the first visible position. For example, with first position 10 and the item at 12,
     * child 2 is rebound in place through getView.
     */
    public void invalidateView(Item item) {
        if (getView() == null) {
            return;
        }

        int firstPos = contentListView.getFirstVisiblePosition();
        int lastPos = contentListView.getLastVisiblePosition();

        for (int i = firstPos; i <= lastPos; i++) {
            if (contentListView.getItemAtPosition(i) == item) {
                View view = contentListView.getChildAt(i - firstPos);
                ListAdapter adapter = contentListView.getAdapter();
                adapter.getView(i, view, contentListView);
                break;
            }
        }
    }

    /**
     * Takes effect the next time onCreateOptionsMenu runs.
     */
    public void setIsShowToggle(boolean showToggle) {
        isShowToggle = showToggle;
    }

}
