/*
 * Runs the main map screen. On first load it puts the map fragment in the content frame and the
 * legend fragment in the drawer's first menu. On every create it finds or adds the search,
 * graphic-note and line-menu fragments in their frames. Project, legend and layer calls are
 * forwarded to a MapContentPresenter, and map calls go to the MapListener that the drawer content
 * provides. Saved state is stored wrapped: onSaveInstanceState moves the whole bundle into a
 * Keeper under one key, and getSavedInstanceState unwraps it before the base class sees it. Intent
 * or saved data reaches the presenter in onLoad, and the first onStart opens the layers; the
 * isCreateInstanceState flag keeps both steps to one run per instance.
 */
package com.zenvozo.carrymap.base.ui.screen.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.controll.drawer.DrawerSettings;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.DeeplinkData;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.legend.model.MapViewStorage;
import com.zenvozo.carrymap.base.core.manager.project.ProjectSource;
import com.zenvozo.carrymap.base.core.manager.project.model.Workspace;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.DrawerActivity;
import com.zenvozo.carrymap.base.ui.Fragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.AddActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.CurrentMapData;
import com.zenvozo.carrymap.base.ui.screen.explorer.GpkgActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.LayerPropertiesActivity;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteRow;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.view.GraphicNoteFragment;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.view.GraphicNoteTextParent;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.view.PannableViewGroup;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IProjectSaveListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.MapListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.MenuListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.ProjectListener;
import com.zenvozo.carrymap.base.ui.screen.main.map.ControlType;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.camera.domain.CameraEntity;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapPresenter;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.AddFeatureFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.GraphicNoteMenuFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.LineMenuFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.ShowActionsFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.TrackFragment;
import com.zenvozo.carrymap.base.ui.screen.main.model.IntentData;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.FeatureInfoUtils;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.QRResult;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.IShareSource;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.CameraInput;
import com.zenvozo.carrymap.base.ui.screen.search.Search;
import com.zenvozo.carrymap.base.ui.screen.search.SearchFragment;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.ui.panel.PanelHelper;
import com.zenvozo.carrymap.controls.ui.panel.StatePanelHelper;
import com.zenvozo.carrymap.debuglog.DebugLog;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleLayerListener;
import com.zenvozo.carrymap.track.TrackContract;
import com.zenvozo.carrymap.track.presenter.TrackPresenter;
import com.zenvozo.elitemapsdk.ConstrainedControl;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Layout(layoutName = "act_main", drawerLayoutName = "act_main_drawer_layout")
public class MainActivity
		extends DrawerActivity<LegendFragment, Fragment>
		implements MapContentView, ProjectListener, TrackContract.ITrackActivity, Search.IOutput {

	private static final String TAG = MainActivity.class.getName();
	/**
	 * Each key starts with the class name so it cannot clash with other extras; the two KEY_ACTION
	 * values are compared with the intent action in onNewIntent, not read as extras.
	 */
	public static final String KEY_ACTION_ADD_LAYERS = MainActivity.class.getName() + ".key_action_add_layers";
	public static final String KEY_INTENT_PROJECT_SOURCE = MainActivity.class.getName() + ".key_intent_project_source";
	public static final String KEY_INTENT_LAYERS_KEEPER = MainActivity.class.getName() + ".key_intent_layers_keeper";
	public static final String KEY_INTENT_IS_FROM_ADD_MODE = MainActivity.class.getName() + ".key_intent_is_from_add_mode";
	public static final String KEY_INTENT_DEEPLINK_DATA = MainActivity.class.getName() + ".key_intent_deeplink_data";
	public static final String KEY_INTENT_IS_FROM_IMPORTED_DATA = MainActivity.class.getName() + ".key_intent_is_from_imported_data";
	public static final String KEY_ACTION_SHOW_INFO = MainActivity.class.getName() + ".key_action_show_info";
	public static final String KEY_INTENT_DETECT_ROW_KEEPER = MainActivity.class.getName() + ".key_intent_detect_row_keeper";
	/**
	 * The only key left in the outgoing bundle; its Keeper holds a clone of everything else saved.
	 */
	private static final String KEY_BUNDLE_KEEPER_STATE = MainActivity.class.getName() + ".key_bundle_keeper_state";

	/**
	 * Looked up in onFindViews and handed to the search fragment in onCreate after super.onCreate
	 * returns.
	 */
	View searchFrameLayout;
	View graphicNoteFrameLayout;

	/**
	 * Created before super.onCreate so that hooks run during it can reach the presenter;
	 * onRestoreInstanceState creates one if it is still null.
	 */
	public MapContentPresenter presenter;
	/**
	 * Created before super.onCreate, like the presenter; onFindViews and onSetListeners call into
	 * it, and every panel method below forwards to it.
	 */
	private PanelHelper panelHelper;
	/**
	 * At most one message dialog is kept; showMessage dismisses the old one before building the
	 * next.
	 */
	private MaterialDialog materialDialog;
	private InfoDialog infoDialog;
	/**
	 * While non-null, onPostSetListeners shows it again; the info dialog's result listener sets it
	 * back to null.
	 */
	private Message infoMessage;
	/**
	 * The last message given to showMessage, kept until OK is pressed so onPostSetListeners can
	 * show it again.
	 */
	private Message message;
	/**
	 * True until the first onStart finishes; it keeps onLoad's intent parsing and onStart's layer
	 * opening to one run per instance.
	 */
	private boolean isCreateInstanceState = true;
	/**
	 * Read in onFirstLoad only, so a restored screen never shows the link's point again.
	 */
	private DeeplinkData deeplinkData;
	/**
	 * Cache of the unwrapped saved bundle, filled by getSavedInstanceState and cleared on each
	 * save.
	 */
	private Bundle savedBundle;
	private SearchFragment searchFragment;
	private GraphicNoteFragment graphicNoteFragment;
	private TrackFragment trackFragment;
	private AddFeatureFragment addFeatureFragment;
	private GraphicNoteMenuFragment graphicNoteMenuFragment;
	private ShowActionsFragment showActionsFragment;
	RelativeLayout graphicNoteArea;
	PannableViewGroup graphicNoteTextPanView;
	GraphicNoteTextParent graphicNoteTextParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The two ids name the sliding-up panel and the frame inside it that holds panel content.
		panelHelper = new StatePanelHelper(this, R.id.act_main_sliding_up_panel, R.id.act_main_frm_content_panel);
		// The collapsed panel is as tall as a callout header.
		panelHelper.customDefaultPanelSize = ADE.getDimensionPixelSize(R.dimen.callout_header_height);
		presenter = new MapContentPresenter(this);
		DebugLog.loginInFile("onCreate");
		// The base class gets the unwrapped bundle, so fragment and view state are restored from
		// the real saved state instead of from the one-key wrapper.
		super.onCreate(getSavedInstanceState(savedInstanceState));
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// After recreation the fragment manager has already restored the fragment under this tag,
		// so it is reused instead of being added a second time.
		searchFragment = (SearchFragment) fm.findFragmentByTag(SearchFragment.class.toString());
		if (searchFragment == null || !searchFragment.isAdded()) {
			searchFragment = new SearchFragment();
			ft.replace(R.id.act_main_search_frame, searchFragment, SearchFragment.class.toString());
		}
		// The frame is set on both a reused and a new fragment, because the frame view is new
		// after every create.
		searchFragment.setFrameLayout(searchFrameLayout);
		graphicNoteFragment = (GraphicNoteFragment) fm.findFragmentByTag(GraphicNoteFragment.class.toString());
		if (graphicNoteFragment == null || !graphicNoteFragment.isAdded()) {
			graphicNoteFragment = new GraphicNoteFragment();
			ft.replace(R.id.act_main_graphic_note_frame, graphicNoteFragment, GraphicNoteFragment.class.toString());
		}
		graphicNoteFragment.setFrameLayout(graphicNoteFrameLayout);
		// The four line menus use the same find-or-add step as the search fragment, each in its
		// own frame.
		trackFragment = hostLineMenu(fm, ft, new TrackFragment(), R.id.act_main_track_frame);
		addFeatureFragment = hostLineMenu(fm, ft, new AddFeatureFragment(), R.id.act_main_add_feature_frame);
		graphicNoteMenuFragment = hostLineMenu(fm, ft, new GraphicNoteMenuFragment(), R.id.act_main_add_graphic_note_frame);
		showActionsFragment = hostLineMenu(fm, ft, new ShowActionsFragment(), R.id.act_main_show_actions_frame);
		// One commit covers all fragments, whether or not any was replaced.
		ft.commit();
	}

	/**
	 * 获取保存的instance state
	 */
	private Bundle getSavedInstanceState(final Bundle bundle) {
		// onCreate and onRestoreInstanceState both call this; the cached bundle lets the second
		// call skip polling the Keeper again.
		if (savedBundle != null) {
			return savedBundle;
		}
		if (bundle != null) {
			// Unchecked cast: the wrapper key is expected to hold a Keeper of a Bundle, as
			// onSaveInstanceState stores it.
			final Keeper<Bundle> stored = (Keeper<Bundle>) bundle.getSerializable(KEY_BUNDLE_KEEPER_STATE);
			if (stored != null) {
				savedBundle = stored.poll(true);
			}
			// With no wrapper, or a Keeper that yields null, the bundle is used as it came in.
			if (savedBundle == null) {
				return bundle;
			}
		}
		// Null here means a fresh start: no cache and no incoming bundle.
		return savedBundle;
	}

	@Override
	public Intent getActivityIntent() {
		return getIntent();
	}

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// onSetListeners attaches this dialog's result listener, and onPostSetListeners shows
		// pending info through it.
		this.infoDialog = new InfoDialog(this);
	}

	@Override
	public void onFindViews() {
		super.onFindViews();
		// The panel helper finds its views at the same moment as the activity.
		panelHelper.onFindViews();
		graphicNoteTextParent = findViewById(R.id.graphic_note_text_parent);
		graphicNoteTextPanView = findViewById(R.id.act_main_graphic_note_text_pan_view);
		graphicNoteArea = findViewById(R.id.act_main_graphic_note_area);
		searchFrameLayout = findViewById(R.id.act_main_search_frame);
		graphicNoteFrameLayout = findViewById(R.id.act_main_graphic_note_frame);

		// Alpha 51 out of 255 gives the drawer scrim about 20% black.
		getDrawerLayout().setScrimColor(Color.argb(51, 0, 0, 0));
	}

	@Override
	protected void onSetListeners() {
		super.onSetListeners();
		panelHelper.onSetListeners();
		infoDialog.setResultListener(new ResultListener() {
			@Override
			public boolean onResult(final Dialog dialog) {
				// Clearing the pending info stops onPostSetListeners from showing it again after
				// recreation.
				infoMessage = null;
				return true;
			}
		});
	}

	@Override
	protected void onPostSetListeners(final Bundle savedInstanceState) {
		super.onPostSetListeners(savedInstanceState);
		// Messages still pending when the screen was rebuilt are shown again once listeners are
		// set.
		if (infoMessage != null) {
			infoDialog.show(infoMessage);
		}
		if (message != null) {
			// showMessage stores the same message again, so it stays pending until OK is pressed.
			showMessage(message);
		}
	}

	@Override
	protected void onFirstLoad() {
		super.onFirstLoad();
		// The map fragment fills the content frame and the legend fragment fills the first drawer
		// menu, in one commit.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		MapFragment mapFragment = new MapFragment();
		// replace content
		transaction.replace(R.id.act_main_frm_content, mapFragment, MapFragment.class.getName());
		// replace first menu
		LegendFragment legendFragment = new LegendFragment();
		// Makes the map fragment the legend's target fragment, so the legend can reach it.
		legendFragment.setTargetFragment(mapFragment, 0);
		transaction.replace(R.id.act_main_frm_first_menu, legendFragment, LegendFragment.class.getName());
		transaction.commit();
		// A link's point is shown on a fresh start only; a restored screen keeps its own view.
		deeplinkData = (DeeplinkData) getIntent().getSerializableExtra(KEY_INTENT_DEEPLINK_DATA);
	}

	@Override
	protected void onLoad(Bundle savedInstanceState) {
		super.onLoad(savedInstanceState);
		// Later onLoad calls on the same instance keep the presenter's data instead of parsing the
		// intent again.
		if (isCreateInstanceState) {
			// When savedInstanceState is non-null, its project source and layers are used instead
			// of the intent's.
			IntentData intentData = getIntentData(getIntent(), savedInstanceState);
			presenter.setIntentData(intentData);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called on every start, so the presenter always holds a MapViewStorage for the current
		// map view.
		bindView();
		if (isCreateInstanceState) {
			// Opens the layers from the intent data set in onLoad, once per instance.
			presenter.openLayers();
			showDeeplinkPoint();
			isCreateInstanceState = false;
		}
	}

	/**
	 * A geo link's point is shown as a found point is, once the map first draws: only then has
	 * the map a state to place it in.
	 */
	private void showDeeplinkPoint() {
		// Null or any other kind of link fails the instanceof test and shows nothing.
		if (!(deeplinkData instanceof DeeplinkData.GEO)) {
			return;
		}
		final DeeplinkData.GEO geo = (DeeplinkData.GEO) deeplinkData;
		addLayerListener(new SimpleLayerListener() {
			@Override
			public void onLoaded(MapView mapView, MapLayer mapLayer, boolean isSuccessful) {
				// The listener removes itself first, so only the first layer load shows the point,
				// whatever isSuccessful says.
				mapView.removeLayerListener(this);
				showGeoPointInfo(geo.getPoint(), geo.getScale());
			}
		});
	}

	@Override
	public void bindView() {
		this.presenter.bindView(this);
		// getMapViewStorage yields null while the drawer content is not a MapListener.
		this.presenter.setMapViewRepository(getMapViewStorage());
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.presenter.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// save project
		this.saveProject(new IProjectSaveListener.ProjectSavingState.BEFORE_SLEEP_SCREEN());
		this.presenter.pause();
	}

	@Override
	public void onBackPressed() {
		final MapListener listenerMap = this.getMapListener();
		// The map gets the back press only when the drawer menu is closed and the panel is neither
		// expanded nor anchored; the presenter and the base class always get it.
		if (!getDrawerHelper().isShowMenu() && getPanelHelper().getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED && getPanelHelper().getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED) {
			listenerMap.onBackPressed();
		}
		this.presenter.onBackPressed();
		super.onBackPressed();
	}

	public MapListener getMapListener() {
		try {
			// A content fragment that is not a MapListener makes the cast throw, and that is
			// turned into null.
			return (MapListener) getDrawerHelper().getContent();
		} catch (Exception e) {
			return null;
		}
	}

	public MenuListener getMenuListener() {
		// Unlike getMapListener there is no catch, so a first menu that is not a MenuListener
		// throws ClassCastException; a null menu gives null, which callers check.
		return (MenuListener) getDrawerHelper().getFirstMenu();
	}

	public View getSearchFrameLayout() {
		return searchFrameLayout;
	}

	public SearchFragment getSearchFragment() {
		return searchFragment;
	}

	public RelativeLayout getGraphicNoteArea() {
		return graphicNoteArea;
	}

	public PannableViewGroup getGraphicNoteTextPanView() {
		return graphicNoteTextPanView;
	}

	public GraphicNoteTextParent getGraphicNoteTextParent() {
		return graphicNoteTextParent;
	}

	public GraphicNoteFragment getGraphicNoteFragment() {
		return graphicNoteFragment;
	}

	/**
	 * Reuses the line menu restored in its frame, like the search fragment, or adds the given one
	 * there; the frame is the menu's parent layout.
	 */
	private <T extends LineMenuFragment> T hostLineMenu(FragmentManager fm, FragmentTransaction ft, T fragment, int frameId) {
		// The tag comes from the fragment's class, so the same menu type is found again after
		// recreation.
		T found = (T) fm.findFragmentByTag(fragment.getClass().toString());
		if (found == null || !found.isAdded()) {
			found = fragment;
			ft.replace(frameId, found, fragment.getClass().toString());
		}
		// Every menu, found or new, gets its frame view as parent layout, because the views are
		// new after each create.
		found.setParentLayout(findViewById(frameId));
		return found;
	}

	public TrackFragment getTrackFragment() {
		// MapFragment asks for it while restored fragments attach, before onCreate has found it.
		if (trackFragment == null) {
			// Falls back to a lookup by the same tag hostLineMenu uses.
			trackFragment = (TrackFragment) getSupportFragmentManager().findFragmentByTag(TrackFragment.class.toString());
		}
		return trackFragment;
	}

	public AddFeatureFragment getAddFeatureFragment() {
		return addFeatureFragment;
	}

	public GraphicNoteMenuFragment getGraphicNoteMenuFragment() {
		return graphicNoteMenuFragment;
	}

	public ShowActionsFragment getShowActionsFragment() {
		return showActionsFragment;
	}

	/**
	 * Frame views are looked up on each call rather than cached.
	 */
	public View getTrackLayout() {
		return findViewById(R.id.act_main_track_frame);
	}

	public View getAddFeatureLayout() {
		return findViewById(R.id.act_main_add_feature_frame);
	}

	public View getAddGraphicNoteLayout() {
		return findViewById(R.id.act_main_add_graphic_note_frame);
	}

	public View getShowActionsLayout() {
		return findViewById(R.id.act_main_show_actions_frame);
	}

	public MapViewStorage getMapViewStorage() {
		MapListener mapListener = getMapListener();
		// A new MapViewStorage wraps the map view on each call.
		return mapListener == null ? null : new MapViewStorage(mapListener.getMapView());
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Legend layers are saved through a Keeper rather than as a plain list.
		outState.putSerializable(KEY_INTENT_LAYERS_KEEPER, new Keeper<>(this.presenter.getLegendLayers()));
		// The project source is saved only when the project file exists, so getIntentData
		// otherwise finds none on restore.
		if (this.presenter.isProjectFileExists()) {
			outState.putSerializable(KEY_INTENT_PROJECT_SOURCE, this.presenter.getProjectSource());
		}
		// The clone carries everything, including the base class's state, into the Keeper; after
		// clear, the outgoing bundle holds only the wrapper key.
		final Keeper<Bundle> keeperState = new Keeper<>((Bundle) outState.clone());
		outState.clear();
		outState.putSerializable(KEY_BUNDLE_KEEPER_STATE, keeperState);
		// Dropping the cache makes the next getSavedInstanceState unwrap this new state instead of
		// returning the old bundle.
		savedBundle = null;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Unwrapped here as in onCreate; the cache gives the same bundle both times.
		savedInstanceState = this.getSavedInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
		try {
			if (presenter == null) {
				presenter = new MapContentPresenter(this);
			}
			if (savedInstanceState == null) {
				return;
			}
			// A Keeper that yields null gives the presenter an empty list; any exception in this
			// block is swallowed.
			final Keeper<List<LegendLayerImpl>> keeper = (Keeper<List<LegendLayerImpl>>) savedInstanceState.getSerializable(KEY_INTENT_LAYERS_KEEPER);
			if (keeper != null) {
				final List<LegendLayerImpl> keeperLayers = keeper.poll(true);
				this.presenter.setLegendLayers(keeperLayers == null ? Collections.emptyList() : keeperLayers);
			}
		} catch (Exception e) {
		}
	}


	@Override
	public void showMessage(final Message message) {
		// Stored before the dialog opens, so the message survives recreation until OK is pressed.
		this.message = message;
		// An open dialog is closed first, so only the newest message shows.
		if (materialDialog != null) {
			materialDialog.dismiss();
		}
		materialDialog = new MaterialDialog.Builder(this).title(message.getTitle()).content(message.getDescription()).positiveText(R.string.dlg_btn_ok).onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				// Pressing OK clears the pending message; dismissing the dialog any other way
				// leaves it set.
				MainActivity.this.message = null;
			}
		}).show();

	}

	@Override
	public void saveProject(final IProjectSaveListener.ProjectSavingState savingState) {
		// The project name is recorded as most recent only when the project file exists, and
		// always before the presenter saves.
		if (this.presenter.isProjectFileExists()) {
			getSharedPreferences(RecentManager.OPEN_RECENT, Context.MODE_PRIVATE).edit().putString(OpenActivity.RECENT_PROJECT_NAME, this.getProjectName()).apply();
		}
		this.presenter.saveProject(savingState);
	}

	@Override
	public void onSaveProject(final String name, final MapViewStorage mapViewStorage) {
		this.presenter.onSaveProject(name);
		// Only the lite build, flagged by a boolean resource, records the recent project again
		// after a save.
		if (ADE.getBool(R.bool.is_lite_carrymap) && this.isProjectFileExists()) {
			getSharedPreferences(RecentManager.OPEN_RECENT, Context.MODE_PRIVATE)
					.edit()
					.putString(OpenActivity.RECENT_PROJECT_NAME, this.getProjectName())
					.apply();
		}
	}

	@Override
	public boolean isProjectFileExists() {
		return this.presenter.isProjectFileExists();
	}

	@Override
	public IShareSource getProjectShareSource() {
		return this.presenter.getProjectShareSource();
	}

	@Override
	public Workspace getProjectWorkspace() {
		return this.presenter.getProjectWorkspace();
	}

	@Override
	public void stopAutoSaving() {
		// Auto-saving is stopped through the presenter's onAddLayer step; addNewLayer calls this
		// before leaving for the add screen.
		this.presenter.onAddLayer();
	}

	@Override
	public void onAddLegendLayer(final LegendLayerImpl legendLayer) {
		this.presenter.onAddLegendLayer(legendLayer);
	}

	@Override
	public void onRemoveLayer(final LegendLayerImpl legendLayer) {
		this.presenter.onRemoveLayer(legendLayer);
	}

	@Override
	public void invalidatePriority(final List<? extends LegendLayerImpl> legendLayers) {
		// The raw List cast lets the wildcard list through to the presenter; the map then reorders
		// its layers to match.
		this.presenter.invalidatePriority((List) legendLayers);
		this.getMapListener().mapListenerOnExchangeLayers();
	}

	@Override
	public String getProjectName() {
		return this.presenter.getProjectName();
	}

	@Override
	public String getProjectPointer() {
		return this.presenter.getProjectPointer();
	}

	@Override
	public void updateLayers(final List<LegendLayerImpl> legendLayers) {
		// The menu listener may be null, so each legend update is skipped until the first menu
		// exists.
		final MenuListener menuListener = this.getMenuListener();
		if (menuListener != null) {
			menuListener.updateLayers(legendLayers);
		}
	}

	@Override
	public void setProjectName(final String name) {
		final MenuListener menuListener = this.getMenuListener();
		if (menuListener != null) {
			menuListener.setProjectName(name);
		}
	}

	@Override
	public void addLegendLayer(final LegendLayerImpl legendLayer) {
		final MenuListener menuListener = this.getMenuListener();
		if (menuListener != null) {
			menuListener.addLegendLayer(legendLayer);
		}
	}

	@Override
	public void removeLegendLayer(final LegendLayerImpl legendLayer) {
		final MenuListener menuListener = this.getMenuListener();
		if (menuListener != null) {
			menuListener.removeLegendLayer(legendLayer);
		}
	}

	@Override
	public void renameProject(final String tempProjectName) {
		this.presenter.renameProject(tempProjectName);
	}

	@Override
	public boolean addLegendLayerInProject(final LegendLayerImpl legendLayer) {
		return this.presenter.addLegendLayer(legendLayer);
	}

	@Override
	public List<LegendLayerImpl> getLegendLayers() {
		return this.presenter.getLegendLayers();
	}

	public PanelHelper getPanelHelper() {
		return panelHelper;
	}

	@Override
	public void onOpenLegend() {
		// Opens the drawer on the first menu container named in onCreateDrawerSettings.
		getDrawerHelper().getDrawerLayout().openDrawer(findViewById(onCreateDrawerSettings().getFirstMenuContainerId()));
	}

	@Override
	public Location getLocation() {
		try {
			// A break anywhere in this chain of calls returns null instead of a location.
			return getMapListener().getMapView().getLocationManager().getLocationProvider().getLocation();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取IntentData数据
	 *
	 * @param intent
	 * @param savedInstanceState
	 * @return IntentData
	 */
	private IntentData getIntentData(final Intent intent, final Bundle savedInstanceState) {
		// Any exception below returns the IntentData filled so far, possibly empty.
		IntentData intentData = new IntentData();
		try {
			Serializable projectSource;
			Keeper<List<LegendLayerImpl>> keeper;
			// Saved state, when present, supplies both the project source and the layers;
			// otherwise the intent supplies them.
			if (savedInstanceState != null) {
				projectSource = savedInstanceState.getSerializable(KEY_INTENT_PROJECT_SOURCE);
				keeper = (Keeper<List<LegendLayerImpl>>) savedInstanceState.getSerializable(KEY_INTENT_LAYERS_KEEPER);
			} else {
				projectSource = intent.getSerializableExtra(KEY_INTENT_PROJECT_SOURCE);
				keeper = (Keeper<List<LegendLayerImpl>>) intent.getSerializableExtra(KEY_INTENT_LAYERS_KEEPER);
			}
			// The instanceof test drops a null or a value of any other type.
			if (projectSource instanceof ProjectSource) {
				intentData.setProjectSource((ProjectSource) projectSource);
			}
			// Feature creation data comes from FeatureCreation's extract call, not from the intent
			// or the bundle.
			intentData.setFeatureCreationData(FeatureCreation.InitData.Companion.extract());
			// These three flags always come from the intent, even when restoring, and default to
			// false.
			intentData.setNeedDrawFeature(intent.getBooleanExtra(GpkgActivity.KEY_INTENT_IS_NEED_DRAW_FEATURE, false));
			intentData.setTrackRestoreActivity(intent.getBooleanExtra(TrackPresenter.Companion.getKEY_INTENT_IS_TRACK_RESTORE(), false));
			intentData.setIsFromAddMode(intent.getBooleanExtra(KEY_INTENT_IS_FROM_ADD_MODE, false));
			if (keeper != null) {
				// Here poll is called with no argument, unlike the poll(true) calls elsewhere in
				// this class.
				final List<LegendLayerImpl> layers = keeper.poll();
				if (layers != null) {
					intentData.setLegendLayers(layers);
				}
			}
		} catch (Exception e) {
			;
		}
		return intentData;
	}

	@Override
	public DrawerSettings onCreateDrawerSettings() {
		// The first menu frame and the content frame match the frames onFirstLoad fills.
		return new DrawerSettings(R.id.act_main_frm_first_menu, R.id.act_main_frm_content, 0, R.string.act_main_drawer_open, R.string.act_main_drawer_close);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebinding first gives the presenter the current map view storage before any result is
		// handled.
		bindView();
		// getQR returns null unless this is a QR result; a QR result is checked before the request
		// codes.
		final QRResult qrResult = FeatureInfoUtils.Companion.getQR(requestCode, resultCode, data);
		if (qrResult != null) {
			logEvent("identify_feature_qr_code");
			new DENotification.QR_DID_RECEIVE(qrResult).send(this);
		} else if (requestCode == LegendFragment.REQUEST_CODE_GPKG_LAYER_PROPERTY && resultCode == RESULT_OK) {
			// With RESULT_OK the layer properties screen returns the changed layer, which the map
			// view redraws.
			GPKGMapLayer newLayerProperties = (GPKGMapLayer) data.getSerializableExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER);
			getMapListener().getMapView().invalidate(newLayerProperties);
			// Pending feature creation data, if it holds a legend layer, restarts drawing on that
			// layer.
			final FeatureCreation.InitData initData = FeatureCreation.InitData.Companion.extract();
			if (initData != null) {
				final LegendLayerImpl legendLayer = initData.getLegendLayerImpl();
				if (legendLayer != null) {
					startDraw(legendLayer, initData);
				}
			}
		} else if (requestCode == MapFragment.REQUEST_CODE_CAMERA_FEATURE_CREATION && resultCode == RESULT_OK
				&& getMapListener() instanceof MapFragment) {
			final MapFragment mapFragment = (MapFragment) getMapListener();
			CameraEntity.Result result = CameraEntity.Result.Companion.fromIntent(data);
			// A null camera result with a content URI means a gallery pick; otherwise the result
			// goes on as it is, even if null.
			if (result == null && data != null && data.getData() != null) {
				// An image picked in the gallery (before Android 6) is copied into the app first.
				new CameraEntity.GetGalleryFileTask().execute(data.getData(), new CameraEntity.GetGalleryFileTask.Callback() {
					@Override
					public void onLoaded(File file) {
						mapFragment.mapListenerPresentCameraFeatureCreation(new CameraEntity.Result(file, null));
					}

					@Override
					public void onFailed() {
					}
				});
			} else {
				mapFragment.mapListenerPresentCameraFeatureCreation(result);
			}
		} else if (requestCode == 1) {
			// Request code 1 goes to the map listener; any failure there is ignored.
			try {
				getMapListener().handleOnActivityResult(requestCode, resultCode);
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The map listener gets every permission result after the base class.
		getMapListener().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
		DebugLog.loginInFile("onNewIntent");
		bindView();
		try {
			// Parsed with no saved state, so the new intent's extras are used.
			final IntentData intentData = getIntentData(intent, null);

			// Intents with no action, or with any other action, do nothing past the rebinding.
			if (intent.getAction() != null) {
				if (KEY_ACTION_ADD_LAYERS.equals(intent.getAction())) {
					// 从新增图层进入
					presenter.openLayers(intentData);
				} else if (KEY_ACTION_SHOW_INFO.equals(intent.getAction())) {
					showInfo(intent);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	private void showInfo(Intent intent) {
		// Open search results drop back to the presented view and the keyboard closes before the
		// info shows.
		if (searchFragment.getSearchViewHasResults()) {
			searchFragment.searchViewApplyViewType(Search.UIData.ViewType.presented, false, null);
			searchFragment.searchViewSetKeyboardHidden(true);
		}
		// Closes the drawer menu so the map is visible.
		getDrawerHelper().showContent();
		final Keeper<DetectRow> detectRowKeeper = (Keeper<DetectRow>) intent.getSerializableExtra(KEY_INTENT_DETECT_ROW_KEEPER);
		if (detectRowKeeper == null) {
			return;
		}
		// poll(true) takes the row from the Keeper, and presentDetectRow ignores a null row.
		final DetectRow detectRow = detectRowKeeper.poll(true);
		presentDetectRow(detectRow, false);
	}

	private void presentDetectRow(final DetectRow detectRow, final boolean isFromSearchResult) {
		if (detectRow == null) {
			return;
		}
		try {
			MapState state = getMapListener().getMapView().getMapState();
			final CameraInput input = CameraInput.Companion.create(detectRow);
			// The camera moves only when the map has a state, the row yields camera input and
			// target mode is off.
			if (state != null && input != null && !isTargetStarted()) {
				final MapCamera mapCamera = MapPresenter.createMapCamera(input, state);
				getMapListener().setMapCamera(mapCamera);
				getMapListener().resetPanMode();
			}
			// A graphic note row only moves the camera; no panel, marker or flash follows.
			if (detectRow instanceof GraphicNoteRow) {
				return;
			}
			getMapListener().showPanel();
			// When the map state is known, the label point is taken in its spatial reference.
			GeoPoint point = state != null ? detectRow.getLabelPoint(state.getSpatialReference()) : detectRow.getLabelPoint();
			MapListener listener = getMapListener();
			// The marker id MapPresenter.MARKER_ID is shared with showInfo, so each new point
			// replaces the previous marker.
			listener.putMarker(MapPresenter.MARKER_ID, point);
			if (input != null) {
				listener.flash(input.getGeometry());
			}
			// isFromSearchResult tells the panel whether the row came from search or from a
			// show-info intent.
			listener.fillPanelWithShowObjectResult(detectRow, point, isFromSearchResult, false);
		} catch (Exception e) {
		}
	}

	@Override
	public void searchOutputHandleButtonMode(final boolean isVisible, final boolean animated) {
		// Assumes the drawer content is a MapFragment; anything else makes the cast throw.
		MapFragment mapFragment = (MapFragment) getDrawerHelper().getContent();
		// The menu control is looked up by the MENU control type's name; a missing control or view
		// leaves things unchanged.
		final ConstrainedControl control = (ConstrainedControl) mapFragment.getControls().getConstrainedControls().get(ControlType.MENU.name());
		if (control == null) {
			return;
		}
		final View item = control.getView();
		if (item == null) {
			return;
		}
		// Only two of the four cases change visibility: visible and not animated sets VISIBLE,
		// hidden and animated sets GONE; the other two leave the view as it is.
		if (isVisible) {
			if (!animated) {
				item.setVisibility(View.VISIBLE);
			}
		} else {
			if (animated) {
				item.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void searchOutputPresentFeature(final DetectRow detectRow) {
		this.presentDetectRow(detectRow, true);
	}

	@Override
	public void searchOutputPresentGeoPoint(final GeoPoint geoPoint) {
		// With no scale given, the camera keeps the map's current planar scale.
		this.showInfo(geoPoint, null);
	}

	/**
	 * Used for geo deep links, which may carry a scale.
	 */
	public void showGeoPointInfo(final GeoPoint point, final Double etalonPlanarScale) {
		this.showInfo(point, etalonPlanarScale);
	}

	private void showInfo(final GeoPoint geoPoint, final Double etalonPlanarScale) {
		try {
			getDrawerHelper().showContent();
			getMapListener().putMarker(MapPresenter.MARKER_ID, geoPoint);
			final MapState mapState = getMapListener().getMapView().getMapState();
			if (mapState != null) {
				// Example: a scale of 5000 centres the camera on the point at planar scale 5000;
				// null keeps mapState's current planar scale.
				final MapCamera mapCamera = new MapCamera(geoPoint, etalonPlanarScale != null ? etalonPlanarScale : mapState.getPlanarScale(), MapCamera.ScaleType.PLANAR);
				getMapListener().setMapCamera(mapCamera);
			}
			// The marker and the coordinates are shown even when there is no map state to move the
			// camera.
			getMapListener().showCoordinates(geoPoint);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean isTargetStarted() {
		// False while there is no map listener.
		return getMapListener() != null && getMapListener().isTargetStarted();
	}

	@Override
	public void openLibrary() {
		// Clears the clipboard, asks OpenActivity to ignore the recent project, then finishes this
		// screen.
		getCastApplication().setClipboard(null);
		Intent intent = new Intent(this, OpenActivity.class);
		intent.putExtra(OpenActivity.RECENT_PROJECT_NEEDS_IGNORE, true);
		startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
		finish();
	}

	private void setupCurrentMapData(final Intent intent) {
		// The layers are copied into a new list, so the serialized data does not hold the
		// presenter's own list.
		final List<LegendLayerImpl> legendLayers = new ArrayList<>(this.getLegendLayers());
		final CurrentMapData currentMapData = new CurrentMapData();
		currentMapData.setLegendLayers(legendLayers);
		currentMapData.setProjectPointer(presenter.getProjectPointer());
		CurrentMapData.Companion.getSerializer().serialize(currentMapData, intent);
	}

	@Override
	public void addNewLayer() {
		// Auto-saving stops before the add screen opens with the current layers and project
		// pointer.
		stopAutoSaving();
		getCastApplication().setClipboard(null);
		Intent intent = new Intent(this, AddActivity.class);
		setupCurrentMapData(intent);
		startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
	}

	@Override
	public void startDraw(LegendLayerImpl newLayer, FeatureCreation.InitData initData) {
		// Each map call below is skipped while there is no map listener.
		MapListener listener = getMapListener();
		if (listener != null) {
			listener.startDraw(newLayer, initData);
		}
	}

	@Override
	public void addLayer(MapLayer newLayer) {
		MapListener listener = getMapListener();
		if (listener != null) {
			listener.addLayer(newLayer);
		}
	}

	@Override
	public void addLayerListener(LayerListener layerListener) {
		MapListener listener = getMapListener();
		if (listener != null) {
			listener.addLayerListener(layerListener);
		}
	}

	@Override
	public void removeLayer(MapLayer layer, final boolean isSendNotification) {
		MapListener listener = getMapListener();
		if (listener != null) {
			listener.removeLayer(layer, isSendNotification);
		}
	}

	@Override
	public void setAutoSaveMapState() {
		MapListener listener = getMapListener();
		if (listener != null) {
			listener.setAutoSaveMapState();
		}
	}

	@Override
	public void showProjectRenameSnackBar(String name) {
		MapListener listener = getMapListener();
		if (listener != null) {
			listener.showProjectRenameSnackBar(name);
		}
	}

	@Override
	public void lockPanel() {
		panelHelper.lockPanel();
	}

	@Override
	public void setHideWithFling(boolean b) {
		panelHelper.setHideWithFling(b);
	}

	@Override
	public void setPanelHeight(int customDefaultPanelSize) {
		// Height changes are dropped while the panel layout is missing.
		if (panelHelper.getPanelLayout() != null)
			panelHelper.getPanelLayout().setPanelHeight(customDefaultPanelSize);
	}

	@Override
	public void unlockPanel() {
		panelHelper.unlockPanel();
	}

	@Override
	public void expand() {
		panelHelper.expand();
	}

	@Override
	public void collapse() {
		panelHelper.collapse();
	}

	@Override
	public void hide() {
		panelHelper.hide();
	}

	@Override
	public void addSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
		panelHelper.addSlideListener(listener);
	}

	@Override
	public void removeSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
		panelHelper.removeSlideListener(listener);
	}

	@Override
	public void flash(Geometry geometry) {
		getMapListener().flash(geometry);
	}

	@Override
	public MapState getMapState() {
		// Null at either step gives null instead of throwing.
		MapListener listener = getMapListener();
		if (listener == null) {
			return null;
		}
		MapView mapView = listener.getMapView();
		if (mapView == null) {
			return null;
		}
		return mapView.getMapState();
	}

	@Override
	public SlidingUpPanelLayout.PanelState getPanelState() {
		return panelHelper.getPanelState();
	}

	@Override
	public void setDragView(View dragView) {
		panelHelper.setDragView(dragView);
	}

	@Override
	public void setScrollableView(View scrollableView) {
		panelHelper.setScrollableView(scrollableView);
	}

	@Override
	public void show(com.zenvozo.ade.ui.screen.Fragment<?> fragment, boolean isAnchorPoint) {
		// The anchored state opens the panel part way; otherwise the helper's default show is
		// used.
		if (isAnchorPoint) {
			panelHelper.show(fragment, SlidingUpPanelLayout.PanelState.ANCHORED);
		} else {
			panelHelper.show(fragment);
		}
	}

	@Override
	public void hideMenu() {
		getDrawerHelper().showContent();
	}

	@Override
	public boolean isLocked() {
		// Always false.
		return false;
	}

	@Override
	public Activity mapContentActivity() {
		return this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			// Exceptions are printed and swallowed, including a missing map listener.
			getMapListener().handleOnWindowFocusChanged(hasFocus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The presenter unbinds before the base class tears the screen down.
		if (this.presenter != null) {
			this.presenter.unbindView();
		}
		super.onDestroy();
	}

	public View getRootView() {
		// The drawer layout is the root view.
		return findViewById(R.id.act_main_drawer_layout);
	}


}
