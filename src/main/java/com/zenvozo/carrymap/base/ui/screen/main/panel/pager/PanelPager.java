/*
 * Shows the results of a map tap as a swipeable pager of InfoPanel pages inside the host
 * activity's sliding-up panel, and drives that panel through IPanelHelper. Input comes from
 * fragment arguments or saved state in readArguments. postFindViews then turns it into pages, or
 * later onIdentify, onShowObject and invalidatePanel do so, and the inner adapter builds one
 * InfoPanel per DetectRow. When there is nothing to show, it displays the tapped coordinates and a
 * menu whose actions go out as DENotification messages through the activity. onCreateView's fixed
 * order (read arguments, find views, post-setup, listeners) matters because each step relies on
 * fields set by the one before.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.pager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.pager.ViewPager;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.DefaultIcons;
import com.zenvozo.carrymap.base.core.MapIconName;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IPanelHelper;
import com.zenvozo.carrymap.base.ui.screen.main.panel.GeometryListener;
import com.zenvozo.carrymap.base.ui.screen.main.panel.IdentifyListener;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.MenuItem;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.interactor.FeatureInfoInteractor;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.data.SystemCoordinatesRepository;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.MapUtils;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.SystemCoordinateData;
import com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.ShareCoordinates;
import com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.presenter.IShareCoordinatesInput;
import com.zenvozo.carrymap.controls.core.action.model.AddTargetAction;
import com.zenvozo.carrymap.controls.ui.panel.PanelUtils;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geodatabase.Row;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment hosted by an activity that implements IPanelHelper; it keeps the shared fields
 * detectRows, geoPointClick, storeRow and adapter in step with the pager, the tabs and the panel
 * state.
 */
@Layout(layoutName = "frg_panel_pager")
public class PanelPager extends Fragment
        implements IdentifyListener, GeometryListener, PagerView, AddTargetAction.Handler<Void> {

    /**
     * Each key is prefixed with the class's simple name. KEY_BUNDLE_DETECT_ROWS is only ever read
     * back from saved state, never from arguments.
     */
    public static final String KEY_BUNDLE_GEO_POINT = PanelPager.class.getSimpleName() + "key_bundle_geo_point";
    public static final String KEY_BUNDLE_STORE_ROW = PanelPager.class.getSimpleName() + "key_bundle_store_row";
    public static final String KEY_BUNDLE_CREATION_UISTATE = PanelPager.class.getSimpleName() + "key_bundle_creation_uistate";
    public static final String KEY_BUNDLE_CREATION_DRAWING_TYPE = PanelPager.class.getSimpleName() + "key_bundle_creation_drawing_type";
    public static final String KEY_BUNDLE_DETECT_ROWS = PanelPager.class.getSimpleName() + "key_bundle_detect_rows";
    private static final String TAG = PanelPager.class.getSimpleName();
    private PanelFragmentPagerAdapter adapter;
    private View rootView;
    private ViewPager pager;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private ImageView tabLeft;
    private ImageView tabRight;
    private RelativeLayout panelView;
    private PanelPresenter presenter;
    /**
     * Starts as an empty list, so postFindViews can test it before anything is loaded. It is
     * replaced by a restored list or by the list handed to invalidatePanel.
     */
    private List<DetectRow> detectRows = new ArrayList<>();
    private TextView nothingFoundView;
    private View cordView;
    private TextView cordTextView;
    private ImageView shareCoords;
    private ConstraintLayout menuView;
    private View menuTopBorder;
    private View menuBottomBorder;
    private StoreRow storeRow;
    private GeoPoint geoPointClick;
    /**
     * Forwarded to every InfoPanel the adapter creates. It is set to true when the fragment opens
     * with only a geo point, or as passed to onShowObject.
     */
    private boolean isFromSearch = false;
    /**
     * These defaults stay in place unless arguments or saved state override them, and they are
     * handed to every InfoPanel page.
     */
    private FeatureCreation.UIState creationUIState = FeatureCreation.UIState.INFO;
    private FeatureCreation.DrawingType creationDrawingType = FeatureCreation.DrawingType.STRAIGHT_LINE;

    private DENotification.ISubscription notificationSubscription;
    private SystemCoordinatesRepository systemCoordinatesRepository;
    private CoordinateTypeManager coordinateTypeManager;
    private IPanelHelper panelHelper;
    private SlidingUpPanelLayout.PanelSlideListener slideListener;
    private IShareCoordinatesInput shareCoordinates;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement IPanelHelper. The
        // reference is cleared again in onDetach.
        panelHelper = (IPanelHelper) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readArguments must run first because postFindViews branches on the fields it fills.
        // findViews must come before setListeners because the listeners attach to the views it
        // looks up.
        readArguments(savedInstanceState);
        findViews(inflater, container);
        postFindViews();
        setListeners();
        return rootView;
    }

    protected void findViews(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated without attaching to the container; the fragment machinery adds the
        // returned rootView itself.
        this.rootView = inflater.inflate(R.layout.frg_panel_pager, container, false);
        this.pager = this.rootView.findViewById(R.id.frg_panel_pager_view);
        this.tabLayout = this.rootView.findViewById(R.id.frg_panel_pager_tab_layout);
        this.tabLeft = this.rootView.findViewById(R.id.frg_panel_pager_tab_left);
        ((LinearLayout) this.tabLeft.getParent()).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.tabLeft.setImageDrawable(DefaultIcons.marked_arrow(true));
        this.tabRight = this.rootView.findViewById(R.id.frg_panel_pager_tab_right);
        this.tabRight.setImageDrawable(DefaultIcons.marked_arrow(false));
        this.progressBar = this.rootView.findViewById(R.id.frg_panel_pager_progress);
        this.nothingFoundView = this.rootView.findViewById(R.id.frg_pager_nothing_found);
        this.panelView = this.rootView.findViewById(R.id.frg_panel_view);
        this.cordView = this.rootView.findViewById(R.id.frg_panel_pager_view_cord);
        ((ImageView) this.cordView.findViewById(R.id.frg_panel_pager_cord_icon)).setImageDrawable(MapIconName.img_search_location.coordinates_bar());
        ((ImageView) this.cordView.findViewById(R.id.frg_panel_pager_arrows)).setImageDrawable(DefaultIcons.switcher());
        this.cordTextView = this.rootView.findViewById(R.id.frg_panel_pager_txt_cord);
        this.menuView = this.rootView.findViewById(R.id.frg_panel_pager_menu);
        this.menuTopBorder = this.rootView.findViewById(R.id.frg_panel_pager_menu_top_border);
        this.menuBottomBorder = this.rootView.findViewById(R.id.frg_panel_pager_menu_bot_border);
        this.shareCoords = this.rootView.findViewById(R.id.frg_panel_pager_share);
        this.shareCoords.setImageDrawable(MapIconName.img_action_share.coordinates_bar());
    }

    protected void postFindViews() {
        // With no context the method returns before creating the presenter and the coordinate
        // helpers, so any later code that uses them depends on this step having completed.
        Context context = getContext();
        if (context == null) {
            return;
        }

        // cordView's click handler and setCoordinates read these two helpers. ShareCoordinates is
        // passed into each page and into the share button.
        systemCoordinatesRepository = new SystemCoordinatesRepository(context);
        coordinateTypeManager = CoordinateTypeManager.INSTANCE;
        shareCoordinates = new ShareCoordinates();

        presenter = new PanelPresenter(this);
        // The panel stays locked until there is content. It is unlocked once an adapter is
        // installed, either in the store-row branch below or in invalidatePanel.
        panelHelper.lockPanel();
        panelHelper.setHideWithFling(true);

        // Three cases are tried in priority order: restored detect rows, then a single store row
        // from the arguments, then a bare tapped point, which shows the nothing-found view. If
        // none applies, only the drag view is set.
        if ((detectRows != null) && (!detectRows.isEmpty())) {
            invalidatePanel(detectRows, true);
        } else if ((storeRow != null) && (detectRows != null)) {
            // The Row is fetched only to test whether it exists. A missing row turns off
            // fling-to-hide; an existing one is disposed immediately.
            Row row = storeRow.getRow();
            if (row == null) {
                panelHelper.setHideWithFling(false);
            } else {
                row.dispose();
            }
            // This branch runs only when detectRows is empty, so the store row becomes the pager's
            // single page.
            detectRows.add(storeRow);
            progressBar.setVisibility(View.GONE);
            if (storeRow.getShouldHintUser()) {
                Toast.makeText(getContext(), getString(R.string.create_geometry), Toast.LENGTH_SHORT).show();
                // The flag is cleared before onSaveInstanceState stores storeRow, so the hint
                // toast is not shown again after the fragment is recreated.
                storeRow.setShouldHintUser(false); // Reset the flag
            }
            adapter = new PanelFragmentPagerAdapter(getChildFragmentManager(), detectRows);
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);
            panelHelper.unlockPanel();
        } else if (geoPointClick != null) {
            isFromSearch = true;
            setCoordinates(geoPointClick);
            nothingFoundView.setVisibility(View.VISIBLE);

            // GeoNavigate is offered only in the full build, and only when the map's spatial
            // reference is known.
            boolean isGeoNavigate = !context.getResources().getBoolean(R.bool.is_lite_carrymap) && !isUnknownSR();

            menuTopBorder.setVisibility(View.VISIBLE);
            menuBottomBorder.setVisibility(View.VISIBLE);
            List<MenuItem> menuItems = new ArrayList<>();
            if (isGeoNavigate) {
                menuItems.add(MenuItem.GeoNavigate);
            }
            // ShowAll is added only in this bare-point branch; the empty-result path in
            // invalidatePanel builds the same menu without it.
            menuItems.add(MenuItem.CreateHere);
            menuItems.add(MenuItem.ShowAll);
            setMenuItems(menuItems);

            cordView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.INVISIBLE);
        }

        // In every branch the whole panel view starts out as the drag handle. The slide listener
        // later narrows it to the current page's short content.
        panelHelper.setDragView(panelView);
    }

    /**
     * A missing helper or map state counts as unknown, which hides GeoNavigate rather than
     * offering navigation with no reference frame.
     */
    private boolean isUnknownSR() {
        if (panelHelper == null) {
            return true;
        }
        MapState mapState = panelHelper.getMapState();
        if (mapState == null) {
            return true;
        }
        return mapState.getSpatialReference().isUnknown();
    }

    protected void setListeners() {
        // A long press on the panel copies the tapped point's coordinates, in the main WKID from
        // settings, as "first, second". This happens only when no store row is shown. The press is
        // reported as consumed even when nothing is copied.
        panelView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Context context = getContext();
                if (context == null) {
                    return false;
                }

                if (storeRow == null) {
                    SettingsManager settings = new SettingsManager(getContext());
                    String[] coords = presenter.setCoordinates(geoPointClick, settings.getMainWkid());
                    if (coords != null) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", coords[0] + ", " + coords[1]);

                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, R.string.value_copied, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Arrow visibility follows the page position. With 3 pages, position 0 hides the
                // left arrow, position 1 shows both, and position 2 hides the right arrow because
                // 2 == count - 1. With a single page the right arrow is always hidden.
                tabLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                boolean visibility = !(position == adapter.getCount() - 1 || adapter.getCount() < 2);
                tabRight.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);

                // The result is null when that page's fragment has not been created yet, so
                // didSelectInPager is skipped.
                InfoPanel fragment = adapter.getRegisteredFragment(position);
                if (fragment != null) {
                    fragment.didSelectInPager();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling settles, the panel's scrollable and drag views are rebound to the
                // current page and its row's geometry is flashed. Any exception is swallowed, for
                // example a missing registered fragment or an index beyond detectRows, so a swipe
                // never crashes the panel.
                if ((state == ViewPager.SCROLL_STATE_IDLE)) {
                    try {
                        panelHelper.setScrollableView(adapter.getRegisteredFragment().getIdentifyView());
                        panelHelper.setDragView(adapter.getRegisteredFragment().getShortContent());
                        Geometry geometry = detectRows.get(pager.getCurrentItem()).getGeometry();
                        if (geometry != null) {
                            panelHelper.flash(geometry);
                        }
                    } catch (Exception ignored) {
                    }

                }
            }
        });
        // Keeps the sliding panel's drag and scroll targets on the current page after each state
        // change. With no adapter or page yet, the whole root view serves as the drag handle.
        slideListener = new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelCollapsed(View panel) {
                try {
                    if ((adapter != null) && (adapter.getRegisteredFragment() != null)) {
                        panelHelper.setDragView(adapter.getRegisteredFragment().getShortContent());
                        panelHelper.setScrollableView(adapter.getRegisteredFragment().getIdentifyView());
                    } else {
                        panelHelper.setDragView(rootView);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                try {
                    // A locked panel is not allowed to stay expanded: if the helper reports it is
                    // locked, it is collapsed right away.
                    if (panelHelper.isLocked()) {
                        panelHelper.collapse();
                    }
                    if ((adapter != null) && (adapter.getRegisteredFragment() != null)) {
                        panelHelper.setScrollableView(adapter.getRegisteredFragment().getIdentifyView());
                        panelHelper.setDragView(adapter.getRegisteredFragment().getShortContent());
                    } else {
                        panelHelper.setDragView(rootView);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onPanelHidden(View panel) {
                // Once the panel is hidden, nothing should capture scroll gestures, so the
                // scrollable view is cleared.
                try {
                    panelHelper.setScrollableView(null);
                } catch (Exception ignored) {
                }
            }
        };
        // The same listener instance is removed in onDestroyView, so it does not outlive this
        // view.
        panelHelper.addSlideListener(slideListener);
        cordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) {
                    return;
                }
                // Tapping the bar cycles the coordinate format. The custom system format is
                // included in the cycle only when the repository's alias is non-empty. The type
                // lives in the CoordinateTypeManager singleton, so the choice is shared beyond
                // this fragment, and the text is re-rendered for the current tap.
                SystemCoordinateData systemCoordinateData = systemCoordinatesRepository.getSystemCoordinate();
                CoordinateTypeManager.CoordinateType currentType = coordinateTypeManager.getCoordinateType();
                boolean isCustomEnable = !systemCoordinateData.getSystemCoordinateAlias().isEmpty();
                coordinateTypeManager.setCoordinateType(currentType.next(isCustomEnable));
                setCoordinates(geoPointClick);
            }
        });
        cordView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The text currently displayed is passed to the interactor, and the string it
                // returns is echoed in the "copied" toast.
                Context context = getContext();
                if (context == null || cordTextView == null) {
                    return false;
                }
                FeatureInfoInteractor featureInfoInteractor = new FeatureInfoInteractor();
                String text = featureInfoInteractor.featureInfoInteractorCopyCoordinatesText(
                        cordTextView.getText().toString(), context);
                Toast.makeText(context, getString(R.string.value_copied) + ": " + text, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // The share dialog receives the legend fragment found by tag in the parent manager, the
        // displayed coordinate text and the tapped point.
        shareCoords.setOnClickListener(view -> shareCoordinates.shareCoordinatesOpenDialog(
                (com.zenvozo.carrymap.base.ui.Fragment) getParentFragmentManager().findFragmentByTag(LegendFragment.class.getName()),
                cordTextView.getText().toString(),
                geoPointClick)
        );
        tabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check position < 1 covers both the first tab and -1, which TabLayout returns
                // when no tab is selected.
                int position = tabLayout.getSelectedTabPosition();
                if (position < 1) {
                    return;
                }
                TabLayout.Tab left = tabLayout.getTabAt(position - 1);
                if (left != null) {
                    left.select();
                }
            }
        });
        tabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens with fewer than two pages or on the last one. For example, with
                // count 3 and position 2, the handler returns without selecting anything.
                int position = tabLayout.getSelectedTabPosition();
                int maxCount = adapter.getCount();
                if ((maxCount < 2) || (position == maxCount - 1)) {
                    return;
                }
                TabLayout.Tab right = tabLayout.getTabAt(position + 1);
                if (right != null) {
                    right.select();
                }
            }
        });

        // Subscribing last means the observer can never fire before the adapter-related views
        // exist. The null guard in subscribe prevents registering twice.
        subscribe();
    }

    private void readArguments(Bundle savedInstanceState) {
        // Arguments take priority, and saved state is consulted only when the fragment has no
        // arguments. Detect rows are restored only from saved state, because arguments never carry
        // them.
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey(KEY_BUNDLE_GEO_POINT)) {
                geoPointClick = (GeoPoint) args.getSerializable(KEY_BUNDLE_GEO_POINT);
            }

            if (args.containsKey(KEY_BUNDLE_STORE_ROW)) {
                storeRow = (StoreRow) (args.getSerializable(KEY_BUNDLE_STORE_ROW));
            }

            if (args.containsKey(KEY_BUNDLE_CREATION_UISTATE)) {
                creationUIState = (FeatureCreation.UIState) (args.getSerializable(KEY_BUNDLE_CREATION_UISTATE));
            }

            if (args.containsKey(KEY_BUNDLE_CREATION_DRAWING_TYPE)) {
                creationDrawingType = (FeatureCreation.DrawingType) (args.getSerializable(KEY_BUNDLE_CREATION_DRAWING_TYPE));
            }
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_BUNDLE_GEO_POINT)) {
                geoPointClick = (GeoPoint) savedInstanceState.getSerializable(KEY_BUNDLE_GEO_POINT);
            }

            if (savedInstanceState.containsKey(KEY_BUNDLE_STORE_ROW)) {
                storeRow = (StoreRow) (savedInstanceState.getSerializable(KEY_BUNDLE_STORE_ROW));
            }

            if (savedInstanceState.containsKey(KEY_BUNDLE_CREATION_UISTATE)) {
                creationUIState = (FeatureCreation.UIState) (savedInstanceState.getSerializable(KEY_BUNDLE_CREATION_UISTATE));
            }

            if (savedInstanceState.containsKey(KEY_BUNDLE_CREATION_DRAWING_TYPE)) {
                creationDrawingType = (FeatureCreation.DrawingType) (savedInstanceState.getSerializable(KEY_BUNDLE_CREATION_DRAWING_TYPE));
            }

            if (savedInstanceState.containsKey(KEY_BUNDLE_DETECT_ROWS)) {
                // This is an unchecked cast. onSaveInstanceState writes the same list under this
                // key as a Serializable.
                detectRows = (List<DetectRow>) savedInstanceState.getSerializable(KEY_BUNDLE_DETECT_ROWS);
            }
        }
    }

    /**
     * A null point leaves the previous text untouched. Otherwise the text is formatted by MapUtils
     * with the current coordinate type and the system coordinate data.
     */
    private void setCoordinates(GeoPoint point) {
        if (point == null) {
            return;
        }
        SystemCoordinateData systemCoordinateData = systemCoordinatesRepository.getSystemCoordinate();
        CoordinateTypeManager.CoordinateType type = coordinateTypeManager.getCoordinateType();
        cordTextView.setText(MapUtils.Companion.getCoordinates(point, type, systemCoordinateData));
    }

    /**
     * The marker request is sent through the activity; nothing is sent when the fragment is
     * detached or there is no point.
     */
    private void putMarker(GeoPoint geoPoint) {
        FragmentActivity activity = getActivity();
        if ((activity == null) || (geoPoint == null))
            return;
        new DENotification.ACTION_PUT_MARKER(geoPoint).send(activity);
    }

    private void subscribe() {
        if (notificationSubscription == null) {
            // The observer reacts only to ACTION_START_DRAW. A non-null store row narrows the
            // pager to that row for editing. The subscription is released in onDestroyView.
            notificationSubscription = DENotification.register(getActivity(), new DENotification.IObserver() {
                @Override
                public void onReceive(DENotification notification) {
                    if (notification instanceof DENotification.ACTION_START_DRAW) {
                        StoreRow row = ((DENotification.ACTION_START_DRAW) notification).getStoreRow();
                        if (row != null) {
                            adapter.startEditing(row);
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests that all objects be shown for the current tapped point, and does nothing when
     * detached.
     */
    private void showAllObjects() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        new DENotification.ACTION_SHOW_ALL_OBJECTS(geoPointClick).send(activity);
    }

    @Override
    public void onDestroyView() {
        if (notificationSubscription != null) {
            notificationSubscription.unsubscribe();
            notificationSubscription = null;
        }
        panelHelper.unlockPanel();
        panelHelper.removeSlideListener(slideListener);
        super.onDestroyView();
    }

    @Override // IdentifyListener
    public void onIdentify(final List<DetectResult> results, final GeoPoint point) {
        geoPointClick = point;
        if (presenter == null) {
            presenter = new PanelPresenter(this);
        }

        presenter.getDetectRows(results);
    }

    @Override // PagerView
    public void onShowObject(DetectRow detectRow, GeoPoint point, boolean isFromSearch, boolean move) {
        this.isFromSearch = isFromSearch;
        this.geoPointClick = point;
        putMarker(point);
        List<DetectRow> detectRows = new ArrayList<>();
        detectRows.add(detectRow);
        invalidatePanel(detectRows, move);
    }

    @Override // GeometryListener
    public void onGeometryChanged(Geometry geometry, GeoPoint lastAddedPoint) {
        if (adapter == null) {
            return;
        }
        InfoPanel fragment = adapter.getRegisteredFragment();
        if (fragment == null) {
            return;
        }
        fragment.onGeometryChanged(geometry, lastAddedPoint);
    }

    @Override // GeometryListener
    public void onNewPointAdded(GeoPoint geoPoint, Geometry geometry) {
        if (adapter == null) {
            return;
        }
        InfoPanel fragment = adapter.getRegisteredFragment();
        if (fragment == null) {
            return;
        }
        fragment.onNewPointAdded(geoPoint, geometry);
    }

    /**
     * Builds a horizontal constraint chain. Each view's id is its MenuItem's hashCode so
     * neighbours can reference it. For [CreateHere, ShowAll]: CreateHere is pinned left to the
     * menu, ShowAll's left goes to CreateHere's right, CreateHere's right goes back to ShowAll's
     * left, and ShowAll, being the last entry, is pinned right to the menu.
     */
    private void setMenuItems(List<MenuItem> menuItems) {
        menuView.removeAllViews();
        View prewMenuItem = null;

        for (MenuItem menuItem : menuItems) {
            View view = View.inflate(requireContext(), R.layout.menu_item, null);
            view.setId(menuItem.hashCode());
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (prewMenuItem == null) {
                layoutParams.leftToLeft = menuView.getId();
            } else {
                layoutParams.leftToRight = prewMenuItem.getId();
                ConstraintLayout.LayoutParams prewLayoutParams = (ConstraintLayout.LayoutParams) prewMenuItem.getLayoutParams();
                prewLayoutParams.rightToLeft = view.getId();
                prewMenuItem.setLayoutParams(prewLayoutParams);
            }
            if (menuItem.equals(menuItems.get(menuItems.size() - 1))) {
                layoutParams.rightToRight = menuView.getId();
            }
            view.setLayoutParams(layoutParams);
            ImageView imageView = view.findViewById(R.id.menu_item_image);
            TextView textView = view.findViewById(R.id.menu_item_text);
            imageView.setImageDrawable(menuItem.getImage());
            textView.setText(menuItem.getTextRID());
            view.setOnClickListener(v -> handleMenuItemClick(menuItem));
            menuView.addView(view);
            prewMenuItem = view;
        }
    }

    /**
     * Maps each menu entry to its action; any other value does nothing.
     */
    private void handleMenuItemClick(MenuItem menuItem) {
        switch (menuItem) {
            case GeoNavigate:
                useAsTarget();
                break;
            case CreateHere:
                createObjectHere();
                break;
            case ShowAll:
                showAll();
                break;
            default:
        }
    }

    @Override // PagerView
    public void invalidatePanel(List<DetectRow> detectRows, boolean move) {
        Context context = getContext();
        if ((context == null) || (pager == null)) {
            return;
        }
        if ((detectRows == null) || (detectRows.isEmpty())) {
            panelHelper.collapse();
            panelHelper.lockPanel();
            nothingFoundView.setVisibility(View.VISIBLE);
            menuTopBorder.setVisibility(View.VISIBLE);
            menuBottomBorder.setVisibility(View.VISIBLE);
            setCoordinates(geoPointClick);
            cordView.setVisibility(View.VISIBLE);
            putMarker(geoPointClick);

            boolean isGeoNavigate = !context.getResources().getBoolean(R.bool.is_lite_carrymap) && !isUnknownSR();
            List<MenuItem> menuItems = new ArrayList<>();
            if (isGeoNavigate) {
                menuItems.add(MenuItem.GeoNavigate);
            }
            menuItems.add(MenuItem.CreateHere);
            setMenuItems(menuItems);

            progressBar.setVisibility(View.GONE);

            return;
        } else {
            this.detectRows = detectRows;
        }

        adapter = new PanelFragmentPagerAdapter(getChildFragmentManager(), detectRows);
        pager.setAdapter(adapter);

        try {
            // The marker and geometry flash happen only when the first row has a geometry. Any
            // exception here is swallowed so that the tabs and panel setup below still run.
            Geometry geometry = detectRows.get(0).getGeometry();
            if (geometry != null) {
                putMarker(geoPointClick);
                if (panelHelper != null) {
                    panelHelper.flash(geometry);
                }
            }
        } catch (Exception ignored) {
        }

        {
            tabLayout.setupWithViewPager(pager);
            progressBar.setVisibility(View.GONE);
            panelHelper.unlockPanel();

            // From here on the host activity must be a MainActivity, because its map listener and
            // panel helper are used.
            MainActivity activity = (MainActivity) getCastActivity();

            try {
                MapView mapView = activity.getMapListener().getMapView();
                View mapContent = mapView.getChildAt(0);

                // The camera recenters on the tap, keeping the current planar scale, only when
                // move is true, a point exists, and the map content's first child sits at Y 0.
                if ((mapContent.getY() == 0) && (geoPointClick != null) && move) {
                    MapCamera mapCamera = new MapCamera(geoPointClick,
                            mapView.getMapState().getPlanarScale(), MapCamera.ScaleType.PLANAR);
                    mapView.setMapCamera(mapCamera, true);
                }

            } catch (Exception ignored) {
            }


            // Asks PanelUtils to move the panel to ANCHORED, passing a delay of 600 and a
            // condition that always returns true.
            PanelUtils.INSTANCE.delayState(activity.getPanelHelper(), SlidingUpPanelLayout.PanelState.ANCHORED,
                    this, 600, () -> true);
        }
    }

    /**
     * Without a compass sensor the user is warned, but the target request is still sent for the
     * tapped point.
     */
    public void useAsTarget() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PackageManager pm = ADE.getPackageManager();
        if (!(pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS))) {
            Toast.makeText(getContext(), R.string.msg_no_available_inner_compass_for_target, Toast.LENGTH_LONG).show();
        }
        new DENotification.ACTION_ADD_TARGET_FEATURE(geoPointClick).send(activity);
    }

    /**
     * When there is no tapped point, the store row's label point is used instead. That requires
     * storeRow to be set, as it is when the panel was opened for a stored row.
     */
    private void createObjectHere() {
        GeoPoint point = geoPointClick;
        if (geoPointClick == null) {
            point = storeRow.getLabelPoint();
        }
        new DENotification.ADD_OBJECT_HERE(point).send(getActivity());
    }

    /**
     * Logs the analytics event first, then requests an identify at the tapped point, which lists
     * all objects there.
     */
    private void showAll() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        ((com.zenvozo.carrymap.base.ui.Activity) requireActivity()).logEvent("gpkg_prprt_obj_list");
        new DENotification.ACTION_IDENTIFY(geoPointClick).send(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_BUNDLE_STORE_ROW, storeRow);
        outState.putSerializable(KEY_BUNDLE_CREATION_UISTATE, creationUIState);
        outState.putSerializable(KEY_BUNDLE_CREATION_DRAWING_TYPE, creationDrawingType);
        outState.putSerializable(KEY_BUNDLE_GEO_POINT, geoPointClick);
        outState.putSerializable(KEY_BUNDLE_DETECT_ROWS, (Serializable) detectRows);
    }

    @Override // AddTargetAction.Handler
    public void useAsTarget(Void object) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PackageManager pm = ADE.getPackageManager();
        if (!(pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS))) {
            Toast.makeText(getContext(), R.string.msg_no_available_inner_compass_for_target, Toast.LENGTH_LONG).show();
        }
        new DENotification.ACTION_ADD_TARGET_FEATURE(geoPointClick).send(activity);
    }

    @Override
    public void onDetach() {
        panelHelper = null;
        super.onDetach();
    }

    /**
     * Pager adapter that copies the rows into its own list, so startEditing can shrink it without
     * touching the caller's list. registeredFragments maps page position to the InfoPanel created
     * in getItem. Only the current page is resumed.
     */
    private class PanelFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<DetectRow> detectData = new ArrayList<>();
        private SparseArray<InfoPanel> registeredFragments = new SparseArray<>();

        /**
         * Both arrows start hidden. With more than one row, the tab strip and the right arrow are
         * shown. With a single row the tab layout's visibility is left as it was.
         */
        PanelFragmentPagerAdapter(FragmentManager fm, List<DetectRow> detectData) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.detectData.addAll(detectData);
            registeredFragments.clear();

            tabLeft.setVisibility(View.INVISIBLE);
            tabRight.setVisibility(View.INVISIBLE);

            if (getCount() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
                tabRight.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return detectData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            int position = detectData.indexOf(((InfoPanel) object).getDetectRow());
            return position < 0 ? POSITION_NONE : position;
        }

        /**
         * Keeps only rows with the same oid as the edited store row. For example, with oids [3, 7,
         * 9] and store oid 7, rows 3 and 9 are removed. The current page is re-registered at its
         * new index if it survives, then tabs and arrows are hidden, pages are refreshed and
         * swiping is disabled.
         */
        public void startEditing(StoreRow storeRow) {
            ArrayList<DetectRow> tmp = new ArrayList<>();

            for (DetectRow row : detectData) {
                if (row.getOid() != storeRow.getOid()) {
                    tmp.add(row);
                }
            }

            detectData.removeAll(tmp);
            InfoPanel current = getRegisteredFragment();
            registeredFragments.clear();
            if (current != null && detectData.contains(current.getDetectRow())) {
                registeredFragments.put(detectData.indexOf(current.getDetectRow()), current);
            }
            tabLayout.setVisibility(View.GONE);
            tabLeft.setVisibility(View.GONE);
            tabRight.setVisibility(View.GONE);
            notifyDataSetChanged();
            pager.setEnableSwipe(false);
        }

        @Override
        public Fragment getItem(int position) {
            if (detectData.size() <= position) {
                return null;
            }
            InfoPanel fragment = InfoPanel.newInstance(detectData.get(position), geoPointClick, isFromSearch, creationUIState, creationDrawingType, shareCoordinates);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * The size check compares the count of registered pages with the position. For example,
         * with pages 0 and 1 registered, position 2 returns null without a lookup, and an
         * unregistered key also yields null.
         */
        public InfoPanel getRegisteredFragment(int position) {
            InfoPanel fragment = null;
            if (registeredFragments.size() > position) {
                fragment = registeredFragments.get(position);
            }
            return fragment;
        }

        /**
         * Looks up the page at the pager's current item, or returns null while no page has been
         * registered.
         */
        public InfoPanel getRegisteredFragment() {
            InfoPanel fragment = null;
            if (registeredFragments.size() != 0) {
                fragment = registeredFragments.get(pager.getCurrentItem());
            }
            return fragment;
        }
    }
}
