/*
 * Hosts the map screen. It binds the map view's location, measure, graphics and draw managers to
 * MapPresenter, and shows the results the presenter sends back through the IMapView, MapListener
 * and ITrackView callbacks: markers, panels, toasts, dialogs and button layouts. User input
 * reaches the presenter by three paths: taps on the map and buttons, the sliding panel listener,
 * and app broadcasts picked up by a receiver that is registered on the first draw. onAttach builds
 * the track, target and scale-bar views, onCreate builds the presenters, onFindViews and
 * onPostFindViews bind the views and the feature redactor, and onSetListeners wires the callbacks.
 * The isIgnoreScale and isIgnorePanMode flags decide whether scale and pan-mode changes are
 * written to their repositories; setAutoSaveMapState clears both once the saved values have been
 * restored.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.ade.core.util.photo.PhotoUtils;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.camera.domain.CameraEntity;
import com.zenvozo.camera.presentation.CameraActivity;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.BrendData;
import com.zenvozo.carrymap.base.core.SVGUtils;
import com.zenvozo.carrymap.base.core.SymbolUtils;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.zenvozo.carrymap.base.core.manager.gpkg.FeatureListener;
import com.zenvozo.carrymap.base.core.manager.gpkg.FeatureRedactor;
import com.zenvozo.carrymap.base.core.manager.gpkg.GpkgSymbolManager;
import com.zenvozo.carrymap.base.core.manager.gpkg.LayerManager;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.FeatureRedactorState;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.legend.model.MapViewStorage;
import com.zenvozo.carrymap.base.core.manager.project.validator.ProjectNameValidator;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.core.manager.settings.model.MeasureUnits;
import com.zenvozo.carrymap.base.ui.Fragment;
import com.zenvozo.carrymap.base.ui.IView;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteItem;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.listener.BackPressedListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IMapView;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IMapZoomButtons;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IProjectSaveListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.MapListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.ProjectListener;
import com.zenvozo.carrymap.base.ui.screen.main.map.action.dialog.ActionDialog;
import com.zenvozo.carrymap.base.ui.screen.main.map.coordinates.dialog.CoordinatesDialog;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.AddFeatureFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.ActionItem;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.AddFeatureItem;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.GraphicNoteMenuItem;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.LineMenuFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.TrackItem;
import com.zenvozo.carrymap.base.ui.screen.main.map.scalebar.ScaleBarPresenter;
import com.zenvozo.carrymap.base.ui.screen.main.map.scalebar.ScaleBarView;
import com.zenvozo.carrymap.base.ui.screen.main.map.target.presenter.TargetPresenter;
import com.zenvozo.carrymap.base.ui.screen.main.map.target.view.TargetView;
import com.zenvozo.carrymap.base.ui.screen.track_journal.view.TrackJournalActivity;
import com.zenvozo.carrymap.base.ui.screen.track_journal.view.TrackJournalFragment;
import com.zenvozo.carrymap.base.ui.screen.main.panel.IdentifyListener;
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.entity.EditableLayersListEntity;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel;
import com.zenvozo.carrymap.base.ui.screen.main.panel.pager.PanelPager;
import com.zenvozo.carrymap.base.ui.screen.main.repo.LayersRepository;
import com.zenvozo.carrymap.base.ui.screen.main.repo.ScaleRepository;
import com.zenvozo.carrymap.base.ui.screen.main.repo.TargetRepository;
import com.zenvozo.carrymap.base.ui.screen.objects.ObjectsActivity;
import com.zenvozo.carrymap.base.ui.screen.pdf.PDFActivity;
import com.zenvozo.carrymap.base.TemplateActivity;
import com.zenvozo.carrymap.bookmarks.show.view.BookmarkType;
import com.zenvozo.carrymap.print.interactor.SavePdfInteractor;
import com.zenvozo.carrymap.print.repo.FileRepository;
import com.zenvozo.carrymap.controls.LayerLoader;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.model.ShowCoordinatesAction;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.core.search.model.IdentifyData;
import com.zenvozo.carrymap.controls.ui.action.ActionMenu;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;
import com.zenvozo.carrymap.debuglog.DebugLog;
import com.zenvozo.carrymap.gps.ErrorPresenter;
import com.zenvozo.carrymap.gps.IRestrictionsResultHandler;
import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Result;
import com.zenvozo.carrymap.gps.creators.DefaultCreator;
import com.zenvozo.carrymap.gps.provider.BadElfLocationProvider;
import com.zenvozo.carrymap.gps.provider.DefaultLocationProvider;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.mvp.view.ILifecycleView;
import com.zenvozo.carrymap.sdk.cmf.CMMapLayer;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.display.PictureMarkerSymbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.Pulsar;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsListener;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Marker;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackManager;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackService;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;
import com.zenvozo.carrymap.sdk.view.control.CompassButton;
import com.zenvozo.carrymap.sdk.view.control.LocationButton;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleClickListener;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleLayerListener;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;
import com.zenvozo.carrymap.track.presenter.BaseTrackPresenter;
import com.zenvozo.carrymap.track.presenter.ITrackPresenter;
import com.zenvozo.carrymap.track.presenter.TrackPresenter;
import com.zenvozo.carrymap.track.repository.BaseTrackGeometryRepository;
import com.zenvozo.carrymap.track.repository.TrackKey;
import com.zenvozo.carrymap.track.view.ITrackView;
import com.zenvozo.carrymap.track.view.TrackView;
import com.zenvozo.elitemapsdk.ConstrainedControl;
import com.zenvozo.elitemapsdk.XConstraint;
import com.zenvozo.elitemapsdk.YConstraint;
import com.zenvozo.repo.pan_mode.PanModeRepository;
import com.zenvozo.repo.resources.ResourceRepository;
import com.zenvozo.threading.BackgroundThread;
import com.zenvozo.threading.IBackgroundThread;
import com.zenvozo.threading.MainThread;
import com.zenvozo.threading.SerialBackgroundThread;
import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.functions.Function2;

@Layout(
        layoutName = "frg_map",
        optionsMenuName = "frg_map"
)
public class MapFragment extends Fragment<MainActivity> implements ShowCoordinatesAction.Handler<GeoPoint>,
        IMapView, MapListener, IMapZoomButtons, ITrackView {
    /**
     * The camera or picker for this code is started through the activity in
     * mapSceneViewPresentCameraCreation, not through this fragment, so the result is not read by
     * onActivityResult here.
     */
    public static final int REQUEST_CODE_CAMERA_FEATURE_CREATION = 150;
    /**
     * Used by openTrackJournal; onActivityResult below accepts only this code with RESULT_OK and
     * non-null data.
     */
    public static final int REQUEST_CODE_TRACK_JOURNAL = 151;
    public static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Every broadcast action and extra key is prefixed with the class's simple name, some with a
     * dot and some without. All thirteen ACTION_ constants are added to the receiver's filter in
     * registerBroadCastReceiver. The INTENT_ and KEY_INTENT_ constants name the extras read
     * alongside them, often a Keeper whose poll returns the real object.
     */
    public static final String INTENT_LAYER = TAG + "intent_layer";
    public static final String ACTION_INVALIDATE = TAG + "action_invalidate";
    public static final String ACTION_ZOOM = TAG + "action_zoom";
    /**
     * The extra holds a Keeper; the ACTION_ZOOM branch calls poll(true) on it to get the Geometry
     * to frame.
     */
    public static final String INTENT_KEEPER_OBJECT_TO_ZOOM = TAG + ".intent_keeper_geometry";
    public static final String ACTION_ADD_POINT_BY_GPS = TAG + "add_point_by_gps";
    public static final String ACTION_CLEAR_GEOMETRY = TAG + "clear_geometry";
    public static final String ACTION_ADD_TARGET_FEATURE = TAG + "add_target_feature";
    public static final String INTENT_TARGET_FEATURE = TAG + "intent_target_feature";
    public static final String ACTION_DELETE_TARGET_FEATURE = TAG + "delete_target_feature";
    public static final String ACTION_START_DRAW = TAG + "action_start_draw";
    /**
     * Shared by ACTION_START_DRAW and ACTION_STOP_DRAW; the value is a Keeper whose poll gives the
     * StoreRow.
     */
    public static final String INTENT_YROW = TAG + "intent_yrow";
    public static final String ACTION_IDENTIFY = TAG + "action_identify";
    public static final String INTENT_IDENTIFY_GEOPOINT = TAG + "intent_identify_geopoint";
    public static final String ACTION_SHOW_ALL_OBJECTS = TAG + ".key_action_show_all_objects";
    public static final String INTENT_SHOW_ALL_OBJECTS_GEOPOINT = TAG + ".key_intent_show_all_object_geopoint";
    public static final String ACTION_PUT_MARKER = TAG + "action_put_marker";
    public static final String INTENT_MARKER_GEOPOINT = TAG + "intent_marker_geopoint";
    public static final String ACTION_STOP_DRAW = TAG + "action_stop_draw";
    public static final String ACTION_SHOW_SEARCH_FEATURES = TAG + ".action_show_search_features";
    public static final String KEY_INTENT_SEARCH_QUERY = TAG + ".key_intent_search_query";
    public static final String KEY_INTENT_KEEPER_SEARCH_DATA = TAG + ".key_intent_keeper_search_data";
    public static final String ACTION_CLEAR_SEARCH_RESULTS = TAG + ".key_action_clear_search_results";
    /**
     * Assigned in the static block at the end of the class. It is the bundle key under which
     * onSaveInstanceState stores a Keeper of the FeatureRedactorState and restoreFeatureRedactor
     * reads it back.
     */
    private static final String KEY_BUNDLE_FEATURE_REDACTOR_STATE;
    /**
     * Passed to mapView.flash by flash() for every geometry flash.
     */
    private static final int FLASH_DURATION = 1500;
    public static final int REQUEST_CHECK_SETTINGS = 1;
    private RelativeLayout bottomLayout;
    private ImageButton legendButton;
    private ImageButton targetFeatureButton;
    private LocationButton locationButton;
    private CompassButton compassButton;
    private LinearLayout zoomButtons;
    private ImageButton openLibraryButton;
    private ImageButton measureButton;
    private ImageButton changeMeasureTypeButton;
    private RelativeLayout infoLayout;
    private AppCompatTextView infoTextView;
    private AppCompatTextView valueTextView;
    private AppCompatImageView infoCloseButton;
    private Toolbar toolbar;
    private BroadcastReceiver broadcastReceiver;
    private TrackView trackView;
    private TargetView targetView;
    /**
     * Panels waiting for the next identify or show-object result. showPanel adds one, each
     * fillPanelWith... method delivers to all of them and then clears the list, and hideGraphics
     * clears it too, so a listener receives at most one result.
     */
    private List<IdentifyListener> identifyListeners = new ArrayList();
    /**
     * Sub-views that get the fragment's lifecycle calls forwarded in loops: the target view and
     * the scale bar. trackView is not in this list and receives its calls directly.
     */
    private List<ILifecycleView> subViews = new ArrayList();
    private LocationManager locationManager;
    private PanModeRepository panModeRepository;
    private GraphicsManager graphicsManager;
    /**
     * The GPS-settings dialog; showGpsError keeps it so that a second one is not opened while this
     * one is showing.
     */
    private MaterialDialog dialog;
    private MaterialDialog materialDialog;
    private MeasureManager measureManager;
    private MapPresenter mapPresenter;
    /**
     * The presenters are kept in fields of a retained instance, so a re-attach after a
     * configuration change can hand them to the newly built views in onAttach.
     */
    private BaseTrackPresenter retainedTrackPresenter;
    private TargetPresenter retainedTargetPresenter;
    private ActionDialog<GeoPoint> actionDialog;
    private SettingsManager settingsManager;
    private MapView mapView;
    /**
     * Holds this screen's constrained controls by ControlType name; onFindViews registers MENU,
     * and both getControls and mapSceneViewGetControls return this same set.
     */
    private final CMControlSet controls = new CMControlSet();
    private ActionMenu<GeoPoint> actionMenu;
    private FeatureRedactor featureRedactor;
    /**
     * The bottom layout's padding as laid out, captured at the end of onPostFindViews and put back
     * when the panel is hidden.
     */
    private float defaultBottomPadding;
    private ProjectListener projectListener;
    private ResourceRepository resourceRepository;
    /**
     * The last panel state seen by the slide listener. A collapsed-to-hidden or
     * hidden-to-collapsed step skips the camera adjustment, because the map area does not change
     * between those two states. It starts as null, so the first collapse or hide adjusts the
     * camera.
     */
    private SlidingUpPanelLayout.PanelState _lastState;
    /**
     * Debounce timer for mapListenerOnExchangeLayers; it is replaced on each call and cancelled in
     * onPause.
     */
    private Timer reinitTimer;
    /**
     * Both flags start true so that the changes made while the map opens and restores its state
     * are not written back; setAutoSaveMapState turns them off, and onStop raises them briefly
     * while it resets the pan mode.
     */
    private boolean isIgnorePanMode = true;
    private boolean isIgnoreScale = true;
    /**
     * Registered with the map's location manager in onStart and removed in onStop. It keeps the
     * screen awake while the pan mode follows the location.
     */
    protected LocationManager.Listener managerListener = new LocationManager.Listener() {
        public void onRendererCreated(LocationRenderer locationRenderer) {
        }

        public void onOutsideLocation() {
        }

        public void onChangePanMode(LocationManager.PanMode oldMode, LocationManager.PanMode newMode) {
            FragmentActivity activity = MapFragment.this.getActivity();
            if (activity != null) {
                // Any mode other than NOTHING (tracking or navigation) holds the screen on; going
                // back to NOTHING releases it.
                if (newMode != LocationManager.PanMode.NOTHING) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // The new mode is saved only once auto-saving is on, so restorePanMode can bring
                // back the user's last choice on the next start.
                if (!MapFragment.this.isIgnorePanMode) {
                    MapFragment.this.panModeRepository.setPanMode(newMode);
                }

            }
        }
    };

    public MapFragment() {
    }

    /**
     * Runs before onCreate, so trackView and targetView exist when onCreate gives them presenters.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.resourceRepository = new ResourceRepository(context);
        // The host activity must implement ProjectListener; any other host fails fast with a
        // RuntimeException.
        if (context instanceof ProjectListener) {
            this.projectListener = (ProjectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ProjectListener");
        }

        // The track view is tied to the activity's track fragment and only overrides the icon used
        // for its notification.
        this.trackView = new TrackView((AppCompatActivity) context, this.getCastActivity().getTrackFragment()) {
            public int getNotificationRID() {
                return R.drawable.img_track_start_active;
            }
        };
        this.trackView.setLog(this.logEvent());
        this.targetView = new TargetView((AppCompatActivity) context, new BrendData.Target(false));
        this.targetView.setLog(this.logEvent());
        this.targetView.setMapZoomButtons(this);
        // On a re-attach after a configuration change, the retained instance skips onCreate, so
        // the new views get the presenters kept from the first creation here. On a first attach
        // both fields are still null and onCreate sets them.
        if (this.retainedTrackPresenter != null && this.retainedTargetPresenter != null) {
            this.trackView.setTrackPresenter(this.retainedTrackPresenter);
            this.targetView.setTargetPresenter(this.retainedTargetPresenter);
        }
        // Forwarded lifecycle calls reach the sub-views in the order they were added: target view
        // first, then the scale bar.
        this.subViews.add(this.targetView);
        ScaleBarView scaleBarView = new ScaleBarView((android.app.Activity) context);
        // The scale bar's presenter reads its dimensions through the same ResourceRepository the
        // fragment uses.
        ScaleBarPresenter presenter = new ScaleBarPresenter(scaleBarView, this.resourceRepository, true);
        scaleBarView.setPresenter(presenter);
        this.subViews.add(scaleBarView);
        this.panModeRepository = new PanModeRepository(context);
    }

    /**
     * setRetainInstance(true) keeps this object, and so the presenters, managers and flags, alive
     * across configuration changes. MapPresenter is built from the track and target presenters,
     * and the same instances are given to their views and kept in the retained fields.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        this.settingsManager = new SettingsManager(this.getActivity());
        this.actionMenu = new ActionMenu();
        BaseTrackPresenter trackPresenter = new BaseTrackPresenter(this);
        TargetPresenter targetPresenter = new TargetPresenter(this, new TargetRepository(this.getActivity()));
        this.mapPresenter = new MapPresenter(this, trackPresenter, targetPresenter);
        this.trackView.setTrackPresenter(trackPresenter);
        this.targetView.setTargetPresenter(targetPresenter);
        this.retainedTrackPresenter = trackPresenter;
        this.retainedTargetPresenter = targetPresenter;
    }

    /**
     * The location manager is started before the listener is attached. Any failure, such as views
     * or a map that are not ready yet, is swallowed so that onStart always completes.
     */
    public void onStart() {
        super.onStart();
        this.startLocationManager(true, true);

        try {
            if (this.managerListener != null && this.mapView.getLocationManager() != null) {
                this.mapView.getLocationManager().addListener(this.managerListener);
            }

            this.trackView.onStart();
            this.targetView.onStart();
        } catch (Exception e) {
        }

    }

    /**
     * Takes the map view's location manager when a switch is requested or none is held yet, but
     * only once the map draws layers. It then starts the provider and the compass, and restores
     * the saved pan mode only on a switch. For example, onBeginDraw calls this with false on every
     * draw: only the first call (held manager null) fetches it and notifies the presenter, and
     * later calls just restart tracking.
     */
    public void startLocationManager(boolean isChangeManager, boolean isAllowGoToSettings) {
        if ((isChangeManager || this.locationManager == null) && this.mapView.isDrawLayers()) {
            this.locationManager = this.mapView.getLocationManager();
            this.setupCallout(this.isDebugMode());
            this.mapPresenter.onLocationManagerStarted();
        }

        if (this.mapView.isDrawLayers()) {
            this.startTrack(isAllowGoToSettings);
            this.locationManager.getCompassProvider().startTrack();
            if (isChangeManager) {
                this.restorePanMode();
            }
        }

    }

    /**
     * A saved NOTHING is not applied, so the current mode stays. Only a saved tracking or
     * navigation mode is pushed to the location manager.
     */
    private void restorePanMode() {
        if (this.mapView.isDrawLayers()) {
            LocationManager.PanMode panMode = this.panModeRepository.getPanMode();
            if (panMode != LocationManager.PanMode.NOTHING) {
                this.locationManager.setPanMode(panMode);
            }

        }
    }

    /**
     * Needs a context and a drawn map. The saved planar scale, if any, is set as a PLANAR camera;
     * with nothing saved the camera is left as it is.
     */
    private void restoreScale() {
        Context context = this.getContext();
        if (context != null) {
            if (this.mapView.isDrawLayers()) {
                ScaleRepository scaleRepository = new ScaleRepository(context);
                Double planarScale = scaleRepository.getPlanarScale();
                if (planarScale != null) {
                    this.mapView.setMapCamera(new MapCamera(planarScale, MapCamera.ScaleType.PLANAR), true);
                }
            }
        }
    }

    /**
     * Does nothing until a location manager is held. A stored icon id of -1 means no choice was
     * made and the default icon is used; any other value is an index into the my_location_icons
     * array, which is recycled after use.
     */
    public void setNavigationSymbol() {
        if (this.locationManager != null) {
            int locationType = this.settingsManager.getMyLocationId();
            if (locationType != -1) {
                TypedArray ta = this.getResources().obtainTypedArray(R.array.my_location_icons);
                Bitmap bitmap = SVGUtils.getBitmap(ta.getResourceId(locationType, 0));
                PictureMarkerSymbol symbol = new PictureMarkerSymbol(bitmap, 6.0D);
                this.locationManager.setNavigateSymbol(symbol);
                ta.recycle();
            } else {
                this.locationManager.setNavigateSymbol(new PictureMarkerSymbol(SVGUtils.getBitmap(R.drawable.img_my_location_01), 6.0D));
            }

            // With accuracy mode off, both the outline and the fill are made transparent, so
            // nothing is drawn around the position.
            if (this.settingsManager.isLocationAccuracyModeOn()) {
                this.locationManager.setOutlineColor(this.getColor(R.color.location_fill_stroke));
                this.locationManager.setFillColor(this.getColor(R.color.location_fill_background));
            } else {
                this.locationManager.setOutlineColor(this.getColor(android.R.color.transparent));
                this.locationManager.setFillColor(this.getColor(android.R.color.transparent));
            }
        }

    }

    public void onFindViews() {
        super.onFindViews();
        DefaultCreator.UseDefault = false;
        this.mapView = (MapView) this.findViewById(R.id.frg_map_map_view);
        this.toolbar = (Toolbar) this.findViewById(R.id.tool_bar);
        this.infoLayout = (RelativeLayout) this.toolbar.findViewById(R.id.toolbar_info_layout);
        this.infoTextView = (AppCompatTextView) this.toolbar.findViewById(R.id.toolbar_info_text_view);
        this.valueTextView = (AppCompatTextView) this.toolbar.findViewById(R.id.toolbar_value_text_view);
        this.infoCloseButton = (AppCompatImageView) this.toolbar.findViewById(R.id.toolbar_close_button);
        this.legendButton = (ImageButton) this.findViewById(R.id.frg_map_menu_button);
        // The menu button stands as the MENU control of this screen's control set.
        ConstrainedControl menuControl = new ConstrainedControl(XConstraint.XPosition.left, YConstraint.YPosition.top) {
            public View prepare(MapView parent) {
                return MapFragment.this.legendButton;
            }
        };
        menuControl.setView(this.legendButton);
        this.controls.getConstrainedControls().put(ControlType.MENU.name(), menuControl);
        this.targetFeatureButton = (ImageButton) this.findViewById(R.id.frg_map_feature_direction);
        this.compassButton = (CompassButton) this.findViewById(R.id.frg_map_btn_compass);
        this.zoomButtons = (LinearLayout) this.findViewById(R.id.frg_map_lin_zoom_buttons);
        this.bottomLayout = (RelativeLayout) this.findViewById(R.id.frg_map_rel_gps_scale);
        this.locationButton = (LocationButton) this.findViewById(R.id.frg_map_btn_location);
        this.openLibraryButton = (ImageButton) this.findViewById(R.id.frg_map_btn_open_library);
        this.measureButton = (ImageButton) this.findViewById(R.id.frg_map_measure_button);
        this.changeMeasureTypeButton = (ImageButton) this.findViewById(R.id.frg_map_change_measure_type);
        // Each sub-view looks up its own widgets in the fragment's root view, while trackView
        // finds its widgets without it.
        View view = this.getView();
        this.trackView.onFindViews();
        Iterator iterator = this.subViews.iterator();

        while (iterator.hasNext()) {
            ILifecycleView subView = (ILifecycleView) iterator.next();
            subView.onFindViews(view);
        }

    }

    /**
     * The managers are taken from the map view before the FeatureRedactor is built on the draw
     * manager. The saved editing state is restored before the presenter receives the redactor, so
     * the presenter sees the restored state. The default bottom padding is read last, after layout
     * inflation.
     */
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        this.getCastActivity().getDrawerHelper().getDrawerToggle().setDrawerIndicatorEnabled(false);

        try {
            SearchView.class.getDeclaredField("mCloseButton");
            SearchView.class.getDeclaredField("mSearchButton").setAccessible(true);
        } catch (Exception e) {
        }

        this.measureManager = this.mapView.getMeasureManager();
        this.mapView.getTrackManager().setSymbol((new GpkgSymbolManager()).getTrackLine());
        this.graphicsManager = this.mapView.getGraphicsManager();
        // The pulsar symbol, with radii from dimension resources and the selected-marker colour,
        // is what the FeatureRedactor draws with.
        float minRadius = this.resourceRepository.getDimenValue(R.dimen.gpkg_pulsar_symbol_min_radius);
        float maxRadius = this.resourceRepository.getDimenValue(R.dimen.gpkg_pulsar_symbol_max_radius);
        int color = this.getColor(R.color.gpkg_symbol_selected_marker_color);
        Pulsar symbol = new Pulsar(color, minRadius, maxRadius);
        this.featureRedactor = new FeatureRedactor(this.mapView.getDrawManager(), symbol);
        this.restoreFeatureRedactor(savedInstanceState);
        this.setInteractors();
        this.mapPresenter.setFeatureRedactor(this.featureRedactor);
        this.mapPresenter.setMeasureManager(this.measureManager);
        this.defaultBottomPadding = this.bottomLayout.getPaddingBottom();
    }

    /**
     * The bundle is null on a first creation, and an empty or missing Keeper leaves the redactor
     * in its fresh state.
     */
    private void restoreFeatureRedactor(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Keeper keeperState = (Keeper) savedInstanceState.getSerializable(KEY_BUNDLE_FEATURE_REDACTOR_STATE);
            if (keeperState != null) {
                FeatureRedactorState state = (FeatureRedactorState) keeperState.poll(true);
                if (state != null) {
                    this.featureRedactor.restoreState(state);
                }

            }
        }
    }

    /**
     * Both interactors run work on the shared background thread, post back on the main thread and
     * report to mapPresenter; the identify interactor searches the layers of this map view.
     */
    private void setInteractors() {
        this.mapPresenter.setIdentifyInteractor(this.createIdentifyInteractor());
        this.mapPresenter.setSelectLayerInteractor(this.createSelectLayerInteractor());
    }

    private IdentifyInteractor createIdentifyInteractor() {
        MainThread mainThread = MainThread.getInstance();
        IBackgroundThread backgroundThread = BackgroundThread.getInstance();
        return new IdentifyInteractor(mainThread, backgroundThread, new LayersRepository(this.mapView), this.mapPresenter);
    }

    private SelectLayerInteractor createSelectLayerInteractor() {
        MainThread mainThread = MainThread.getInstance();
        IBackgroundThread backgroundThread = BackgroundThread.getInstance();
        return new SelectLayerInteractor(mainThread, backgroundThread, this.projectListener);
    }

    /**
     * chosen is the height taken by the panel at this offset, interpolated between the collapsed
     * height and the full map height. Each floating control is shown only if its height fits in
     * the map space left above the panel. For example, collapse 200, offset 0.5 and map 1000 give
     * chosen = 200 + 0.5 × 800 = 600, leaving 400 px, so a 450 px control is hidden. The search
     * frame also stays hidden while the toolbar is visible.
     */
    private void handleUIForSlideOffset(int collapsePanelHeight, float slideOffset, int mapHeight) {
        MainActivity main = this.getCastActivity();
        if (main != null) {
            float chosen = (float) collapsePanelHeight + slideOffset * ((float) mapHeight - (float) collapsePanelHeight);
            float closedHeight = ADE.getDimensionPixelSize(R.dimen.search_closed_height);
            boolean isToolbarVisible = this.toolbar.getVisibility() == View.VISIBLE;
            this.bringView(main.getSearchFrameLayout(), !isToolbarVisible && closedHeight < mapHeight - chosen);
            float addFeatureButtonH = (float) ADE.getDimensionPixelSize(R.dimen.add_feature_margin_top) + (float) ADE.getDimensionPixelSize(R.dimen.map_view_button_h);
            this.bringView(main.findViewById(R.id.act_main_add_feature_frame), addFeatureButtonH < mapHeight - chosen);
            float addGraphicNoteH = (float) ADE.getDimensionPixelSize(R.dimen.add_feature_margin_top) + (float) ADE.getDimensionPixelSize(R.dimen.map_view_button_h);
            this.bringView(main.findViewById(R.id.act_main_add_graphic_note_frame), addGraphicNoteH < mapHeight - chosen);
            float trackButtonH = (float) ADE.getDimensionPixelSize(R.dimen.track_margin_top) + (float) ADE.getDimensionPixelSize(R.dimen.map_view_button_h);
            this.bringView(main.findViewById(R.id.act_main_track_frame), trackButtonH < mapHeight - chosen);
        }
    }

    /**
     * The map height is the shorter screen side in landscape and the longer side otherwise,
     * whatever order the metrics report them in, minus the status bar. For example, 1080×2340 in
     * portrait gives 2340 minus the status bar. The panel counts as 0 high when it is hidden.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mapPresenter.onConfigurationChanged(this.isLandscapeLayout(), this.projectListener == null ? null : this.projectListener.getPanelState());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getCastActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mapHeight = this.isLandscapeLayout() ? Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels) : Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        mapHeight -= UiUtils.getStatusBarHeight();
        int panelHeight = this.getCastActivity().getPanelHelper().getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN ? this.getCastActivity().getPanelHelper().getPanelLayout().getPanelHeight() : 0;
        float slideOffset = MapContext.Companion.slideOffset(this.getCastActivity());
        this.handleUIForSlideOffset(panelHeight, slideOffset, mapHeight);
    }

    /**
     * Relies on graphicsManager, featureRedactor and the views set in onFindViews and
     * onPostFindViews; if it ran before them, these calls would hit null fields.
     */
    protected void onSetListeners() {
        super.onSetListeners();
        this.graphicsManager.addGraphicsListener(new GraphicsListener() {
            public void onAdded(Graphics graphics, Graphics replacedGraphics) {
            }

            public void onRemoved(Graphics graphics) {
                MapFragment.this.mapPresenter.onMarkerRemoved(graphics);
            }

            public void onClicked(Graphics graphics) {
                MapFragment.this.mapPresenter.onMarkerClicked(graphics, new MapViewStorage(MapFragment.this.mapView));
            }

            public void onClear() {
                MapFragment.this.mapPresenter.onMarkersClear();
            }
        });
        // While the panel slides, the zoom buttons hide and, in landscape, so do the bottom
        // buttons. The bottom padding is set to the panel's hidden size, and the bottom menu is
        // repositioned for the current offset.
        this.projectListener.addSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            public void onPanelSlide(View panel, float slideOffset) {
                super.onPanelSlide(panel, slideOffset);
                if (MapFragment.this.isLandscapeLayout()) {
                    MapFragment.this.setBottomButtons(false);
                }

                MapFragment.this.setZoomButton(false);
                MainActivity main = MapFragment.this.getCastActivity();
                int panelHeight = 0;
                if (main != null) {
                    panelHeight = main.getPanelHelper().getPanelLayout().getPanelHeight();
                    MapFragment.this.bottomLayout.setPadding(MapFragment.this.bottomLayout.getPaddingLeft(), MapFragment.this.bottomLayout.getPaddingTop(), MapFragment.this.bottomLayout.getPaddingRight(), (int) main.getPanelHelper().getHidePanelSize());
                    // At offset 0 or below, the menu's top follows the panel: panel height minus
                    // menu size plus the panel's Y. For example, 300 − 120 + 900 = 1080. Above 0
                    // it is pinned to the top of the orientation view.
                    if (slideOffset <= 0.0F) {
                        int orientirH = panelHeight - MapFragment.this.getDimensionPixelSize(R.dimen.frg_map_bottom_menu_size);
                        int top = (int) (orientirH + panel.getY());
                        main.findViewById(R.id.frg_map_bottom_menu).setTop(top);
                    } else {
                        int top = main.findViewById(R.id.frg_map_bottom_menu_orientir).getTop();
                        main.findViewById(R.id.frg_map_bottom_menu).setTop(top);
                    }
                }

                MapFragment.this.handleUIForSlideOffset(panelHeight, slideOffset, MapFragment.this.mapView.getMeasuredHeight());
            }

            public void onPanelCollapsed(View panel) {
                MapFragment.this.bottomLayout.setPadding(MapFragment.this.bottomLayout.getPaddingLeft(), MapFragment.this.bottomLayout.getPaddingTop(), MapFragment.this.bottomLayout.getPaddingRight(), (int) MapFragment.this.getCastActivity().getPanelHelper().getHidePanelSize());
                MapFragment.this.mapPresenter.onPanelCollapsed();
                // No camera adjustment when coming from HIDDEN.
                if (MapFragment.this._lastState != SlidingUpPanelLayout.PanelState.HIDDEN) {
                    MapContext.adjustCamera(MapFragment.this.mapView, MapFragment.this.getCastActivity(), 0f);
                }

                super.onPanelCollapsed(panel);
                MapFragment.this.logEvent("panel_feature_mini_info");
                MapFragment.this._lastState = SlidingUpPanelLayout.PanelState.COLLAPSED;
            }

            public void onPanelAnchored(View panel) {
                super.onPanelAnchored(panel);
                MapContext.adjustCamera(MapFragment.this.mapView, MapFragment.this.getCastActivity(), MapContext.Companion.slideOffset(MapFragment.this.getCastActivity()));
                MapFragment.this._lastState = SlidingUpPanelLayout.PanelState.ANCHORED;
            }

            public void onPanelExpanded(View panel) {
                super.onPanelExpanded(panel);
                MapFragment.this.logEvent("panel_feature_full_info");
                MapFragment.this._lastState = SlidingUpPanelLayout.PanelState.EXPANDED;
            }

            public void onPanelHidden(View panel) {
                super.onPanelCollapsed(panel);
                // No camera adjustment when coming from COLLAPSED. The bottom layout gets back the
                // padding it had before any panel opened.
                if (MapFragment.this._lastState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    MapContext.adjustCamera(MapFragment.this.mapView, MapFragment.this.getCastActivity(), 0f);
                }

                MapFragment.this.bottomLayout.setPadding(MapFragment.this.bottomLayout.getPaddingLeft(), MapFragment.this.bottomLayout.getPaddingTop(), MapFragment.this.bottomLayout.getPaddingRight(), (int) MapFragment.this.defaultBottomPadding);
                MapFragment.this.mapPresenter.onPanelHidden(MapFragment.this.isLandscapeLayout());
                MapFragment.this.logEvent("panel_feature_hide");
                MapFragment.this._lastState = SlidingUpPanelLayout.PanelState.HIDDEN;
            }
        });
        this.infoCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MapFragment.this.getPresenter().onCloseButtonClicked();
            }
        });
        // A long press copies the shown value as plain text to the clipboard. The toast appears
        // only when the clipboard service was found; the press always counts as handled.
        this.valueTextView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) ADE.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", MapFragment.this.valueTextView.getText());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(ADE.getContext(), R.string.value_copied, Toast.LENGTH_SHORT).show();
                }

                MapFragment.this.logEvent("measure_area");
                return true;
            }
        });
        this.legendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MapFragment.this.logEvent("main_window_click_menu");
                if (MapFragment.this.projectListener != null) {
                    MapFragment.this.projectListener.onOpenLegend();
                }

            }
        });
        // Runs at the start of every draw. Controls that need real coordinates (measure, add
        // feature, bookmarks) are hidden when the spatial reference is unknown, and the
        // graphic-note button is hidden as well. Errors in this block are ignored so that the
        // location start and receiver registration still run.
        this.mapView.addRendererListener(new RenderListener() {
            public void onBeginDraw(MapView mapView) {
                try {
                    boolean isUnknownSR = MapFragment.this.getIsUnknownSR(mapView);
                    UiUtils.setVisibility(!isUnknownSR, new View[]{MapFragment.this.measureButton});
                    MapFragment.this.getCastActivity().getAddFeatureLayout().setVisibility(isUnknownSR ? View.GONE : View.VISIBLE);
                    MapFragment.this.getCastActivity().getAddGraphicNoteLayout().setVisibility(!isUnknownSR ? View.VISIBLE : View.GONE);
                    MapFragment.this.getCastActivity().getShowActionsFragment().setAddBookmarkAllowed(!isUnknownSR);
                } catch (Exception e) {
                }

                // Repeated on each draw, but these calls are cheap after the first: the location
                // manager is kept, and the receiver is registered only while the field is null.
                MapFragment.this.startLocationManager(false, true);
                MapFragment.this.registerBroadCastReceiver();
            }

            // Each completed draw pass asks the project listener to hide the panel.
            public void onEndDraw(MapView mapView) {
                MapFragment.this.hidePanel();
            }
        });
        this.mapView.addTransformationListener(new TransformationListener() {
            public void onExtentChanged(MapView mapView, MapState newState) {
            }

            // Ignored until auto-saving is on. The scale written is the state's planar scale at
            // the time the task runs, not newScale, and it is stored on a serial background thread
            // so that writes keep their order.
            public void onScaleChanged(final MapView mapView, double oldScale, double newScale) {
                if (!MapFragment.this.isIgnoreScale) {
                    SerialBackgroundThread thread = SerialBackgroundThread.getInstance();
                    thread.post(new Runnable() {
                        public void run() {
                            Context context = MapFragment.this.getContext();
                            if (context != null) {
                                if (mapView.isDrawLayers()) {
                                    MapState state = mapView.getMapState();
                                    if (state != null) {
                                        double scale = state.getPlanarScale();
                                        ScaleRepository scaleRepository = new ScaleRepository(context);
                                        scaleRepository.setPlanarScale(scale);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            public void onRotationChanged(MapView mapView, double oldRotate, double newRotate) {
            }

            public void onDrawStateChanged(MapView mapView, boolean isDrawing) {
            }

            public void onRealScaleChanged(MapView mapView, double newScale) {
            }
        });
        // When a layer with priority 0 loads, the map is reinitialised. After that, the measure
        // button's visibility follows the spatial reference and the options menu is rebuilt.
        this.mapView.addLayerListener(new SimpleLayerListener() {
            public void onLoaded(MapView mapView, MapLayer layer, boolean first) {
                super.onLoaded(mapView, layer, first);
                if (layer.getPriority() == 0) {
                    mapView.reinitMap(true);
                }

                try {
                    boolean isUnknownSR = MapFragment.this.getIsUnknownSR(mapView);
                    UiUtils.setVisibility(!isUnknownSR, new View[]{MapFragment.this.measureButton});
                } catch (Exception e) {
                }

                // In the lite build, a loaded CMMapLayer becomes the recent-project pointer, and a
                // project with no file yet takes the layer file's name without its extension.
                if (ADE.getBool(R.bool.is_lite_carrymap) && layer instanceof CMMapLayer) {
                    MapFragment.this.getCastActivity().getSharedPreferences(RecentManager.OPEN_RECENT, Context.MODE_PRIVATE).edit().putString(OpenActivity.RECENT_PROJECT_POINTER, layer.getSource()).apply();
                    if (!MapFragment.this.projectListener.isProjectFileExists()) {
                        CMMapLayer cm = (CMMapLayer) layer;
                        MapFragment.this.projectListener.renameProject(FileUtils.removeExtension(cm.getFile().getName()));
                    }
                }

                FragmentActivity activity = MapFragment.this.getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }

            }

            // A removed layer that has not been disposed yet is logged and disposed here, so
            // removal from the map also releases the layer.
            public void onRemoved(MapView mapView, MapLayer layer) {
                FragmentActivity activity = MapFragment.this.getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }

                try {
                    boolean isUnknownSR = MapFragment.this.getIsUnknownSR(mapView);
                    UiUtils.setVisibility(!isUnknownSR, new View[]{MapFragment.this.measureButton});
                } catch (Exception e) {
                }

                if (!layer.isDispose()) {
                    try {
                        DebugLog.d(layer.getName() + " is dispose");
                        DebugLog.loginInFile(layer.getName() + " is dispose");
                    } catch (Exception e) {
                    }

                    layer.dispose();
                }

            }
        });
        // A tap is passed to the presenter with the current map state, which may be null if the
        // map is not drawn yet.
        this.mapView.setClickListener(new SimpleClickListener() {
            public void onClick(MapView view, TouchEvent event) {
                MapFragment.this.logEvent("main_window_click_map");
                MapFragment.this.mapPresenter.onMapViewClick(event, MapFragment.this.getMapState());
            }

            public void onLongClick(MapView view, TouchEvent event) {
                super.onLongClick(view, event);
                MapFragment.this.mapPresenter.onMapViewLongClick(event, view.getMapState());
            }
        });
        // Checks are made in order: missing permission asks for it, disabled GPS shows the
        // settings dialog, and an active measurement adds GPS vertices. Otherwise the button's own
        // handling runs.
        this.locationButton.setOnClickListener(this.locationButton.new ClickListener() {
            public void onClick(View v) {
                if (!MapFragment.this.getLocationProvider().getPermissionsGranted(false)) {
                    this.onPermissionDenied();
                } else if (!MapFragment.this.locationManager.getLocationProvider().isGPSEnabled()) {
                    MapFragment.this.showGpsError();
                } else if (MapFragment.this.measureManager.isStarted()) {
                    MeasureManager.Mode mode = MapFragment.this.measureManager.getMode();
                    if (MeasureManager.Mode.LENGTH.equals(mode)) {
                        MapFragment.this.logEvent("measure_line_gps");
                    } else if (MeasureManager.Mode.SQUARE.equals(mode)) {
                        MapFragment.this.logEvent("measure_area_gps");
                    }

                    try {
                        // The callback's return value says whether to keep receiving. An error or
                        // a null location keeps going until the last result; a real fix adds a
                        // vertex through onLocationChanged and returns true. For example, an error
                        // on a non-last result returns true, and the same error on the last result
                        // returns false.
                        MapFragment.this.getLocationProvider().start(MapFragment.this.getCastActivity(), MapFragment.this, new Function2<Result, Boolean, Boolean>() {
                            public Boolean invoke(Result result, Boolean isLastResult) {
                                boolean isContinue;
                                if ((new ErrorPresenter(MapFragment.this.getContext())).tryPresentError(result)) {
                                    isContinue = !isLastResult;
                                } else {
                                    Location location = result.getLocation();
                                    if (location == null) {
                                        isContinue = !isLastResult;
                                    } else {
                                        GeoPoint geoPoint = new GeoPoint(location, SpatialReference.wgs84());
                                        MapFragment.this.onLocationChanged(geoPoint);
                                        isContinue = true;
                                    }
                                }

                                return isContinue;
                            }
                        });
                    } catch (Exception e) {
                    }
                } else {
                    // In tracking mode on a device without a compass sensor, the user is warned
                    // with a toast before the normal click handling continues.
                    if (MapFragment.this.locationManager.getPanMode() == LocationManager.PanMode.TRACKING && !v.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
                        MapFragment.this.showToast(MapFragment.this.getString(R.string.msg_no_available_inner_compass_for_location));
                    }

                    super.onClick(v);
                }

            }

            // Request code 233 is matched in onRequestPermissionsResult, which clicks this button
            // again once either location permission is granted.
            protected void onPermissionDenied() {
                MapFragment.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 233);
            }
        });
        // The measure manager is read again on each click. Starting resets the line symbol and
        // locks the drawer closed before the presenter starts measuring; a click while measuring
        // stops it.
        this.measureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MapFragment.this.measureManager = MapFragment.this.getMeasureManager();
                if (MapFragment.this.measureManager != null && !MapFragment.this.measureManager.isStarted()) {
                    MapFragment.this.measureManager.setSymbol(SymbolUtils.createLineSymbol());
                    MapFragment.this.getCastActivity().getDrawerHelper().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    MapFragment.this.mapPresenter.startMeasure();
                } else {
                    MapFragment.this.mapPresenter.stopMeasure();
                }

            }
        });
        this.changeMeasureTypeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // POLYLINE switches to POLYGON with the area icon and fill symbol; POLYGON or
                // EMPTY switches back to POLYLINE. Any other type leaves the measurement
                // unchanged.
                Geometry.Type type = MapFragment.this.measureManager.getGeometry().getType();
                MapFragment.this.logEvent("measure_change");
                if (type == Geometry.Type.POLYLINE) {
                    MapFragment.this.logEvent("measure_area");
                    MapFragment.this.changeMeasureTypeButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_square));
                    MapFragment.this.measureManager.setSymbol(SymbolUtils.createFillSymbol());
                    MapFragment.this.measureManager.resetGeometryType(Geometry.Type.POLYGON);
                } else if (type == Geometry.Type.POLYGON || type == Geometry.Type.EMPTY) {
                    MapFragment.this.logEvent("measure_line");
                    MapFragment.this.changeMeasureTypeButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_length));
                    MapFragment.this.measureManager.setSymbol(SymbolUtils.createLineSymbol());
                    MapFragment.this.measureManager.resetGeometryType(Geometry.Type.POLYLINE);
                }

            }
        });
        // The track view decides whether the library may open, for example after a running track
        // is dealt with. Auto-saving then stops. Without a project file the library opens at once;
        // otherwise the project is saved with a state that tells the save flow to open the library
        // afterwards.
        this.openLibraryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MapFragment.this.getContext() != null) {
                    MapFragment.this.logEvent("main_window_click_library");
                    MapFragment.this.trackView.onCloseActivity(new ITrackView.CloseActivityCallBack() {
                        public void onCloseActivity() {
                            if (MapFragment.this.projectListener != null) {
                                MapFragment.this.projectListener.stopAutoSaving();
                                if (!MapFragment.this.projectListener.isProjectFileExists()) {
                                    MapFragment.this.projectListener.openLibrary();
                                } else {
                                    MapFragment.this.projectListener.saveProject(new IProjectSaveListener.ProjectSavingState.BEFORE_OPEN_LIBRARY());
                                }

                            }
                        }
                    });
                }
            }
        });
        // Each menu action runs with this fragment as its handler, which is how
        // ShowCoordinatesAction reaches onShowCoordinates.
        this.actionMenu.setActionListener(new ActionListener<GeoPoint>() {
            public void onActionClick(GeoPoint coordinates, Action action) {
                action.perform(MapFragment.this, coordinates);
            }
        });
        // When drawing ends, a non-null row is saved first; the editing-finished notification is
        // then built from the flag and the row, and it is skipped when create returns null.
        this.featureRedactor.setCreateFeatureListener(new FeatureListener() {

            public void onStopDraw(boolean isEditingRequired, StoreRow featureRow) {
                if (featureRow != null) {
                    MapFragment.this.mapPresenter.onSaveFeature(featureRow);
                }

                DENotification.EditingDidFinish notificationToShow = DENotification.EditingDidFinish.Companion.create(isEditingRequired, featureRow);
                if (notificationToShow != null) {
                    MapFragment.this.mapPresenter.handle(notificationToShow, MapFragment.this.getMapState());
                }

            }

            public void onStartDraw() {
            }

            public void onUndoFeature() {
                MapFragment.this.mapPresenter.onUndoDrawFeature();
            }
        });
        // Needs a drawn map. The last known location and the map's spatial reference go to the
        // presenter; any exception, such as a missing location manager, is swallowed.
        this.targetFeatureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (!MapFragment.this.mapView.isDrawLayers()) {
                        return;
                    }

                    Location userLocation = MapFragment.this.locationManager.getLocationProvider().getLastKnownLocation();
                    if (!MapFragment.this.mapView.isDrawLayers()) {
                        return;
                    }

                    MapState mapState = MapFragment.this.mapView.getMapState();
                    if (mapState != null) {
                        SpatialReference spatialReference = mapState.getSpatialReference();
                        MapFragment.this.mapPresenter.onTargetFeatureButtonClicked(userLocation, spatialReference);
                    }
                } catch (Exception e) {
                }

            }
        });
        this.trackView.onSetListeners();
        Iterator iterator = this.subViews.iterator();

        while (iterator.hasNext()) {
            ILifecycleView subView = (ILifecycleView) iterator.next();
            subView.onSetListeners();
        }

    }

    /**
     * A map that does not draw layers yet, or has no state, counts as unknown, so coordinate-bound
     * controls stay hidden until a real spatial reference exists.
     */
    private boolean getIsUnknownSR(MapView mapView) {
        MapState currentMapState = mapView.isDrawLayers() ? mapView.getMapState() : null;
        return currentMapState == null ||
                currentMapState.getSpatialReference().isUnknown();
    }

    /**
     * Only acts while measuring. The point shown on screen is preferred over the raw fix, and both
     * are WGS84. Without a geometry, a new polyline or polygon is started to match the mode, and
     * any other mode ignores the fix. Each fix appends a vertex, pans the camera to it and
     * restarts the measurement with the grown geometry.
     */
    private void onLocationChanged(GeoPoint geoPoint) {
        if (this.measureManager.isStarted()) {
            Location location = this.locationManager.getLocationRenderer().getRenderedLocation();
            GeoPoint currentPoint = location != null ? new GeoPoint(location, SpatialReference.wgs84()) : geoPoint;
            Geometry geometry = this.measureManager.getRawGeometry();
            if (geometry == null) {
                MeasureManager.Mode mode = this.measureManager.getMode();
                if (mode == MeasureManager.Mode.LENGTH) {
                    geometry = new Geometry(Geometry.Type.POLYLINE, SpatialReference.wgs84());
                } else {
                    if (mode != MeasureManager.Mode.SQUARE) {
                        return;
                    }

                    geometry = new Geometry(Geometry.Type.POLYGON, SpatialReference.wgs84());
                }
            }

            geometry.addPoint(currentPoint);
            this.setMapCamera((new MapCamera(currentPoint)).animate());
            this.measureManager.start(geometry);
        }
    }

    /**
     * The activity is passed only when the provider may open settings, and null otherwise. The
     * callback keeps receiving until the last result.
     */
    public void startTrack(boolean isAllowGoToSettings) {
        ILocationProvider provider = this.getLocationProvider();
        if (provider != null) {
            MainActivity activity = isAllowGoToSettings ? this.getCastActivity() : null;
            provider.start(activity, this, new Function2<Result, Boolean, Boolean>() {
                public Boolean invoke(Result result, Boolean isLastResult) {
                    return !isLastResult;
                }
            });
        }
    }

    /**
     * A provider with its own restrictions handler processes the result itself; otherwise the
     * default provider's static handler is used.
     */
    public void handleOnActivityResult(int requestCode, int resultCode) {
        ILocationProvider locationProvider = this.getLocationProvider();
        if (locationProvider != null) {
            IRestrictionsResultHandler handler = locationProvider.getRestrictionsResultHandler();
            if (handler != null) {
                handler.onActivityResult(this.getCastActivity(), requestCode, resultCode);
            } else {
                DefaultLocationProvider.handleOnActivityResult(requestCode, resultCode, locationProvider);
            }
        }

    }

    /**
     * Debounces layer exchanges: each call cancels the pending task, so only the last call within
     * one second reinitialises the map. The timer thread posts the work back to the main thread.
     * For example, three calls 300 ms apart lead to one reinit one second after the third.
     */
    public void mapListenerOnExchangeLayers() {
        if (this.reinitTimer != null) {
            this.reinitTimer.cancel();
        }

        this.reinitTimer = new Timer();
        this.reinitTimer.schedule(new TimerTask() {
            public void run() {
                MainThread mainThread = MainThread.getInstance();
                mainThread.post(new Runnable() {
                    public void run() {
                        MapFragment.this.reinitMap();
                    }
                });
            }
        }, 1000L);
    }

    public void mapListenerPresentCameraFeatureCreation(CameraEntity.Result result) {
        this.mapPresenter.onCameraFeatureCreation(result, this.getMapState());
    }

    /**
     * Does nothing without an activity or a view; hiding uses GONE, so the view frees its space.
     */
    private void bringView(View view, boolean isVisible) {
        if (this.getCastActivity() != null) {
            if (view != null) {
                if (isVisible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * The state is captured before the reinit so its projection can be compared with the new one.
     * The pair holds the layer the map was rebuilt on and whether it was converted.
     */
    private void reinitMap() {
        MapState currentState = this.mapView.getMapState();
        Pair pair = this.mapView.reinitMap(false);
        MapLayer layer = (MapLayer) pair.first;
        boolean isConverted = (Boolean) pair.second;
        this.presentReinitMessage(currentState, layer, isConverted);
    }

    /**
     * Both projections start as empty strings, so a failed read on both sides compares equal and
     * shows nothing; a null layer also shows nothing.
     */
    private void presentReinitMessage(MapState currentState, MapLayer layer, boolean isConverted) {
        String currentProjection = "";
        String savedProjection = "";

        try {
            savedProjection = currentState.getSpatialReference().getProjection();
        } catch (Exception e) {
        }

        if (layer != null) {
            try {
                MapState newState = this.mapView.getMapState();
                currentProjection = newState.getSpatialReference().getProjection();
            } catch (Exception e) {
            }

            // The message is shown only when the map projection has changed
            if (!currentProjection.equals(savedProjection)) {
                // GeoPackage layers are named by their own name; others use the source file name
                // without its extension.
                boolean isGpkg = layer instanceof GPKGMapLayer;
                String layerName = isGpkg ? layer.getName() : FileUtils.removeExtension((new File(layer.getSource())).getName());
                String toastText = "";
                String layerInfo;
                // An unconverted layer gets the cannot-reproject message with a name template for
                // its kind. A converted layer gets a message for its type: GeoPackage, graphic
                // notes, or the default format.
                if (!isConverted) {
                    String template = ADE.getString(isGpkg ? R.string.map_reinit_gpkg_name_template : R.string.map_reinit_cmf_name_template);
                    layerInfo = String.format(template, layerName);
                    toastText = String.format(ADE.getString(R.string.map_reinit_reprojection_cannot_be_done), layerInfo);
                } else {
                    if (layer instanceof GPKGMapLayer) {
                        String template = ADE.getString(R.string.map_reinit_converted_to_gpkg);
                        toastText = String.format(template, layerName);
                    } else if (layer instanceof GraphicNoteLayer) {
                        toastText = ADE.getString(R.string.map_reinit_converted_to_graphic_notes);
                    } else {
                        String template = ADE.getString(R.string.map_reinit_converted_to_cmf);
                        toastText = String.format(template, layerName);
                    }

                }

                Toast.makeText(ADE.getContext(), toastText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Needs an activity and registers at most once. After onDestroyView nulls the field, the next
     * draw registers a fresh receiver.
     */
    private void registerBroadCastReceiver() {
        if (this.getActivity() != null) {
            if (this.broadcastReceiver == null) {
                this.broadcastReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (intent != null) {
                                if (intent.getAction() != null) {
                                    // A DENotification inside the intent takes priority over the
                                    // action switch, and the handler returns after the presenter
                                    // has it.
                                    DENotification notification = DENotification.Companion.extract(intent);
                                    if (notification != null) {
                                        MapFragment.this.mapPresenter.handle(notification, MapFragment.this.getMapState());
                                        return;
                                    }

                                    // Needs a drawn map. Following is switched off first, the
                                    // camera frames the geometry at the current scale and fitted
                                    // bounds, and the panel is collapsed even when there was no
                                    // geometry.
                                    if (intent.getAction().equals(MapFragment.ACTION_ZOOM)) {
                                        if (!MapFragment.this.mapView.isDrawLayers()) {
                                            return;
                                        }

                                        MapFragment.this.setPanMode(IMapView.PanMode.NOTHING);
                                        MapState mapState = MapFragment.this.mapView.getMapState();
                                        Keeper geometryKeeper = (Keeper) intent.getSerializableExtra(MapFragment.INTENT_KEEPER_OBJECT_TO_ZOOM);
                                        Geometry geometry = geometryKeeper != null ? (Geometry) geometryKeeper.poll(true) : null;
                                        if (mapState != null && geometry != null) {
                                            MapCamera newCamera = MapPresenter.createMapCamera(geometry, mapState.getScale(), mapState.getFittedBounds());
                                            MapFragment.this.setMapCamera(newCamera);
                                        }

                                        MapFragment.this.projectListener.collapse();
                                    } else if (intent.getAction().equals(MapFragment.ACTION_PUT_MARKER)) {
                                        // Uses the same MARKER_ID that hideGraphics, startMeasure
                                        // and stopMeasure remove.
                                        MapFragment.this.putMarker(MapPresenter.MARKER_ID, (GeoPoint) intent.getSerializableExtra(MapFragment.INTENT_MARKER_GEOPOINT));
                                    } else if (intent.getAction().equals(MapFragment.ACTION_INVALIDATE)) {
                                        Keeper keeperObject = (Keeper) intent.getSerializableExtra(MapFragment.INTENT_LAYER);
                                        MapLayer layer = (MapLayer) keeperObject.poll();
                                        if (layer != null) {
                                            MapFragment.this.mapView.invalidate(layer);
                                        }
                                    } else if (intent.getAction().equals(MapFragment.ACTION_START_DRAW)) {
                                        Keeper keeperRow = (Keeper) intent.getSerializableExtra(MapFragment.INTENT_YROW);
                                        StoreRow row = (StoreRow) keeperRow.poll();
                                        // A Keeper with no row ends handling without starting an
                                        // edit.
                                        if (row == null) {
                                            return;
                                        }

                                        MapFragment.this.onEditFeature(row);
                                    } else if (intent.getAction().equals(MapFragment.ACTION_ADD_POINT_BY_GPS)) {
                                        MapFragment.this.logEvent("add_point_from_gps");
                                        // Adds a pushpin at the GPS position. The same call is
                                        // made in onRequestPermissionsResult for request code 234.
                                        MapFragment.this.mapPresenter.onAddPushpinByGps(MapFragment.this.getLocationProvider(), MapFragment.this.getLocationRenderer(), MapFragment.this.getMapState());
                                    } else if (intent.getAction().equals(MapFragment.ACTION_IDENTIFY)) {
                                        GeoPoint identifyPoint = (GeoPoint) intent.getSerializableExtra(MapFragment.INTENT_IDENTIFY_GEOPOINT);
                                        MapFragment.this.mapPresenter.onMapViewClick(identifyPoint, MapFragment.this.getMapState());
                                    } else if (intent.getAction().equals(MapFragment.ACTION_SHOW_ALL_OBJECTS)) {
                                        GeoPoint mapPoint = (GeoPoint) intent.getSerializableExtra(MapFragment.INTENT_SHOW_ALL_OBJECTS_GEOPOINT);
                                        MapFragment.this.mapSceneViewShowAllObjects(mapPoint);
                                    } else if (intent.getAction().equals(MapFragment.ACTION_CLEAR_GEOMETRY)) {
                                        MapFragment.this.mapPresenter.clearGeometry();
                                    } else if (intent.getAction().equals(BadElfLocationProvider.ACTION_BAD_ELF_CONNECTED)) {
                                        Toast.makeText(context, MapFragment.this.getString(R.string.msg_bad_elf_connected), Toast.LENGTH_SHORT).show();
                                    } else if (intent.getAction().equals(BadElfLocationProvider.ACTION_BAD_ELF_DISCONNECTED)) {
                                        if (MapFragment.this.locationManager.getLocationProvider().isGPSEnabled()) {
                                            Toast.makeText(context, MapFragment.this.getString(R.string.msg_bad_elf_connection_lost), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(context, MapFragment.this.getString(R.string.msg_bad_elf_connection_lost_no_embedded), Toast.LENGTH_LONG).show();
                                        }
                                    } else if (intent.getAction().equals(MapFragment.ACTION_ADD_TARGET_FEATURE)) {
                                        // A null point clears the target; only a real target hides
                                        // the panel.
                                        GeoPoint targetGeoPoint = (GeoPoint) intent.getSerializableExtra(MapFragment.INTENT_TARGET_FEATURE);
                                        MapFragment.this.targetView.setTargetPoint(targetGeoPoint);
                                        if (targetGeoPoint != null) {
                                            MapFragment.this.hidePanel();
                                        }
                                    } else if (intent.getAction().equals(MapFragment.ACTION_DELETE_TARGET_FEATURE)) {
                                        MapFragment.this.targetView.setTargetPoint(null);
                                    } else if (intent.getAction().equals(MapFragment.ACTION_STOP_DRAW)) {
                                        // A missing Keeper stops drawing with a null row, so the
                                        // presenter is told even when no row came with the intent.
                                        Keeper keeperRow = (Keeper) intent.getSerializableExtra(MapFragment.INTENT_YROW);
                                        StoreRow row;
                                        if (keeperRow != null) {
                                            row = (StoreRow) keeperRow.poll();
                                            MapFragment.this.mapPresenter.onStopDraw(row);
                                        } else {
                                            MapFragment.this.mapPresenter.onStopDraw(null);
                                        }
                                    } else if (MapFragment.ACTION_SHOW_SEARCH_FEATURES.equals(intent.getAction())) {
                                        // A missing Keeper or a null poll both become an empty
                                        // list, so showFeatures never gets null rows.
                                        String query = intent.getStringExtra(MapFragment.KEY_INTENT_SEARCH_QUERY);
                                        Keeper searchRowsKeeper = (Keeper) intent.getSerializableExtra(MapFragment.KEY_INTENT_KEEPER_SEARCH_DATA);
                                        List featureRows = searchRowsKeeper == null ? Collections.emptyList() : (List) searchRowsKeeper.poll(true);
                                        if (featureRows == null) {
                                            featureRows = Collections.emptyList();
                                        }

                                        MapFragment.this.mapPresenter.showFeatures(query, featureRows);
                                    } else if (MapFragment.ACTION_CLEAR_SEARCH_RESULTS.equals(intent.getAction())) {
                                        MapFragment.this.mapPresenter.onClearSearchResults();
                                    } else if (LineMenuFragment.ACTION.equals(intent.getAction())) {
                                        Serializable item = intent.getSerializableExtra(LineMenuFragment.ACTION_MENU_ITEM);
                                        if (item instanceof AddFeatureItem) {
                                            MapFragment.this.mapPresenter.onAddFeatureMenuItemClick((AddFeatureItem) item, MapFragment.this.getMapState());
                                        } else if (item instanceof TrackItem) {
                                            MapFragment.this.trackView.handleTrackButtonClick(new ITrackPresenter.TrackCallback() {
                                                public void onCreateTrack() {
                                                    TrackItem trackItem = (TrackItem) item;
                                                    switch (trackItem) {
                                                        case Line:
                                                            MapFragment.this.logEvent("main_window_click_gpstrack_start");
                                                            break;
                                                        case Polygon:
                                                            MapFragment.this.logEvent("main_window_click_gpspolygon_start");
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    MapFragment.this.mapPresenter.onCreateTrack((TrackItem) item);
                                                }
                                            });
                                        } else if (item instanceof GraphicNoteMenuItem) {
                                            MapFragment.this.getCastActivity().getGraphicNoteMenuFragment().setButtonImage(((GraphicNoteMenuItem) item).getButtonImage());
                                            MapFragment.this.getCastActivity().getGraphicNoteFragment().graphicNoteViewPresent(((GraphicNoteMenuItem) item).getType());
                                        } else if (item instanceof ActionItem) {
                                            MapFragment.this.mapSceneViewHandleActionItem((ActionItem) item);
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            DebugLog.d(e.getMessage());
                        }

                    }
                };
                FragmentActivity activity = this.getActivity();
                if (activity != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_SHOW_ALL_OBJECTS);
                    filter.addAction(ACTION_ZOOM);
                    filter.addAction(ACTION_INVALIDATE);
                    filter.addAction(ACTION_START_DRAW);
                    filter.addAction(ACTION_STOP_DRAW);
                    filter.addAction(ACTION_IDENTIFY);
                    filter.addAction(ACTION_PUT_MARKER);
                    filter.addAction(ACTION_ADD_TARGET_FEATURE);
                    filter.addAction(ACTION_DELETE_TARGET_FEATURE);
                    filter.addAction(ACTION_ADD_POINT_BY_GPS);
                    filter.addAction(ACTION_CLEAR_GEOMETRY);
                    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                    filter.addAction(BadElfLocationProvider.ACTION_BAD_ELF_CONNECTED);
                    filter.addAction(BadElfLocationProvider.ACTION_BAD_ELF_DISCONNECTED);
                    filter.addAction(ACTION_CLEAR_SEARCH_RESULTS);
                    filter.addAction(ACTION_SHOW_SEARCH_FEATURES);
                    filter.addAction(LineMenuFragment.ACTION);
                    filter.addAction(DENotification.INTENT_ACTION);
                    // Registered as not exported, so only broadcasts sent from within the app
                    // (plus protected system broadcasts) reach this receiver.
                    ContextCompat.registerReceiver(activity, this.broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
            }
        }
    }

    public MapView getMapView() {
        return this.mapView;
    }

    /**
     * False while settings are not loaded yet.
     */
    public boolean isDebugMode() {
        return this.settingsManager != null && this.settingsManager.isDebugModeOn();
    }

    /**
     * In debug mode the location manager shows its debug callout instead of the info callout.
     */
    public void setupCallout(boolean isDebugMode) {
        if (this.locationManager != null) {
            this.locationManager.setDebugMode(isDebugMode);
        }
    }

    public void showSharedCoordinates(GeoPoint center, Double scale) {
        this.getCastActivity().showGeoPointInfo(center, scale);
    }

    /**
     * Identifies the features at the point on the calling thread and passes the results to the
     * objects screen in a Keeper together with the point.
     */
    public void mapSceneViewShowAllObjects(GeoPoint mapPoint) {
        Intent intentObjects = new Intent(this.getActivity(), ObjectsActivity.class);
        Keeper identifyRowsKeeper = new Keeper(IdentifyData.create(mapPoint, this.mapView.identify(mapPoint)));
        intentObjects.putExtra(ObjectsActivity.KEY_INTENT_KEEPER_DETECT_DATA, identifyRowsKeeper);
        this.startActivity(intentObjects);
    }

    public MapView mapSceneViewGetCoreView() {
        return this.mapView;
    }

    public void mapSceneViewCollapsePanel() {
        this.projectListener.collapse();
    }

    /**
     * Taps on the map identify features unless the graphic note editor takes them.
     */
    public boolean mapSceneViewIsIdentifiable() {
        return !this.getCastActivity().getGraphicNoteFragment().getState().isPresented();
    }

    public void mapSceneViewPresentGraphicNote(GraphicNote graphicNote) {
        this.getCastActivity().getGraphicNoteFragment().graphicNoteViewPresent(graphicNote);
    }

    /**
     * The map's picture goes to a PDF shown in PDFActivity; a bookmark of the extent is made by the
     * legend's bookmarks view.
     */
    public void mapSceneViewHandleActionItem(ActionItem actionItem) {
        if (actionItem == ActionItem.PROJECT_SHARE) {
            this.presentShareSource(this.getCastActivity().getProjectShareSource());
        } else if (actionItem == ActionItem.EXPORT_PDF) {
            // Exporting runs through SavePdfInteractor; on success the file opens in PDFActivity,
            // and on failure a long toast is shown.
            new SavePdfInteractor(new FileRepository(this.getContext()), new ResourceRepository(this.getContext())).execute(this.mapView, new SavePdfInteractor.Callback() {
                public void onLoaded(File file) {
                    Intent intent = new Intent(MapFragment.this.getActivity(), PDFActivity.class);
                    intent.putExtra(TemplateActivity.KEY_INTENT_PARAMETERS, new PDFActivity.Parameters.FILE(file));
                    MapFragment.this.startActivity(intent);
                }

                public void onFailedLoad() {
                    Toast.makeText(ADE.getContext(), R.string.msg_export_failed, Toast.LENGTH_LONG).show();
                }
            });
        } else if (actionItem == ActionItem.ADD_BOOKMARK) {
            this.getCastActivity().getDrawerHelper().getFirstMenu().getBookmarksView().createBookmark(new BookmarkType.EXTENT(null));
        }
    }

    /**
     * The plain name is the geometry type's; a unique one takes the first free number after it
     * among the data sets of the default GeoPackage.
     */
    public String getDataSetName(Geometry.Type type, boolean uniqueName) {
        // Locale.US keeps the lower-casing the same on every device. For example, "POLYLINE"
        // cannot become a dotted-less variant under a Turkish locale.
        String name = type.name().toLowerCase(Locale.US);
        if (!uniqueName) {
            return name;
        }
        List<String> names = LayerManager.Companion.getDataSetNames();
        String result = name;
        // Example: for POLYGON with "polygon" and "polygon_1" taken, the loop tries "polygon_1"
        // and then returns "polygon_2".
        for (int i = 1; names.contains(result); i++) {
            result = name + "_" + i;
        }
        return result;
    }

    /**
     * Moves the camera for the panel's current slide offset.
     */
    public void adjustMapContext() {
        MapContext.adjustCamera(this.mapView, this.getCastActivity(), MapContext.Companion.slideOffset(this.getCastActivity()));
    }

    public void stopTargetTracking() {
        this.targetView.setTargetPoint(null);
    }

    /**
     * Without a position the user is offered the location settings.
     */
    public void onFastFeatureFailed() {
        this.showGpsError();
    }

    public void showToGPSLocationDialog(Message message, IView.DialogCallback callback) {
        this.showDialog(message, callback);
    }

    /**
     * Back in the window, for example from the location settings, the location updates start
     * again.
     */
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && this.mapView != null && this.mapView.isDrawLayers()) {
            this.startLocationManager(false, false);
        }
    }

    public CMControlSet getControls() {
        return this.controls;
    }

    public CMControlSet mapSceneViewGetControls() {
        return this.controls;
    }

    public void openTrackJournal() {
        this.startActivityForResult(new Intent(this.getActivity(), TrackJournalActivity.class), REQUEST_CODE_TRACK_JOURNAL, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
    }

    /**
     * The track chosen in the journal comes back here to become a feature.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled journal or a missing result leaves the presenter untouched.
        if (requestCode == REQUEST_CODE_TRACK_JOURNAL && resultCode == android.app.Activity.RESULT_OK && data != null) {
            this.mapPresenter.onTrackJournalDidSelect((StorageOutput) data.getSerializableExtra(TrackJournalFragment.Companion.getKEY_INTENT_OUTPUT()));
        }
    }

    public ImageButton getLegendButton() {
        return this.legendButton;
    }

    public MapPresenter getPresenter() {
        return this.mapPresenter;
    }

    public TargetView getTargetFeatureView() {
        return this.targetView;
    }

    /**
     * Needs the project listener. Markers and pending identify panels are dropped before the
     * presenter starts editing the row.
     */
    public void onEditFeature(StoreRow storeRow) {
        if (this.projectListener != null) {
            this.hideGraphics();
            this.mapPresenter.onPanelEditButtonClick(storeRow, this.getMapState());
        }
    }

    @Override
    public void fillPanelWithShowObjectResult(DetectRow detectRow, GeoPoint geoPoint, boolean isFromSearch, boolean isAllowZoomToObject) {
        // Each waiting panel gets the result once; the list is then emptied, so later results need
        // a new showPanel.
        Iterator iterator = this.identifyListeners.iterator();

        while (iterator.hasNext()) {
            IdentifyListener identifyListener = (IdentifyListener) iterator.next();
            identifyListener.onShowObject(detectRow, geoPoint, isFromSearch, isAllowZoomToObject);
        }

        this.identifyListeners.clear();
    }

    /**
     * The point goes to a new PanelPager as an argument; any failure to show it is ignored.
     */
    public void showCoordinates(GeoPoint geoPoint) {
        try {
            PanelPager panelPager = new PanelPager();
            Bundle bundle = new Bundle();
            bundle.putSerializable(PanelPager.KEY_BUNDLE_GEO_POINT, geoPoint);
            panelPager.setArguments(bundle);
            this.projectListener.show(panelPager, false);
        } catch (Exception e) {
        }

    }

    @Override
    public void startDraw(LegendLayerImpl layer, FeatureCreation.InitData initData) {
        this.mapPresenter.startDraw(layer, initData);
    }

    /**
     * A layer that was already disposed is not added.
     */
    public void addLayer(MapLayer layer) {
        if (!layer.isDispose()) {
            this.getMapView().addLayer(layer);
        }
    }

    public void addLayerListener(LayerListener listener) {
        this.getMapView().addLayerListener(listener);
    }

    public void removeLayer(MapLayer layer, boolean isReinit) {
        this.mapPresenter.onRemoveLayer(layer, isReinit);
    }

    /**
     * Scale saving is enabled before the restore, so the restored scale is written back. The pan
     * mode is restored while saving is still off and enabled only after, so restoring does not
     * write the mode again.
     */
    public void setAutoSaveMapState() {
        this.isIgnoreScale = false;
        this.restoreScale();
        this.restorePanMode();
        this.isIgnorePanMode = false;
    }

    /**
     * The map's own back handling, as MainActivity asks for it before its own.
     */
    public void onBackPressed() {
        this.mapPresenter.onBackPressed();
    }

    /**
     * With the panel visible, back goes straight to the presenter and the listener. With the panel
     * hidden, the track view is asked first and both run only from its callback.
     */
    public void onBackPressed(final BackPressedListener listener) {
        if (this.projectListener.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            this.mapPresenter.onBackPressed();
            listener.onBackPressed();
        } else {
            this.trackView.onCloseActivity(new ITrackView.CloseActivityCallBack() {
                public void onCloseActivity() {
                    MapFragment.this.mapPresenter.onBackPressed();
                    listener.onBackPressed();
                }
            });
        }

    }

    public void stopTrack() {
        this.trackView.stopTrack();
    }

    /**
     * Any open action dialog is cancelled before the coordinates dialog opens.
     */
    public void onShowCoordinates(GeoPoint coordinates) {
        this.cancelActionDialog();
        CoordinatesDialog dialog = new CoordinatesDialog(this.getCastActivity());
        dialog.show(coordinates);
    }

    public ILocationProvider getLocationProvider() {
        return this.mapView.getLocationManager().getLocationProvider();
    }

    public LocationRenderer getLocationRenderer() {
        return this.mapView.getLocationManager().getLocationRenderer();
    }

    public void setTargetCompass(float azimuth, float pitch) {
        if (this.targetView != null) {
            this.targetView.setTargetCompass(azimuth, pitch);
        }

    }

    /**
     * While a target symbol is shown, the location button stops taking clicks;
     * resetNavigationSymbol restores both.
     */
    public void setTargetNavigationSymbol() {
        this.targetView.setTargetNavigationSymbol();
        this.locationButton.setClickable(false);
    }

    public void resetNavigationSymbol() {
        this.setNavigationSymbol();
        this.locationButton.setClickable(true);
    }

    /**
     * TRACKING and NAVIGATION map to the location manager's modes of the same name; any other
     * value becomes NOTHING.
     */
    public void setPanMode(IMapView.PanMode panMode) {
        switch (panMode) {
            case TRACKING:
                this.mapView.getLocationManager().setPanMode(LocationManager.PanMode.TRACKING);
                break;
            case NAVIGATION:
                this.mapView.getLocationManager().setPanMode(LocationManager.PanMode.NAVIGATION);
                break;
            default:
                this.mapView.getLocationManager().setPanMode(LocationManager.PanMode.NOTHING);
        }

    }

    /**
     * Returns null when there is no map view, the map draws no layers yet, or reading the state
     * fails.
     */
    private MapState getMapState() {
        MapState mapState = null;

        try {
            if (this.mapView != null) {
                if (this.mapView.isDrawLayers()) {
                    mapState = this.mapView.getMapState();
                }
            }
        } catch (Exception e) {
        }

        return mapState;
    }

    /**
     * The state is read before removal so presentReinitMessage can compare projections. Without
     * isReinit the removal and reinit still happen, but no message is shown.
     */
    public void removeMapLayer(MapLayer layer, boolean isReinit) {
        MapState currentState = this.mapView.getMapState();
        Pair pair = this.getMapView().removeLayerWithReinit(layer);
        if (isReinit) {
            this.presentReinitMessage(currentState, (MapLayer) pair.first, (Boolean) pair.second);
        }

    }

    public void showSaveProjectDialog(String projectName) {
        Context context = this.getContext();
        if (context != null) {
            // The callback runs on every edit (alwaysCallInputCallback). Empty text shows an error
            // and disables Save. Otherwise the validator's result sets both the error (its
            // message, or a generic one) and whether Save is enabled. The dialog is not
            // cancelable, so it closes only through Save.
            new MaterialDialog.Builder(context).title(R.string.header_input_string).content(R.string.msg_layer_name).input(null, projectName, false, new MaterialDialog.InputCallback() {
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    ProjectNameValidator validator = new ProjectNameValidator();
                    EditText editText = dialog.getInputEditText();
                    if (editText != null) {
                        String inputText = String.valueOf(editText.getText());
                        if (inputText.isEmpty()) {
                            editText.setError(MapFragment.this.getString(R.string.msg_project_name_empty));
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                        } else {
                            com.zenvozo.ade.core.validation.validator.Result result = validator.validate(inputText);
                            if (!result.isValid()) {
                                Message message = result.getMessage();
                                editText.setError(message == null ? MapFragment.this.getString(R.string.msg_failed_name_file) : String.valueOf(message.getDescription()));
                            }

                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(result.isValid());
                        }

                    }
                }
            }).inputType(InputType.TYPE_CLASS_TEXT).alwaysCallInputCallback().positiveText(R.string.dlg_btn_save).onPositive(new MaterialDialog.SingleButtonCallback() {
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    EditText editText = dialog.getInputEditText();
                    if (editText != null) {
                        // The name goes to the project listener together with a storage view of
                        // the current map.
                        MapFragment.this.projectListener.onSaveProject(String.valueOf(editText.getText()), new MapViewStorage(MapFragment.this.getMapView()));
                    }

                }
            }).cancelable(false).show();
        }
    }

    public void setEnableMoveTouch(boolean isEnable) {
        this.mapView.setEnableMoveTouches(isEnable);
    }

    /**
     * The compass view is shown or hidden together with the target button.
     */
    public void setTargetButton(boolean isShow) {
        if (this.targetView != null) {
            this.targetView.setTargetButton(isShow);
            this.setCompassView(isShow);
        }

    }

    /**
     * The compass shows while a target or the circular ruler of the settings needs it; the ruler
     * counts in the measure units of the settings.
     */
    private void setCompassView(boolean isTargetVisible) {
        this.targetView.setCompassView(isTargetVisible, this.settingsManager.isCircularRulerOn(),
                MeasureUnits.FEET.equals(this.settingsManager.getMeasureUnits()));
    }

    public void setAddFeature(boolean isShow) {
        this.targetView.setAddFeature(isShow);
    }

    public void putTargetMarker(int featureId, GeoPoint geoPoint) {
        this.targetView.putTargetMarker(featureId, geoPoint);
    }

    /**
     * The point is brought into the map's projection first; if that fails or yields null, no
     * marker is put. A pushpin id of -1 uses the default drawable, and any other id indexes the
     * pushpin_icons array. Any error drops the marker silently.
     */
    public void putMarker(int markerId, GeoPoint point) {
        try {
            GeoPoint newPoint = this.getMapPoint(point);
            if (newPoint == null) {
                return;
            }

            int pushpinType = this.settingsManager.getPushpinId();
            Bitmap bitmap;
            if (pushpinType == -1) {
                bitmap = ((BitmapDrawable) this.getDrawable(R.drawable.img_marker)).getBitmap();
            } else {
                TypedArray ta = this.getResources().obtainTypedArray(R.array.pushpin_icons);
                bitmap = SVGUtils.getBitmap(ta.getResourceId(pushpinType, 7));
                ta.recycle();
            }

            this.graphicsManager.putGraphics(new Marker(markerId, newPoint, bitmap));
        } catch (Exception e) {
        }

    }

    /**
     * Returns null if the point has no spatial reference, the map is not drawn, there is no state,
     * or the cast fails. A point whose projection string differs is cast to the map's reference; a
     * matching one is returned as is.
     */
    private GeoPoint getMapPoint(GeoPoint geoPoint) {
        try {
            SpatialReference markerReference = geoPoint.getSpatialReference();
            if (markerReference == null) {
                return null;
            }

            if (!this.mapView.isDrawLayers()) {
                return null;
            }

            MapState mapState = this.getMapState();
            if (mapState == null) {
                return null;
            }

            SpatialReference mapReference = mapState.getSpatialReference();
            if (!markerReference.getProjection().equals(mapReference.getProjection())) {
                return geoPoint.castToProjection(mapReference);
            }
        } catch (Exception e) {
            return null;
        }

        return geoPoint;
    }

    public void removeTargetGraphics() {
        this.graphicsManager.removeGraphics(TargetPresenter.TARGET_MARKER_ID);
    }

    public void setMapCamera(MapCamera mapCamera) {
        this.mapView.setMapCamera(mapCamera, true);
    }

    /**
     * Writes NOTHING to the repository directly, whatever isIgnorePanMode says, so the next
     * restore will not bring back following.
     */
    public void resetPanMode() {
        this.panModeRepository.setPanMode(LocationManager.PanMode.NOTHING);
        this.mapView.getLocationManager().setPanMode(LocationManager.PanMode.NOTHING);
    }

    public void invalidateLayer(MapLayer layer) {
        this.mapView.invalidate(layer);
    }

    public void requestLocationPermissions(int requestCode) {
        this.trackView.requestLocationPermissions(requestCode);
    }

    /**
     * The panel height is set to the bottom menu plus the creation header before the panel opens.
     * The show is delayed 100 ms when neither instant opening nor a collapsed panel applies, and
     * 500 ms otherwise. If the state was saved in the meantime, the panel is not shown and the
     * presenter is told it is hidden, because a fragment transaction cannot be committed after
     * state is saved.
     */
    @Override
    public void presentFeatureCreation(FeatureCreation.InitData initData, boolean isOpenInstantly) {
        this.hideGraphics();
        final PanelPager panel = new PanelPager();
        Bundle args = new Bundle();
        args.putSerializable(PanelPager.KEY_BUNDLE_STORE_ROW, initData.getStoreRow());
        args.putSerializable(PanelPager.KEY_BUNDLE_CREATION_UISTATE, initData.getState());
        args.putSerializable(PanelPager.KEY_BUNDLE_CREATION_DRAWING_TYPE, initData.getMethod());
        boolean lastStateCollapsed = this.getCastActivity().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
        this.getCastActivity().setPanelHeight(this.getDimensionPixelSize(R.dimen.frg_map_bottom_menu_size) + this.getDimensionPixelSize(R.dimen.callout_header_height_creation));
        panel.setArguments(args);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (MapFragment.this.isStateSaved()) {
                        MapFragment.this.mapPresenter.onPanelHidden(MapFragment.this.isLandscapeLayout());
                        return;
                    }

                    MapFragment.this.projectListener.show(panel, true);
                    MapFragment.this.logEvent("panel_feature_show");
                } catch (Exception e) {
                }

            }
        }, !isOpenInstantly && !lastStateCollapsed ? 100L : 500L);
    }

    public void showMessageCancelDirectionTracking() {
        InfoDialog infoDialog = new InfoDialog(this.getCastActivity(), false);
        String no = this.getString(R.string.no);
        String yes = this.getString(R.string.yes);
        // The order of the buttons decides which result is positive; the check below acts only on
        // BUTTON_POSITIVE.
        String[] buttons = new String[]{no, yes};
        infoDialog.show(new Message(R.string.header_attention, R.string.msg_cancel_track), buttons);
        infoDialog.setResultListener(new ResultListener() {
            public boolean onResult(Dialog dialog) {
                // Only the positive result (yes) clears the target, through the same broadcast the
                // receiver handles.
                if (dialog.getResult() == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(MapFragment.ACTION_DELETE_TARGET_FEATURE);
                    if (MapFragment.this.getActivity() != null) {
                        MapFragment.this.getActivity().sendBroadcast(intent);
                    }
                }

                return true;
            }
        });
    }

    /**
     * Skipped once the state is saved. The pager is registered as a waiting listener before it is
     * shown, so it receives the next identify result.
     */
    public void showPanel() {
        this.logEvent("panel_feature_show");

        try {
            if (this.isStateSaved()) {
                return;
            }

            PanelPager panelPager = new PanelPager();
            this.identifyListeners.add(panelPager);
            this.projectListener.show(panelPager, false);
        } catch (Exception e) {
        }

    }

    public void flash(Geometry geometry) {
        this.mapView.flash(geometry, FLASH_DURATION);
    }

    /**
     * Same one-shot delivery as fillPanelWithShowObjectResult, for a list of identify results.
     */
    public void fillPanelWithIdentifyResults(List<? extends DetectResult> identifyResults, GeoPoint geoPoint) {
        Iterator iterator = this.identifyListeners.iterator();

        while (iterator.hasNext()) {
            IdentifyListener identifyListener = (IdentifyListener) iterator.next();
            identifyListener.onIdentify((List) identifyResults, geoPoint);
        }

        this.identifyListeners.clear();
    }

    public void setTargetLength(String length) {
        this.valueTextView.setText(length);
    }

    /**
     * Needs a context and shows at most one dialog at a time. The positive button opens the system
     * location-source settings, and both buttons dismiss the dialog.
     */
    public void showGpsError() {
        Context context = this.getContext();
        if (context != null) {
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = (new MaterialDialog.Builder(context)).content(com.zenvozo.carrymap.track.R.string.track_msg_gps_settings).negativeText(android.R.string.cancel).canceledOnTouchOutside(false).positiveText(com.zenvozo.carrymap.track.R.string.track_dlg_btn_settings).onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
            }

        }
    }

    public void showTrackCancelDialog() {
        this.trackView.showTrackCancelDialog();
    }

    public void cancelActionDialog() {
        if (this.actionDialog != null && !this.actionDialog.isDispose()) {
            this.actionDialog.cancel();
        }

    }

    public void hidePanel() {
        this.projectListener.hide();
    }

    public void performStopTrack() {
        this.trackView.handleTrackButtonClick(null);
    }

    public MeasureManager getMeasureManager() {
        return this.measureManager;
    }

    /**
     * Mirrors startMeasure: it hides the toolbar, shows the track, add-feature and actions layouts
     * again, and resets the symbol and icons to line mode.
     */
    public void stopMeasure() {
        this.toolbar.setVisibility(View.GONE);
        this.graphicsManager.removeGraphics(MapPresenter.MARKER_ID);
        this.measureManager.setSymbol(SymbolUtils.createLineSymbol());
        this.getCastActivity().getTrackLayout().setVisibility(View.VISIBLE);
        this.getCastActivity().getAddFeatureLayout().setVisibility(View.VISIBLE);
        this.getCastActivity().getShowActionsLayout().setVisibility(View.VISIBLE);
        this.measureButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure));
        this.changeMeasureTypeButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_length));
        this.changeMeasureTypeButton.setVisibility(View.GONE);
    }

    /**
     * Hides the panel and any marker, then the layouts that compete with measuring; the type
     * switch button appears in line mode.
     */
    public void startMeasure() {
        this.toolbar.setVisibility(View.VISIBLE);
        this.hidePanel();
        this.graphicsManager.removeGraphics(MapPresenter.MARKER_ID);
        this.getMeasureManager().setSymbol(SymbolUtils.createLineSymbol());
        this.getCastActivity().getTrackLayout().setVisibility(View.GONE);
        this.getCastActivity().getAddFeatureLayout().setVisibility(View.GONE);
        this.getCastActivity().getShowActionsLayout().setVisibility(View.GONE);
        this.measureButton.setImageDrawable(ADE.getDrawable(R.drawable.img_measure_enabled));
        this.changeMeasureTypeButton.setVisibility(View.VISIBLE);
    }

    public void onStartTrack(TrackKey key) {
        this.trackView.onStartTrack(key);
    }

    public void onStopTrack() {
        this.trackView.onStopTrack();
    }

    public void trackViewDidFinish(Geometry geometry) {
        this.mapPresenter.onTrackDidFinish(geometry);
    }

    public void addLocationListener(LocationListener locationListener) {
        this.targetView.addLocationListener(locationListener);
    }

    public void removeLocationListener(LocationListener locationListener) {
        this.targetView.removeLocationListener(locationListener);
    }

    public void onShowAllGraphicNotes() {
        this.mapPresenter.onShowAllGraphicNotes();
    }

    public void onRedactingFailure(MapPresenter.FailType failType) {
        Intent intent = new Intent(InfoPanel.ACTION_EDITING_FAILURE);
        if (this.getActivity() != null) {
            this.getActivity().sendBroadcast(intent);
        }

        if (failType == MapPresenter.FailType.GEOMETRY_EDITING) {
            Toast.makeText(ADE.getContext(), R.string.msg_cant_save_geometry, Toast.LENGTH_LONG).show();
        } else if (failType == MapPresenter.FailType.GPKGLAYER_NOT_SELECTED) {
            Toast.makeText(ADE.getContext(), R.string.feature_creation_choose_layer, Toast.LENGTH_LONG).show();
        } else if (failType == MapPresenter.FailType.FIELDS_EDITING) {
            Toast.makeText(ADE.getContext(), R.string.msg_cant_save_fields, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void showProjectRenameSnackBar(String name) {
        Snackbar snackbar = Snackbar.make(this.getMapView(), this.getString(R.string.frg_map_save_project) + " " + name, Snackbar.LENGTH_LONG);
        snackbar.setAction(this.getString(R.string.frg_map_rename_project), new View.OnClickListener() {
            public void onClick(View view) {
                if (MapFragment.this.projectListener != null) {
                    MapFragment.this.showSaveProjectDialog(MapFragment.this.projectListener.getProjectName());
                }

            }
        });
        snackbar.show();
    }

    public boolean isTargetStarted() {
        return this.targetView != null && this.targetView.isTargetStarted();
    }

    public void showToast(String text) {
        Toast.makeText(this.getContext(), text, Toast.LENGTH_LONG).show();
    }

    public void refreshLayer(MapLayer layer) {
        this.mapView.invalidate(layer);
    }

    public void showOnMap(Graphics graphics) {
        this.graphicsManager.putGraphics(graphics);
    }

    public void removePushpinGraphics(List<? extends Graphics> images) {
        this.graphicsManager.removeAllGraphics(images);
    }

    /**
     * Bottom buttons show only in portrait; in landscape they stay hidden.
     */
    public void showMapButtons() {
        if (this.isLandscapeLayout()) {
            this.setBottomButtons(false);
        } else {
            this.setBottomButtons(true);
        }

    }

    public void hideGraphics() {
        this.graphicsManager.removeGraphics(MapPresenter.MARKER_ID);
        this.identifyListeners.clear();
    }

    /**
     * Hiding always applies. Showing applies only while the panel is hidden, and then only if the
     * settings allow zoom buttons. For example, isShow true with the panel collapsed changes
     * nothing.
     */
    public void setZoomButton(boolean isShow) {
        if (!isShow || this.getCastActivity().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            SettingsManager settingsManager = new SettingsManager(this.getContext());
            this.zoomButtons.setVisibility(isShow && settingsManager.isShowZoomButtons() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * The location button also needs a known spatial reference to appear.
     */
    public void setBottomButtons(boolean isShow) {
        this.openLibraryButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        this.locationButton.setVisibility(!this.getIsUnknownSR(this.mapView) && isShow ? View.VISIBLE : View.GONE);
        this.compassButton.setVisible(isShow);
    }

    public void mapSceneViewRefresh() {
        this.mapView.refresh();
    }

    /**
     * Collapses the panel, then offers point, line and polygon creation at the given point and
     * opens the menu as if its button had been pressed.
     */
    public void mapSceneViewPresentAddFeatureMenu(GeoPoint mapPoint) {
        this.projectListener.collapse();
        AddFeatureFragment fragment = this.getCastActivity().getAddFeatureFragment();
        ArrayList items = new ArrayList();
        items.add(new AddFeatureItem.Point(mapPoint));
        items.add(new AddFeatureItem.Line(mapPoint));
        items.add(new AddFeatureItem.Polygon(mapPoint));
        fragment.setAddFeatureItems(items);
        fragment.onButtonClick();
    }

    public void mapSceneViewSetAddFeatureButtonImage(Drawable buttonImage) {
        this.getCastActivity().getAddFeatureFragment().setButtonImage(buttonImage);
    }

    public void mapSceneViewSetAddGraphicNoteButtonImage(Drawable buttonImage) {
        this.getCastActivity().getGraphicNoteMenuFragment().setButtonImage(buttonImage);
    }

    /**
     * If a graphic-note layer is present, it is redrawn when loaded and the method stops, so only
     * the first such layer counts. Otherwise a layer is created, added to the project and the
     * legend, and once it has loaded it is redrawn and the project is saved.
     */
    public void mapSceneViewPresentGraphicNotesLayer() {
        for (MapLayer layer : this.mapView.getLayers()) {
            if (layer instanceof GraphicNoteLayer) {
                if (layer.isLoad()) {
                    this.mapView.invalidate(layer);
                }
                return;
            }
        }

        GraphicNoteItem entity = new GraphicNoteItem(null);
        LegendLayerImpl legendLayer = (LegendLayerImpl) entity.createLayers().get(0);
        this.getCastActivity().addLegendLayerInProject(legendLayer);
        this.getCastActivity().onAddLegendLayer(legendLayer);
        LayerLoader layerLoader = new LayerLoader(new DisposeHelper());
        layerLoader.waitLoad(legendLayer.getMapLayer(), new LayerLoader.Callback() {
            public void onLoad(MapLayer resultLayer) {
                MapFragment.this.mapView.invalidate(resultLayer);
                MapFragment.this.getCastActivity().saveProject(new IProjectSaveListener.ProjectSavingState.Creatable.AFTER_ADD_SOURSE());
            }
        });
    }

    /**
     * INVISIBLE keeps the menu's space in the layout. Hiding also shrinks the panel to the callout
     * header and allows hiding by fling; showing does not undo these.
     */
    public void mapSceneViewSetBottomViewHidden(boolean isHidden) {
        this.getCastActivity().findViewById(R.id.frg_map_bottom_menu).setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
        if (isHidden) {
            this.getCastActivity().setPanelHeight(ADE.getDimensionPixelSize(R.dimen.callout_header_height));
            this.getCastActivity().setHideWithFling(true);
        }

    }

    public GPKGMapLayer mapSceneViewGetLayerForCreation(Geometry.Type type) {
        return EditableLayersListEntity.Companion.getLastObjectCreatedLayer(type, this);
    }

    public void mapSceneViewUpdateLastObjectCreation(GPKGMapLayer gpkgLayer) {
        EditableLayersListEntity.Companion.updateLastObjectCreation(gpkgLayer, this);
    }

    /**
     * On API 23 and up, the app's camera screen gets a new photo file path and, if available, the
     * current location. Older versions open the gallery picker. Both start from the activity with
     * the same request code.
     */
    public void mapSceneViewPresentCameraCreation() {
        MainActivity activity = this.getCastActivity();
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent(activity, CameraActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(CameraActivity.Mode.Photo.getIntentKey(), (new PhotoUtils(activity)).getPhotoFile().getPath());
            Location geoPoint = this.getLocationProvider().getLocation();
            if (geoPoint != null) {
                bundle.putParcelable(CameraActivity.INTENT_KEY_LOCATION, geoPoint);
            }

            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA_FEATURE_CREATION, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA_FEATURE_CREATION, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
        }

    }

    /**
     * Needs a drawn map and a state. A missing scale or rotation keeps the current one. Unless
     * navigating, following stops, and the provider's action is cancelled only if isStopNavigation
     * is set. For example, a null scale and rotation with a new point just pans the map to the
     * point.
     */
    public void mapSceneViewZoomToPoint(GeoPoint point, Double scale, Double rotate, boolean isAnimate, boolean isStopNavigation) {
        MapView mapView = this.mapView;
        if (!mapView.isDrawLayers()) {
            return;
        }

        MapState state = mapView.getMapState();
        if (state == null) {
            return;
        }

        if (scale == null) {
            scale = state.getPlanarScale();
        }

        if (rotate == null) {
            rotate = state.getRotation();
        }

        if (this.locationManager != null) {
            if (!this.locationManager.getPanMode().equals(LocationManager.PanMode.NAVIGATION)) {
                this.locationManager.setPanMode(LocationManager.PanMode.NOTHING);
                ILocationProvider provider = this.locationManager.getLocationProvider();
                if (provider != null && isStopNavigation) {
                    provider.cancelAction();
                }
            }
        }

        mapView.getMapController().moveTo(point, scale.doubleValue(), rotate.doubleValue(), isAnimate, false);
    }

    public void mapSceneViewShowMessage(String message) {
        Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Acts if either fine or coarse location was granted. Code 233 retries the location button
     * click, and 234 adds a pushpin by GPS; in every granted case, tracking restarts and the
     * target view is told. The track view is told even when both were denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int indexFine = Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_FINE_LOCATION);
        int indexCoarse = Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (indexFine != -1 && grantResults[indexFine] == PackageManager.PERMISSION_GRANTED || indexCoarse != -1 && grantResults[indexCoarse] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 233:
                    this.locationButton.performClick();
                    break;
                case 234:
                    this.mapPresenter.onAddPushpinByGps(this.getLocationProvider(), this.getLocationRenderer(), this.getMapState());
                    break;
                default:
                    break;
            }

            this.startTrack(false);
            this.targetView.onRequestPermissionResult(requestCode);
        }

        this.trackView.onRequestPermissionResult(requestCode);
    }

    /**
     * Only a manager that already exists gets the saved state.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (this.locationButton != null) {
            LocationManager manager = this.locationButton.getLocationManager();
            // The bundle is null on a first start, when there is no state to restore.
            if (manager != null && savedInstanceState != null) {
                manager.onRestoreInstanceState(savedInstanceState);
            }
        }

    }

    /**
     * The view is rebound and the location manager taken again with a fresh navigation symbol;
     * tracking restarts only if the button has a provider. Failures here are ignored so that the
     * rest of resume runs.
     */
    public void onResume() {
        super.onResume();
        this.projectListener.bindView();

        try {
            if (this.locationButton != null) {
                this.locationManager = this.mapView.getLocationManager();
                this.setNavigationSymbol();
                if (this.locationButton.getLocationProvider() != null) {
                    this.startLocationManager(true, false);
                    this.startTrack(false);
                }
            }
        } catch (Exception e) {
        }

        // The measure units in settings pick the length and area calculators, so changes made in
        // settings apply when the screen resumes.
        MeasureUnits measureUnits = this.settingsManager.getMeasureUnits();
        Calculator lengthCalculator = measureUnits.getLengthCalculator();
        Calculator squareCalculator = measureUnits.getSquareCalculator();

        try {
            this.measureManager.setLengthCalculator(lengthCalculator);
            this.measureManager.setSquareCalculator(squareCalculator);
        } catch (Exception e) {
        }
        this.setCompassView(this.targetView.isTargetStarted());

        this.mapPresenter.resume();
        // An edit in progress only redraws its layer. Otherwise, if no track service is running, a
        // stored track is read, the store is cleared in the background, and the presenter receives
        // the track as finished.
        if (this.featureRedactor.isEditing()) {
            this.featureRedactor.invalidateEditingLayer();
        } else if (!TrackService.isRunning) {
            BaseTrackGeometryRepository repository = new BaseTrackGeometryRepository(this.getContext());
            Geometry geometry = repository.getGeneralizedGeometry();
            repository.clearRepositoryAsync();
            if (geometry != null) {
                this.mapPresenter.onTrackDidFinish(geometry);
            }
        }

        Iterator iterator = this.subViews.iterator();

        while (iterator.hasNext()) {
            ILifecycleView view = (ILifecycleView) iterator.next();
            view.onResume();
        }

    }

    /**
     * Reverses setFullMode: the views are made visible and animated in, and the end of the
     * animation brings back the add-feature layout and, where the panel allows, the library
     * button. The location button shows only in portrait with a known spatial reference. Move and
     * pan-off touches are enabled again at the end.
     */
    public void setStandartMode(boolean isTrackModuleVisibility) {
        Animation leftAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.left_in_trans_anim);
        Animation rightAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.right_in_trans_anim);
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                MapFragment.this.getCastActivity().getAddFeatureLayout().setVisibility(View.VISIBLE);
                if (!MapFragment.this.isLandscapeLayout() || MapFragment.this.getCastActivity().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    MapFragment.this.openLibraryButton.setVisibility(View.VISIBLE);
                }

            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                MapFragment.this.compassButton.setVisible(!MapFragment.this.isLandscapeLayout());
                if (!MapFragment.this.isLandscapeLayout()) {
                    MapFragment.this.setZoomButton(true);
                }

            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.getCastActivity().getTrackLayout().setVisibility(View.VISIBLE);
        this.getCastActivity().getSearchFrameLayout().setVisibility(View.VISIBLE);
        this.getCastActivity().getShowActionsLayout().setVisibility(View.VISIBLE);
        this.legendButton.setVisibility(View.VISIBLE);
        this.measureButton.setVisibility(View.VISIBLE);
        this.locationButton.setVisibility(this.getIsUnknownSR(this.mapView) ? View.GONE : (!this.isLandscapeLayout() ? View.VISIBLE : View.GONE));
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.getCastActivity().getAddGraphicNoteLayout().setVisibility(View.VISIBLE);
        this.getCastActivity().getAddFeatureLayout().startAnimation(leftAnimation);
        this.getCastActivity().getSearchFrameLayout().startAnimation(leftAnimation);
        this.legendButton.startAnimation(rightAnimation);
        // In landscape with the panel shown, the library button is left out, matching the rule in
        // the left animation's end handler.
        if (!this.isLandscapeLayout() || this.getCastActivity().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            this.openLibraryButton.startAnimation(leftAnimation);
        }

        if (isTrackModuleVisibility) {
            this.getCastActivity().getTrackLayout().startAnimation(leftAnimation);
            this.locationButton.startAnimation(rightAnimation);
        } else {
            this.getCastActivity().getAddGraphicNoteLayout().startAnimation(rightAnimation);
        }

        this.measureButton.startAnimation(rightAnimation);
        this.compassButton.startAnimation(rightAnimation);
        if (!this.isLandscapeLayout() && this.getCastActivity().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN && new SettingsManager(ADE.getContext()).isShowZoomButtons()) {
            this.zoomButtons.startAnimation(rightAnimation);
        }

        this.mapView.setEnableMoveTouches(true);
        this.mapView.setEnablePanOff(true);
    }

    /**
     * Animates the controls out, and they become GONE when the animations end. For graphic notes,
     * the track layout, the bottom layout and the location button go too; otherwise the
     * graphic-note button goes.
     */
    public void setFullMode(final boolean forGraphicNote) {
        Animation leftAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.left_out_trans_anim);
        Animation rightAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.right_out_trans_anim);
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                MapFragment.this.getCastActivity().getAddFeatureLayout().setVisibility(View.GONE);
                MapFragment.this.getCastActivity().getSearchFrameLayout().setVisibility(View.GONE);
                MapFragment.this.getCastActivity().getShowActionsLayout().setVisibility(View.GONE);
                MapFragment.this.openLibraryButton.setVisibility(View.GONE);
                if (forGraphicNote) {
                    MapFragment.this.getCastActivity().getTrackLayout().setVisibility(View.GONE);
                    MapFragment.this.bottomLayout.setVisibility(View.GONE);
                }

            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                MapFragment.this.measureButton.setVisibility(View.GONE);
                MapFragment.this.legendButton.setVisibility(View.GONE);
                MapFragment.this.setZoomButton(false);
                MapFragment.this.compassButton.setVisible(false);
                if (forGraphicNote) {
                    MapFragment.this.locationButton.setVisibility(View.GONE);
                } else {
                    MapFragment.this.getCastActivity().getAddGraphicNoteLayout().setVisibility(View.GONE);
                }

            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.getCastActivity().getAddFeatureLayout().startAnimation(leftAnimation);
        this.openLibraryButton.startAnimation(leftAnimation);
        this.measureButton.startAnimation(rightAnimation);
        this.getCastActivity().getSearchFrameLayout().startAnimation(leftAnimation);
        this.legendButton.startAnimation(rightAnimation);
        if (forGraphicNote) {
            this.getCastActivity().getTrackLayout().startAnimation(leftAnimation);
            this.locationButton.startAnimation(rightAnimation);
        } else {
            this.getCastActivity().getAddGraphicNoteLayout().startAnimation(rightAnimation);
        }

        if (!this.isLandscapeLayout() && this.getCastActivity().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN && new SettingsManager(this.getContext()).isShowZoomButtons()) {
            this.zoomButtons.startAnimation(rightAnimation);
        }

        this.compassButton.startAnimation(rightAnimation);
        // Map movement is locked unless this is for a graphic note of a type other than TEXT.
        if (!forGraphicNote || this.getCastActivity().getGraphicNoteFragment().getState().getType() == GraphicNote.TEXT) {
            this.mapView.setEnableMoveTouches(false);
            this.mapView.setEnablePanOff(false);
        }

    }

    /**
     * Showing makes the toolbar visible at the start of the animation, and hiding removes it at
     * the end, so it stays visible while it slides in either direction.
     */
    public void setToolBarVisible(final boolean visible) {
        Animation anim1;
        if (visible) {
            anim1 = AnimationUtils.loadAnimation(this.getContext(), R.anim.top_in_trans_anim);
        } else {
            anim1 = AnimationUtils.loadAnimation(this.getContext(), R.anim.top_out_trans_anim);
        }

        anim1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (visible) {
                    MapFragment.this.toolbar.setVisibility(View.VISIBLE);
                }

            }

            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    MapFragment.this.toolbar.setVisibility(View.GONE);
                }

            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.toolbar.startAnimation(anim1);
    }

    public void setMeasuteText(String measuteText) {
        this.infoTextView.setText(measuteText);
    }

    public void setMeasureValueText(String measureText) {
        this.valueTextView.setText(measureText);
    }

    /**
     * Ignored while the panel is fully expanded.
     */
    public void setSearchContent(boolean isOpen) {
        if (this.getCastActivity().getPanelHelper().getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            this.getCastActivity().getSearchFrameLayout().setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }
    }

    public void onAddLegendLayer(LegendLayerImpl layer) {
        if (this.projectListener != null) {
            this.projectListener.onAddLegendLayer(layer);
        }

    }

    public void saveProject(IProjectSaveListener.ProjectSavingState type) {
        if (this.projectListener != null) {
            this.projectListener.saveProject(type);
        }

    }

    public void stopAutoSaving() {
        if (this.projectListener != null) {
            this.projectListener.stopAutoSaving();
        }

    }

    /**
     * The redactor's state is wrapped in a Keeper under the key that restoreFeatureRedactor reads.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_BUNDLE_FEATURE_REDACTOR_STATE, new Keeper(this.featureRedactor.getState()));
    }

    /**
     * Pending reinits are cancelled. When no timer was ever scheduled, the exception from the null
     * field is swallowed.
     */
    public void onPause() {
        super.onPause();
        Iterator iterator = this.subViews.iterator();

        while (iterator.hasNext()) {
            ILifecycleView view = (ILifecycleView) iterator.next();
            view.onPause();
        }

        try {
            this.reinitTimer.cancel();
        } catch (Exception e) {
        }

    }

    /**
     * Tablets never count as landscape here, so they keep the portrait button layout.
     */
    private boolean isLandscapeLayout() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !this.getResources().getBoolean(R.bool.isTablet);
    }

    public void onStop() {
        super.onStop();
        // The pan mode is reset with both ignore flags raised, so managerListener does not save
        // NOTHING, and the user's mode stays stored for restorePanMode. The manager is then read
        // from the map again before the listener added in onStart is removed, and the provider and
        // compass stop.
        if (this.mapView.isDrawLayers()) {
            boolean isIgnoreScaleTemp = this.isIgnoreScale;
            boolean isIgnorePanModeTemp = this.isIgnorePanMode;
            this.isIgnoreScale = true;
            this.isIgnorePanMode = true;
            this.locationManager.setPanMode(LocationManager.PanMode.NOTHING);
            this.isIgnoreScale = isIgnoreScaleTemp;
            this.isIgnorePanMode = isIgnorePanModeTemp;
            this.locationManager = this.mapView.getLocationManager();
            if (this.managerListener != null) {
                this.locationManager.removeListener(this.managerListener);
            }

            this.locationManager.getLocationProvider().stopTrack();
            this.locationManager.getCompassProvider().stopTrack();
        }

        this.trackView.onStop();
        this.targetView.onStop();
    }

    /**
     * Sub-views are torn down first. The receiver is unregistered and its field nulled, so a
     * recreated view registers again on its first draw.
     */
    public void onDestroyView() {
        Iterator iterator = this.subViews.iterator();

        while (iterator.hasNext()) {
            ILifecycleView view = (ILifecycleView) iterator.next();
            view.onDestroyView();
        }

        FragmentActivity activity = this.getActivity();
        if (this.broadcastReceiver != null && activity != null) {
            activity.unregisterReceiver(this.broadcastReceiver);
            this.broadcastReceiver = null;
        }

        super.onDestroyView();
    }

    /**
     * The redactor's listener goes first; then the map's track and location managers and the
     * location button are disposed while the map view still exists.
     */
    public void onDestroy() {
        this.featureRedactor.removeListener();
        this.subViews.clear();
        if (this.mapView != null) {
            TrackManager trackManager = this.mapView.getTrackManager();
            if (trackManager != null) {
                trackManager.dispose();
            }

            LocationManager locationManager = this.mapView.getLocationManager();
            if (locationManager != null) {
                locationManager.dispose();
            }

            if (this.locationButton != null) {
                this.locationButton.dispose();
            }
        }

        super.onDestroy();
    }

    /**
     * References to the activity and context-bound helpers are dropped. The retained presenters
     * stay, so onAttach can give them to the next views.
     */
    public void onDetach() {
        this.trackView = null;
        this.targetView = null;
        this.subViews.clear();
        this.projectListener = null;
        this.panModeRepository = null;
        this.resourceRepository = null;
        super.onDetach();
    }

    public void onCloseActivity(ITrackView.CloseActivityCallBack closeActivityCallBack) {
    }

    static {
        // Runs once when the class loads; it builds the key from TAG like the other constants.
        KEY_BUNDLE_FEATURE_REDACTOR_STATE = TAG + ".key_feature_redactor_state";
    }
}
