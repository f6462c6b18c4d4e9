/*
 * Drives the side-menu legend of the map screen. It shows a draggable list of the map's layers
 * with the base layer kept at the bottom, a project-name header that can switch into an editor,
 * and a footer of buttons for settings, about, help, closing the map, zooming to full extent and
 * the tracks journal. User input goes to a MenuPresenter, which calls back through the view
 * methods here and through the ProjectListener host for saving, renaming and removing layers. Map
 * events come from the MapFragment's MapView through listeners registered in onSetListeners.
 * Per-layer menu actions land in the Handler methods, and bookmarks are delegated to a
 * BookmarksView sub-view that receives the same lifecycle calls.
 */
package com.zenvozo.carrymap.base.ui.screen.main.legend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.AndroidUtils;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.gesture.DispatchGestureListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.screen.event.back.BackEvent;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;
import com.zenvozo.ade.ui.screen.event.dispatch.DispatchEvent;
import com.zenvozo.ade.ui.screen.event.dispatch.OnDispatchListener;
import com.zenvozo.ade.ui.view.edit.EditText;
import com.zenvozo.ade.ui.view.list.vertical.ListView;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.DefaultIcons;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.explorer.ProgressFragment;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource;
import com.zenvozo.carrymap.base.core.manager.legend.action.DeleteLayerFromDevice;
import com.zenvozo.carrymap.base.core.manager.legend.action.LegendActions;
import com.zenvozo.carrymap.base.core.manager.legend.action.model.LayerPropertiesAction;
import com.zenvozo.carrymap.base.core.manager.legend.action.model.LayerVisibilityManager;
import com.zenvozo.carrymap.base.core.manager.legend.action.model.ResetLayerVisibilityAction;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.legend.model.MapViewStorage;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.base.ui.Fragment;
import com.zenvozo.carrymap.base.ui.IView;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.LayerPropertiesActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareDialogController;
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareGpkgInput;
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareGpkgItemsLoader;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNotePager;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteShowAllAction;
import com.zenvozo.carrymap.base.ui.screen.info.layer.LayerInfoActivity;
import com.zenvozo.carrymap.base.ui.screen.legend.LegendInnerActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.task.AboutMapInteractor;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IProjectSaveListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.MenuListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.ProjectListener;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.objects.ObjectsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.about.AboutActivity;
import com.zenvozo.carrymap.base.ui.screen.substrate.SubstrateActivity;
import com.zenvozo.carrymap.bookmarks.Router;
import com.zenvozo.carrymap.bookmarks.create.interactor.BookmarkNameInteractor;
import com.zenvozo.carrymap.bookmarks.create.presenter.BookmarkPresenter;
import com.zenvozo.carrymap.bookmarks.create.repository.BookmarkRepository;
import com.zenvozo.carrymap.bookmarks.create.repository.ExtentBookmarkRepository;
import com.zenvozo.carrymap.bookmarks.create.view.BookmarkListener;
import com.zenvozo.carrymap.bookmarks.create.view.BookmarksView;
import com.zenvozo.carrymap.bookmarks.show.RIDContainer;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.DeleteFeaturesAction;
import com.zenvozo.carrymap.controls.core.action.model.InfoAction;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.action.model.ZoomAction;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.core.search.model.DetectData;
import com.zenvozo.carrymap.controls.ui.action.ActionMenu;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;
import com.zenvozo.carrymap.debuglog.DebugLog;
import com.zenvozo.carrymap.dialog.model.ChooseItem;
import com.zenvozo.carrymap.mvp.view.ILifecycleView;
import com.zenvozo.carrymap.sdk.detected.Pager;
import com.zenvozo.carrymap.sdk.geodatabase.Row;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.IGroupLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleLayerListener;
import com.zenvozo.carrymap.sdk.view.map.listener.StateListener;
import com.zenvozo.repo.resources.ResourceRepository;
import com.zenvozo.threading.BackgroundThread;
import com.zenvozo.threading.MainThread;
import com.zenvozo.threading.SerialBackgroundThread;
import com.zenvozo.web_utils.util.WebUtils;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The layout is named through the annotation instead of being inflated here. The fragment
 * implements many action Handler interfaces so that any Action built by LegendActions can be
 * performed against it with a LegendLayerImpl. It expects the target fragment to be a MapFragment,
 * because onFragmentCreate casts it, and it expects its host context to implement ProjectListener.
 */
@Layout(layoutName = "frg_legend")
public class LegendFragment extends Fragment<MainActivity> implements OnDispatchListener,
        OnDismissCallback, OnBackListener, InfoAction.Handler<LegendLayerImpl>,
        ZoomAction.Handler<LegendLayerImpl>, DeleteAction.Handler<LegendLayerImpl>,
        DeleteLayerFromDevice.Handler, LayerPropertiesAction.Handler<LegendLayerImpl>,
        ShareAction.Handler<LegendLayerImpl>, GraphicNoteShowAllAction.Handler<LegendLayerImpl>,
        DeleteFeaturesAction.Handler<LegendLayerImpl>, ResetLayerVisibilityAction.Handler<LegendLayerImpl>,
        ProgressFragment, MenuView, MenuListener, Router {

    private static final String TAG = LegendFragment.class.getName();
    /**
     * Bundle key for the layer list that onSaveInstanceState writes and onPostFindViews reads
     * back. It is prefixed with the class name so it cannot collide with keys stored by the base
     * class.
     */
    private static final String KEY_BUNDLE_LAYERS = TAG + ".key_bundle_layers";

    /**
     * Request code for the inner group-layer legend screen. A RESULT_OK reply with that code makes
     * onActivityResult redraw the returned layer.
     */
    private static final int REQUEST_CODE_INNER_LEGEND = 1;
    /**
     * Request code for the GeoPackage layer properties screen, which onShowInfo opens. Its result
     * triggers a redraw and an exit event in onActivityResult.
     */
    public final static int REQUEST_CODE_GPKG_LAYER_PROPERTY = 3;
    private MapFragment mapFragment;
    private TextView projectTextView;
    private EditText projectEditText;
    private ImageView editTextButton;
    private ListView contentListView;
    private View addLayer;
    private RelativeLayout settingsButton;
    private RelativeLayout aboutButton;

    private RelativeLayout helpButton;
    private View closeMap, fullExtent, tracksJournal;

    private InfoDialog infoDialog;

    private LegendAdapter contentAdapter;

    private ActionMenu<LegendLayerImpl> actionMenu;

    private ActionsFactory<LegendLayerImpl> actionsFactory;

    private ProjectListener projectListener;

    private BroadcastReceiver connectionReceiver;

    private WebUtils webUtils;

    private GestureDetectorCompat gestureDetector;

    /**
     * Set when the user leaves for the add-layer flow or the substrate screen. The next onStop
     * then closes the drawer, so the map content shows on return; onStart clears the flag again.
     */
    private boolean isCloseWhenStop;
    /**
     * Remembers the last spatial-reference check made by invalidateTracksJournalButton. Calls that
     * pass a null MapState reuse this stored value instead of recomputing it.
     */
    private boolean isSpatialReferenceUnknown = false;

    /**
     * The single legend entry flagged as base layer. addLegendLayer replaces it when a new base
     * layer arrives, and the full-extent and tracks buttons consult it when the list is empty.
     */
    private LegendLayerImpl baseLayer;
    /**
     * Holds a message that showMessage could not display because the dialog was disposed.
     * onPostSetListeners shows it once the views exist again, and the dialog's result listener
     * clears it.
     */
    private Message infoMessage;
    private MenuPresenter presenter;

    /**
     * Child views that receive this fragment's lifecycle callbacks (find views, listeners, resume,
     * pause, results, destroy). buildBookmark fills it on attach and onDetach empties it, so
     * repeated attaches do not pile up bookmark views.
     */
    private List<ILifecycleView> subViews = new ArrayList<>();
    private BookmarksView bookmarksView;

    /**
     * Because onCreate sets retain-instance, onAttach can run again on an already built fragment
     * with a new host. On the first attach the presenter is still null, so onCreate builds the
     * interactors later. On a later attach the interactors are rebuilt so they hold the new
     * ProjectListener rather than the old one. A host that does not implement ProjectListener
     * fails fast with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        buildBookmark(context);
        if (context instanceof ProjectListener) {
            projectListener = (ProjectListener) context;
            if (presenter != null) {
                presenter.setAboutMapInteractor(getAboutMapInteractor());
                presenter.setLegendLayerVisibilityInteractor(getLegendLayerVisibilityInteractor());
            }
        } else {
            throw new RuntimeException(context.toString() + " must implement ProjectListener");
        }
    }

    /**
     * Wires a fresh BookmarksView on every attach. The view gets the activity only when the
     * context is the app's base Activity; otherwise it gets a weak reference to null. The shared
     * bookmark resources are set before the view is created. The extent repository lives in a
     * directory derived from the application-wide context, not from the attaching context.
     */
    private void buildBookmark(Context context) {
        android.app.Activity activity = null;
        if (context instanceof com.zenvozo.carrymap.base.ui.Activity) {
            activity = (android.app.Activity) context;
        }
        //Bookmarks
        RIDContainer.Companion.setShared(BookmarkResources.create(context));
        bookmarksView = new BookmarksView(new WeakReference<>(activity));
        bookmarksView.setRouter(this);
        if (context instanceof BookmarkListener) {
            bookmarksView.setListener((BookmarkListener) context);
        }
        File directory = BookmarkRepository.Companion.getDirectory(ADE.getContext());
        ExtentBookmarkRepository extentBookmarkRepository = new ExtentBookmarkRepository(directory);
        ResourceRepository rr = new ResourceRepository(context);
        bookmarksView.setPresenter(new BookmarkPresenter(new BookmarkNameInteractor(rr, extentBookmarkRepository), rr));
        bookmarksView.setLogEvent(logEvent());
        subViews.add(bookmarksView);
    }

    public BookmarksView getBookmarksView() {
        return bookmarksView;
    }

    /**
     * The instance is retained across configuration changes, so the presenter and its layer
     * visibility manager are created once per fragment instance. The interactors built here read
     * projectListener, which onAttach has already set by this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        presenter = new MenuPresenter(this, new LayerVisibilityManager(getContext()));
        presenter.setAboutMapInteractor(getAboutMapInteractor());
        presenter.setLegendLayerVisibilityInteractor(getLegendLayerVisibilityInteractor());
        actionMenu = new ActionMenu<>();
    }

    /**
     * Built anew each time it is called, so it captures whatever projectListener and presenter
     * hold at that moment. Its work runs on the serial background thread and its results are
     * posted back to the main thread.
     */
    private AboutMapInteractor getAboutMapInteractor() {
        return new AboutMapInteractor(MainThread.getInstance(), SerialBackgroundThread.getInstance(),
                projectListener, presenter);
    }

    /**
     * Like the interactor above, this one captures the current projectListener, so onAttach must
     * rebuild it after the host changes.
     */
    private LegendLayerVisibilityInteractor getLegendLayerVisibilityInteractor() {
        return new LegendLayerVisibilityInteractor(BackgroundThread.getInstance(), projectListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        isCloseWhenStop = false;
    }

    /**
     * The target fragment must be the MapFragment, otherwise the cast throws. The adapter is given
     * this fragment and the action factory, which lets each list row build its own action menu.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
        mapFragment = (MapFragment) getTargetFragment();
        com.zenvozo.carrymap.base.ui.Activity activity = getCastActivity();
        gestureDetector = new GestureDetectorCompat(activity, gestureListener);
        webUtils = new WebUtils(activity);
        infoDialog = new InfoDialog(activity);
        actionsFactory = new LegendActions();
        actionMenu = new ActionMenu<>();
        contentAdapter = new LegendAdapter(this, actionsFactory);
    }

    /**
     * The footer is inflated separately and appended as a list footer. That makes it an extra row
     * after the adapter's items, which is why the click handlers below check positions against the
     * adapter count. Sub-views search the whole fragment root for their own views.
     */
    @Override
    protected void onFindViews() {
        super.onFindViews();
        projectTextView = (TextView) findViewById(R.id.frg_legend_txt_project);
        projectTextView.setText(getCastActivity().getCastApplication().getBrendData().getAppName());
        projectEditText = (EditText) findViewById(R.id.frg_legend_edt_workspace);
        editTextButton = (ImageView) findViewById(R.id.frg_legend_btn_edit_project);
        editTextButton.setImageDrawable(DefaultIcons.edit_project_name());
        contentListView = (ListView) findViewById(R.id.frg_legend_lst_layers);
        addLayer = findViewById(R.id.frg_legend_add_layer);
        ImageView bookmarkIcon = addLayer.findViewById(R.id.image_bookmark);
        bookmarkIcon.setImageDrawable(SimpleIconName.img_layers_list_create.legend());

        View footerView = getLayoutInflater().inflate(R.layout.frg_legend_footer, null, false);
        settingsButton = footerView.findViewById(R.id.frg_explorer_rel_settings);
        ((ImageView) settingsButton.findViewById(R.id.frg_legend_image_settings)).setImageDrawable(SimpleIconName.img_menu_settings.legend());

        aboutButton = footerView.findViewById(R.id.frg_explorer_rel_about);
        ((ImageView) aboutButton.findViewById(R.id.frg_legend_image_view_about)).setImageDrawable(SimpleIconName.img_action_info.legend());

        closeMap = footerView.findViewById(R.id.frg_legend_close_map);
        ((ImageView) closeMap.findViewById(R.id.frg_legend_image_close)).setImageDrawable(SimpleIconName.img_menu_exit.legend());

        fullExtent = footerView.findViewById(R.id.frg_legend_to_full_extent);
        ((ImageView) fullExtent.findViewById(R.id.frg_legend_image_to_full_extent)).setImageDrawable(SimpleIconName.img_action_zoom.legend());

        tracksJournal = footerView.findViewById(R.id.frg_legend_journal_tracks);
        ((ImageView) tracksJournal.findViewById(R.id.frg_legend_image_journal_tracks)).setImageDrawable(SimpleIconName.img_menu_tracks_log.legend());

        helpButton = footerView.findViewById(R.id.frg_explorer_rel_help);
        ((ImageView) helpButton.findViewById(R.id.frg_legend_image_view_help)).setImageDrawable(SimpleIconName.img_menu_help.legend());

        contentListView.addFooterView(footerView);
        View view = getView();
        for (ILifecycleView subView : subViews) {
            subView.onFindViews(view);
        }
    }

    /**
     * The debug row follows the map fragment's debug flag. Swipe-to-dismiss is wired with this
     * fragment as callback, then switched off at once (and again in onPostSetListeners); only
     * drag-and-drop reordering stays active. A saved layer list is pushed into the adapter here.
     * The edit-name button appears only when a project file exists.
     */
    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        findViewById(R.id.frg_legend_debug).setVisibility(mapFragment.isDebugMode() ? View.VISIBLE : View.GONE);
        gestureListener.setView(projectEditText);
        contentListView.setAdapter(contentAdapter);
        contentListView.enableSwipeToDismiss(this);
        if (contentListView.getSwipeTouchListener() != null) {
            contentListView.getSwipeTouchListener().disableSwipe();
        }
        contentListView.enableDragAndDrop();
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            List<LegendLayerImpl> layers = (List<LegendLayerImpl>) savedInstanceState.getSerializable(KEY_BUNDLE_LAYERS);
            contentAdapter.setAll(layers);
        }
        editTextButton.setVisibility(projectListener.isProjectFileExists() ? View.VISIBLE : View.GONE);
        invalidateFullExtentButton();
        invalidateFooterView();
    }

    /**
     * Registers every UI and map listener. Several of them are anonymous classes that hold this
     * fragment, so the connection receiver and dispatch listener are removed again in
     * onDestroyView.
     */
    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        MapView mapView = mapFragment.getMapView();
        // Both the title and the edit field get the debug long-press listener. It returns true, so
        // it takes every touch on these two views.
        projectTextView.setOnTouchListener(debugTouchListener);
        projectEditText.setOnTouchListener(debugTouchListener);
        // The button hides itself before the presenter decides whether to start editing. The focus
        // listener below shows it again once editing ends.
        editTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextButton.setVisibility(View.GONE);
                if (null != projectListener) {
                    presenter.onProjectEditTextClick(
                            projectListener.isProjectFileExists(),
                            projectListener.getProjectName()
                    );
                }
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("menu_about_app");
                Intent intent = new Intent(getCastActivity(), AboutActivity.class);
                startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
            }
        });
        infoDialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(Dialog dialog) {
                infoMessage = null;
                return true;
            }
        });

        DebugLog.d("register web connect");
        DebugLog.loginInFile("register web connect");
        // Whenever the connection changes, every layer that is neither disposed nor loaded yet is
        // loaded, walking them in increasing priority order. Exceptions are swallowed so that one
        // failing layer cannot break the receiver.
        webUtils.registerConnectionListener(connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    //обновление слоев
                    for (MapLayer currentLayer : mapView.getLayers(MapView.LayerPriorityOrder.INC)) {
                        if (!currentLayer.isDispose() && !currentLayer.isLoad()) {
                            currentLayer.load();
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });

        // Runs at the start of each draw. It hands the presenter a MapViewStorage snapshot and
        // rechecks the add-layer and tracks buttons against the current map state, so they follow
        // spatial-reference changes without extra hooks.
        mapView.addRendererListener(new RenderListener() {
            @Override
            public void onBeginDraw(MapView mapView) {
                presenter.onMapViewBeginDraw(new MapViewStorage(mapView));
                updateAddLayerButton(mapView);
                invalidateTracksJournalButton(mapView.getMapState());
            }

            @Override
            public void onEndDraw(MapView mapView) {
                // After each frame the add-layer view is made visible, but only while the fragment
                // view exists. addLayer is null once onDestroyView has run.
                if (getView() != null) addLayer.setVisibility(View.VISIBLE);
            }
        });

        mapView.addStateListener(new StateListener() {
            @Override
            public void onSpatialReferenceChanged(MapView mapView, SpatialReference spatialReference) {
                updateAddLayerButton(mapView);
            }

            @Override
            public void onFullExtentChanged(MapView mapView, Envelope extent) {
            }
        });

        mapView.addLayerListener(new SimpleLayerListener() {

            @Override
            public void onReinit(MapView mapView) {
                contentAdapter.notifyDataSetChanged();
            }

            // The list is refreshed first. The warning dialog is shown only when the added layer
            // has an unknown spatial reference. Closing it removes the layer whose source pointer
            // matches the conflicting layer's source. If no legend entry matches, it removes the
            // base layer when that is the conflicting map layer.
            @Override
            public void onConflict(final MapView mapView, final MapView.Conflict conflict) {
                InfoDialog dialog = new InfoDialog(getCastActivity());
                contentAdapter.notifyDataSetChanged();
                dialog.setResultListener(new ResultListener() {
                    @Override
                    public boolean onResult(Dialog dialog) {
                        LegendLayerImpl layer = null;
                        for (LegendLayerImpl legendLayer : contentAdapter.getCollection()) {
                            if (legendLayer.getSource().getPointer().equals(conflict.addedLayer.getSource())) {

                                layer = legendLayer;
                                break;
                            }
                        }
                        if (layer != null) {
                            presenter.onRemoveLayer(layer);
                        } else if (baseLayer != null && conflict.addedLayer.equals(baseLayer.getMapLayer())) {
                            presenter.onRemoveLayer(baseLayer);
                        }
                        return true;
                    }
                });
                if (conflict.addedLayer.getSpatialReference().isUnknown()) {
                    dialog.show(new Message(R.string.header_attention, R.string.msg_cant_add_no_spatial));
                }
            }

            // The presenter learns whether the load succeeded before the list redraws. Footer
            // recalculation errors are printed rather than thrown, so a late load callback cannot
            // crash the fragment.
            @Override
            public void onLoaded(MapView mapView, MapLayer layer, boolean successfully) {
                presenter.onLayerLoaded(layer, successfully);
                contentAdapter.notifyDataSetChanged();
                try {
                    invalidateFooterView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Logging is guarded separately, so a failure reading the name cannot stop the removed
            // layer from being disposed.
            @Override
            public void onRemoved(MapView mapView, MapLayer layer) {
                try {
                    DebugLog.d(layer.getName() + " is dispose");
                    DebugLog.loginInFile(layer.getName() + " is dispose");
                } catch (Exception ignore) {
                }
                layer.dispose();
            }
        });

        projectEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // A newline in the name means the user pressed Enter. All newlines are stripped and
            // the text is written back; that write runs this watcher again, but the text no longer
            // has a newline, so there is no loop. The name is then committed with
            // endEditName(true, …). Example: "Farm\n" becomes "Farm" and is saved.
            @Override
            public void afterTextChanged(Editable s) {
                String textWithN = s.toString();

                if (textWithN.contains("\n")) {
                    textWithN = textWithN.replace("\n", "");

                    projectEditText.setText(textWithN);
                    presenter.endEditName(true, projectEditText.getText().toString());
                }
            }
        });

        // Only losing focus matters. The edit button comes back only if a project file exists,
        // matching the rule used in onPostFindViews.
        projectEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (false == hasFocus) {
                    editTextButton.setVisibility(projectListener.isProjectFileExists() ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Back while editing ends editing without saving. It returns false so the back event is
        // not reported as handled.
        projectEditText.setBackListener(new OnBackListener() {
            @Override
            public boolean onBackPressed(BackEvent event) {
                presenter.endEditName(false, projectEditText.getText().toString());
                return false;
            }
        });


        // The footer row has position equal to the adapter count. The guard keeps it from being
        // cast to a LegendLayerImpl.
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= contentAdapter.getCount()) return;
                final LegendLayerImpl layer = (LegendLayerImpl) contentAdapter.getItem(position);

                presenter.onLayerClicked(layer);
            }
        });

        // Only layers whose map layer has a non-zero priority can be dragged, so priority-0 layers
        // and entries without a map layer stay in place. The drag highlight colour is set just for
        // the call to startDragging, then the old background is put back.
        contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= contentAdapter.getCount()) return false;

                final LegendLayerImpl layer = (LegendLayerImpl) contentAdapter.getItem(position);
                MapLayer mapLayer = layer.getMapLayer();
                if (mapLayer != null && mapLayer.getPriority() != 0) {
                    Drawable oldBackground = view.getBackground();
                    view.setBackgroundColor(getColor(R.color.bg_lst_legend_drag_color));
                    contentListView.startDragging(position);
                    UiUtils.setBackground(oldBackground, view);
                    return true;
                }
                return false;
            }
        });

        // The moved layer is read at newPosition, so the adapter already holds the new order when
        // this runs. If a layer lands in the last slot right after the base layer, it is put back
        // at its original position. Example: [A, B, Base] with A dragged to index 2 gives [B,
        // Base, A]; slot 1 is the base layer, so A returns to index 0. Otherwise the presenter
        // receives a copy of the new order.
        contentListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                List<LegendLayerImpl> newCollection = new ArrayList<>(contentAdapter.getCollection());
                int size = newCollection.size();
                if (size > 1) {
                    if (newPosition == size - 1 && newCollection.get(size - 2).isBaseLayer()) {
                        final LegendLayerImpl layer = newCollection.get(newPosition);
                        contentAdapter.remove(layer);
                        contentAdapter.insert(layer, originalPosition);
                        contentAdapter.notifyDataSetChanged();
                        return;
                    }
                }

                contentAdapter.notifyDataSetChanged();
                presenter.onLayerMoved(newCollection);
            }
        });
        // Row action buttons and the long-press action menu both perform the chosen Action against
        // this fragment. That call dispatches into the matching Handler method below.
        contentAdapter.setActionClickListener(new ActionListener<LegendLayerImpl>() {
            @Override
            public void onActionClick(LegendLayerImpl item, Action action) {
                action.perform(LegendFragment.this, item);
            }
        });
        // Marks the drawer to close on the next onStop, since adding a layer leaves this screen.
        addLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCloseWhenStop = true;
                logEvent("menu_click_add");
                if (null != projectListener) {
                    presenter.onAddLayerButtonClick();
                }
            }
        });

        // Auto-saving stops before either path. Without a project file the library opens directly.
        // With one, a toast names the project and the save is started with the BEFORE_OPEN_LIBRARY
        // state.
        closeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                if (context == null) return;
                logEvent("menu_click_close_map");
                if (null != projectListener) {
                    projectListener.stopAutoSaving();

                    if (!projectListener.isProjectFileExists()) {
                        projectListener.openLibrary();
                    } else {
                        Toast.makeText(context, getString(R.string.frg_map_save_project) + " " + projectListener.getProjectName(), Toast.LENGTH_SHORT).show();
                        projectListener.saveProject(new IProjectSaveListener.ProjectSavingState.BEFORE_OPEN_LIBRARY());
                    }
                }
            }
        });

        // The presenter moves the map to its full extent, then the activity's back handling runs.
        fullExtent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("menu_click_zoom_to_map");
                if (null != presenter) {
                    presenter.onToFullExtentClick(mapView);
                    getCastActivity().onBackPressed();
                }
            }
        });

        tracksJournal.setOnClickListener(view -> {
            logEvent("menu_click_track_log");
            mapFragment.openTrackJournal();
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("menu_click_settings");
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCastActivity().getCastApplication().getBrendData().getHelp().presentFrom(getCastActivity());
            }
        });

        actionMenu.setActionListener(new ActionListener<LegendLayerImpl>() {
            @Override
            public void onActionClick(LegendLayerImpl item, Action action) {
                action.perform(LegendFragment.this, item);
            }
        });

        // Sub-views attach their listeners only after all of this fragment's own listeners are in
        // place.
        for (ILifecycleView subView : subViews) {
            subView.onSetListeners();
        }


    }

    /**
     * Swipe is disabled again because the list's swipe listener may have been set up after
     * onPostFindViews. A message queued while the dialog was disposed is shown now.
     */
    @Override
    protected void onPostSetListeners(Bundle savedInstanceState) {
        super.onPostSetListeners(savedInstanceState);

        if (contentListView.getSwipeTouchListener() != null) {
            contentListView.getSwipeTouchListener().disableSwipe();
        }
        if (infoMessage != null) {
            infoDialog.show(infoMessage);
        }
    }

    /**
     * The host rebinds its view on every resume, before the sub-views resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        projectListener.bindView();
        for (ILifecycleView subView : subViews) {
            subView.onResume();
        }
    }

    /**
     * With no map state yet, nothing changes. The check runs only while the fragment view exists,
     * because addLayer is cleared in onDestroyView. An unknown spatial reference hides the button.
     */
    private void updateAddLayerButton(MapView mapView) {
        MapState mapState = mapView.getMapState();
        if (mapState == null) return;

        SpatialReference sr = mapState.getSpatialReference();
        if (getView() != null) {
            if (sr.isUnknown()) {
                addLayer.setVisibility(View.GONE);
            } else {
                addLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Nothing happens for a missing or unloaded map layer. GeoPackage layers open the properties
     * screen for a result, passing the map layer itself. Every other type opens the read-only info
     * screen with the legend item's name and source.
     */
    @Override
    public void onShowInfo(final LegendLayerImpl item) {
        MapLayer mapLayer = item.getMapLayer();
        if (mapLayer == null || !mapLayer.isLoad()) return;

        if ("gpkg_layer".equals(mapLayer.getType())) {
            logEvent("three_dots_layer_prprt");
            Intent intentLayerProperties = new Intent(getActivity(), LayerPropertiesActivity.class);
            intentLayerProperties.putExtra(LayerPropertiesActivity.KEY_INTENT_CAPTION, mapLayer.getName());
            intentLayerProperties.putExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER, mapLayer);
            startActivityForResult(intentLayerProperties, REQUEST_CODE_GPKG_LAYER_PROPERTY, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
        } else {
            logEvent("menu_about_map");
            Intent intent = new Intent(getActivity(), LayerInfoActivity.class);
            intent.putExtra(LayerInfoActivity.KEY_INTENT_CAPTION, item.getName());
            intent.putExtra(LayerInfoActivity.KEY_INTENT_SOURCE, item.getSource());
            startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
        }
    }

    private void invalidateFooterView() {
        presenter.onFooterInvalidated();
    }

    /**
     * The button shows whenever the list has entries. With an empty list it shows only if the base
     * layer exists, has a map layer, and that map layer is not disposed; any failed check hides
     * it.
     */
    private void invalidateFullExtentButton() {
        fullExtent.setVisibility(
                (contentAdapter.getCollection().isEmpty()) ? (baseLayer == null) ? View.GONE : (baseLayer.getMapLayer() == null) ? View.GONE : baseLayer.getMapLayer().isDispose() ? View.GONE : View.VISIBLE : View.VISIBLE);
    }

    /**
     * noLayers applies the same test as the full-extent button, reversed. The spatial-reference
     * flag is refreshed only when a MapState is given; otherwise the stored value is used.
     * Example: after onRemoveLayer passes null while the reference was unknown, the button stays
     * hidden.
     */
    private void invalidateTracksJournalButton(MapState mapState) {

        boolean noLayers = (contentAdapter.getCollection().isEmpty()) ?
                (baseLayer == null) ? true :
                        (baseLayer.getMapLayer() == null) ? true :
                                baseLayer.getMapLayer().isDispose() ? true : false : false;
        if (mapState != null) {

            SpatialReference sr = mapState.getSpatialReference();
            isSpatialReferenceUnknown = getView() != null && sr.isUnknown();
        }
        tracksJournal.setVisibility(noLayers || isSpatialReferenceUnknown ? View.GONE : View.VISIBLE);
    }

    /**
     * The list is rebuilt through addLegendLayer, so the base-layer rule still applies, and each
     * non-base layer is inserted at the top. Example: input [L1, L2, Base] ends as [L2, L1, Base].
     */
    @Override
    public void updateLayers(List<LegendLayerImpl> layers) {
        contentAdapter.clear();
        for (LegendLayerImpl layer : layers) {
            addLegendLayer(layer);
        }
        contentListView.invalidateViews();
    }

    @Override
    public void setProjectName(String name) {
        if (projectTextView != null && projectEditText != null) {
            projectTextView.setText(name);

            projectEditText.setText(projectTextView.getText());
            editTextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries already in the list, by equals, are not added again, but the buttons are still
     * rechecked. A base layer replaces the previous one and goes to the end; other layers go to
     * the top. Reading the map state may throw IllegalStateException, which is ignored; the tracks
     * button then falls back to the stored spatial-reference flag.
     */
    @Override
    public void addLegendLayer(LegendLayerImpl legendLayer) {
        if (!contentAdapter.getCollection().contains(legendLayer)) {
            if (legendLayer.isBaseLayer()) {
                if (baseLayer != null) {
                    contentAdapter.remove(baseLayer);
                }
                baseLayer = legendLayer;
                contentAdapter.add(legendLayer);
            } else {
                contentAdapter.insert(legendLayer, 0);
            }
            contentListView.invalidateViews();
        }
        invalidateFullExtentButton();
        MapState mapState = null;
        try {
            mapState = getCastActivity().getMapState();
        } catch (IllegalStateException ignore) {
        }
        invalidateTracksJournalButton(mapState);
    }

    @Override
    public void openSubstrates() {
        isCloseWhenStop = true;
        logEvent("menu_click_basemap");
        Intent intent = new Intent(getActivity(), SubstrateActivity.class);
        startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
    }

    /**
     * All rows of the GeoPackage layer are wrapped in a Pager and passed inside a Keeper, which is
     * how the objects screen receives its detect data.
     */
    @Override
    public void openObjects(GPKGMapLayer gpkgMapLayer) {
        Pager pager = new Pager(gpkgMapLayer.getAllRows(), 100);
        Keeper<DetectData> keeper = new Keeper<>(new DetectData(pager, true));
        Intent intent = new Intent(getActivity(), ObjectsActivity.class);
        intent.putExtra(ObjectsActivity.KEY_INTENT_KEEPER_DETECT_DATA, keeper);
        startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
    }

    /**
     * Layers that are not loaded, or that have no renderer, are ignored. The map fragment is told
     * to show all graphic notes before the objects screen opens with them.
     */
    @Override
    public void openGraphicNotes(GraphicNoteLayer graphicNoteLayer) {
        if (!graphicNoteLayer.isLoad()) return;
        if (graphicNoteLayer.getMapRenderer() == null) return;
        GraphicNotePager graphicNotePager = new GraphicNotePager(graphicNoteLayer);
        Keeper<DetectData> keeper = new Keeper<>(new DetectData(graphicNotePager, true));
        Intent intent = new Intent(getActivity(), ObjectsActivity.class);
        intent.putExtra(ObjectsActivity.KEY_INTENT_KEEPER_DETECT_DATA, keeper);
        mapFragment.onShowAllGraphicNotes();
        startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
    }

    /**
     * Only loaded, non-disposed group layers with at least one child open the inner legend. The
     * children are copied and then reversed, so the inner screen lists them in the opposite order
     * from getLayers.
     */
    @Override
    public void showLegend(MapLayer mapLayer) {
        if (mapLayer == null || mapLayer.isDispose() || !mapLayer.isLoad()) return;
        if (!(mapLayer instanceof IGroupLayer)) return;

        IGroupLayer groupLayer = (IGroupLayer) mapLayer;
        List<MapLayer> layers = new ArrayList<>(groupLayer.getLayers());

        if (layers.isEmpty()) return;

        Collections.reverse(layers);
        Intent intent = new Intent(getActivity(), LegendInnerActivity.class);
        intent.putExtra(LegendInnerActivity.KEY_INTENT_MAP_LAYER, mapLayer);
        intent.putExtra(LegendInnerActivity.KEY_INTENT_TITLE, mapLayer.getName());
        intent.putExtra(LegendInnerActivity.KEY_INTENT_KEEPER_LAYERS, new Keeper<>(layers));
        startActivityForResult(intent, REQUEST_CODE_INNER_LEGEND, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
    }

    /**
     * Removing an entry that is not listed does nothing, but the footer is recalculated either
     * way.
     */
    @Override
    public void removeLegendLayer(LegendLayerImpl legendLayer) {
        if (contentAdapter.getCollection().contains(legendLayer)) {
            contentAdapter.remove(legendLayer);
        }
        invalidateFooterView();
    }

    /**
     * The field is refilled from the title view's current text. The name argument is not read.
     */
    @Override
    public void setProjectEditText(String name) {
        if (projectEditText == null) return;
        projectEditText.setText(projectTextView.getText());
    }

    @Override
    public void resetProjectEditText() {
        if (projectTextView != null) {

            if (projectEditText != null) {
                projectEditText.setText(projectTextView.getText());
            }
        }
    }

    /**
     * The two views trade places using INVISIBLE rather than GONE, so both keep their layout space
     * and the header does not shift.
     */
    @Override
    public void setVisibilityEditText(boolean isVisible) {
        if (!isVisible) {
            projectTextView.setVisibility(View.VISIBLE);
            projectEditText.setVisibility(View.INVISIBLE);
        } else {
            projectTextView.setVisibility(View.INVISIBLE);
            projectEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cursor is placed at the end of the existing name.
     */
    @Override
    public void setFocusProjectEditText() {
        projectEditText.requestFocus();
        projectEditText.setSelection(projectEditText.getText().length());
    }

    /**
     * The map redraws the layer. The list rows are refreshed only while the list view exists.
     */
    @Override
    public void invalidateLayer(MapLayer layer) {
        mapFragment.getMapView().invalidate(layer);
        if (contentListView != null) {
            contentListView.invalidateViews();
        }
    }

    @Override
    public void showKeyboard() {
        getCastActivity().getKeyboardUtils().show();
    }

    @Override
    public void hideKeyboard() {
        getCastActivity().getKeyboardUtils().hide();
    }

    @Override
    public void addDispatchListener() {
        getCastActivity().addDispatchListener(this);
    }

    @Override
    public void removeDispatchListener() {
        getCastActivity().removeDispatchListener(this);
    }

    @Override
    public void logItemClicked() {
        logEvent("menu_click_layer");
    }

    /**
     * When the dialog is disposed, the message is kept in infoMessage and shown by
     * onPostSetListeners. Only the latest message is kept.
     */
    @Override
    public void showMessage(Message message) {
        if (infoDialog.isDispose()) {
            infoMessage = message;
        } else {
            infoDialog.show(message);
        }
    }

    /**
     * The presenter resets the visibility first. The redraw follows only for entries that have a
     * map layer.
     */
    @Override
    public void onResetLayerVisibility(LegendLayerImpl item) {
        presenter.onResetLayerVisibility(item);
        MapLayer mapLayer = item.getMapLayer();
        if (mapLayer != null) {
            mapFragment.getMapView().invalidate(mapLayer);
        }
    }

    /**
     * While editing the name, any single tap outside the edit field ends editing without saving.
     * The field it checks against is set in onPostFindViews and cleared in onDestroyView.
     */
    private DispatchGestureListener gestureListener = new DispatchGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean found = isOnView(e);
            if (!found) {
                presenter.endEditName(false, projectEditText.getText().toString());
            }
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Receives every touch dispatched by the activity once the presenter has registered this
     * listener, and feeds it to the gesture detector above.
     */
    @Override
    public boolean onDispatch(DispatchEvent dispatchEvent) {
        return gestureDetector.onTouchEvent(dispatchEvent.getMotionEvent());
    }


    @Override
    public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {

    }

    @Override
    public void setAddMapButton(boolean isVisible) {

    }

    /**
     * The source type picks the share route. GeoPackage layers get the export-format dialog. The
     * ags, WMS item and osm sources share their pointer as text. Any other source treats its
     * pointer as a file path and shares that file.
     */
    @Override
    public void onShare(final LegendLayerImpl item) {
        logEvent("three_dots_share");
        if ("gpkg_layer".equals(item.getSource().getType())) {
            createShareDialog(item);
        } else if (item.getSource().getType().equals("ags") ||
                Place.Type.WMS_ITEM.name().equals(item.getSource().getType()) ||
                item.getSource().getType().equals("osm")) {
            onSharePointer(item);
        } else {
            File file = new File(item.getSource().getPointer());
            startActivity(AndroidUtils.share(file, getContext(), getString(R.string.msg_choose_application)));
            getCastActivity().getEventsHandler().onShareDataEvent();
        }
    }

    /**
     * The map layer is cast to GraphicNoteLayer, so this action must only be offered for
     * graphic-note entries.
     */
    @Override
    public void onGraphicNoteShowAll(LegendLayerImpl item) {
        openGraphicNotes((GraphicNoteLayer) item.getMapLayer());
    }

    /**
     * Share items are loaded on a new plain thread, and the dialog is posted back to the main
     * thread. Only GeoPackage entries reach this method, which the casts rely on.
     */
    private void createShareDialog(final LegendLayerImpl item) {
        new Thread(() -> {
            List<ChooseItem> items = new ShareGpkgItemsLoader().loadShareItems((GPKGMapLayer) item.getMapLayer());
            MainThread.getInstance().post(() -> showShareDialog(item, items));
        }).start();


    }

    /**
     * The format callback only logs an analytics event for the chosen export type and returns
     * null. The export itself runs inside ShareDialogController.
     */
    private void showShareDialog(final LegendLayerImpl item, List<ChooseItem> items) {
        new ShareDialogController(
                new ShareGpkgInput(R.string.header_share_format, R.string.msg_share_format, R.string.dlg_btn_cancel,
                        items, (GpkgSource) item.getSource(), (GPKGMapLayer) item.getMapLayer(),
                        type -> {
                            switch (type) {
                                case KMZ:
                                    logEvent("export_kmz");
                                    break;
                                case SHAPE:
                                    logEvent("export_shp");
                                    break;
                                case GPX:
                                    logEvent("export_gpx");
                                    break;
                                case GPKG:
                                    logEvent("export_gpkg");
                                    break;
                            }
                            return null;
                        })).showDialog(this, null, null);
    }

    /**
     * Network sources have no file to send, so their pointer string goes to a chooser, followed by
     * the same share event as file sharing.
     */
    private void onSharePointer(final LegendLayerImpl item) {
        String pointer = item.getSource().getPointer();
        Intent chooser = Intent.createChooser(AndroidUtils.share(pointer), getString(R.string.msg_choose_application));
        startActivity(chooser);
        getCastActivity().getEventsHandler().onShareDataEvent();
    }

    /**
     * An entry without a map layer zooms to an empty envelope. The pan mode is set to NOTHING and
     * the drawer is closed. Any exception is printed rather than thrown.
     */
    @Override
    public void onZoom(final LegendLayerImpl item) {
        logEvent("three_dots_zoom_to");
        try {
            MapLayer mapLayer = item.getMapLayer();
            Envelope extent = mapLayer != null ? mapLayer.getFullExtent() : Envelope.empty();

            MapView mapView = mapFragment.getMapView();
            mapView.setMapCamera(new MapCamera(extent).animate(), true);
            mapView.getLocationManager().setPanMode(LocationManager.PanMode.NOTHING);

            getCastActivity().getDrawerHelper().showContent(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal goes through the presenter, which reaches the host via onRemoveLayer. The map's info
     * panel is hidden afterwards.
     */
    @Override
    public void onDelete(final LegendLayerImpl item) {
        logEvent("three_dots_delete");
        presenter.onRemoveLayer(item);
        mapFragment.hidePanel();
    }

    /**
     * Nothing happens until the user confirms; then the presenter deletes the layer's data and the
     * panel is hidden.
     */
    @Override
    public void onDeleteLayerFromDevice(final LegendLayerImpl item) {
        showDialog(new Message(R.string.header_attention, R.string.dlg_delete_layer_from_device_question), Fragment.DialogButtons.YES_NO, new IView.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                logEvent("three_dots_delete");
                presenter.onDeleteLayerFromDevice(item);
                mapFragment.hidePanel();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
    }

    /**
     * After confirmation, every row is deleted by object id and a removal notification is sent for
     * each one. The layer is redrawn once at the end. The map layer is assumed to be a
     * GPKGMapLayer.
     */
    @Override
    public void onDeleteFeaturesAction(final LegendLayerImpl item) {
        logEvent("three_dots_del_all_obj");
        showDialog(new Message(R.string.dlg_delete_all_features, null), new IView.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                if (item.getMapLayer() != null) {
                    for (Row row : ((GPKGMapLayer) item.getMapLayer()).getFeatureClass().getRows()) {
                        GPKGMapLayer mapLayer = ((GPKGMapLayer) item.getMapLayer());
                        mapLayer.getFeatureClass().delete(row.getOid());
                        onRemovedItem(mapLayer, row.getOid());
                    }
                    mapFragment.getMapView().invalidate(item.getMapLayer());
                }
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
    }

    /**
     * The notification is sent only while the fragment is attached to an activity, so deletions
     * that finish after detach broadcast nothing.
     */
    private void onRemovedItem(GPKGMapLayer gpkgMapLayer, long oid) {
        if (getActivity() != null) {
            new DENotification.FEATURE_DID_REMOVE(gpkgMapLayer, oid).send(getActivity());
        }
    }

    @Override
    public void onLayerProperties(final LegendLayerImpl item) {
        logEvent("three_dots_show_legend");
        showLegend(item.getMapLayer());
    }

    /**
     * Cancelling the progress dialog cancels the task it was shown for.
     */
    @Override
    public void showProgress(String message, Task<?, ?, ?> task) {
        super.showProgress(message, true, () -> Task.cancel(task));
    }

    @Override
    public void hideProgressDialog() {
        hideProgress();
    }


    /**
     * The host removes the layer. The tracks check passes null, so it keeps the last known
     * spatial-reference flag.
     */
    @Override
    public void onRemoveLayer(LegendLayerImpl layerImpl) {
        if (projectListener != null)
            projectListener.onRemoveLayer(layerImpl);
        invalidateFullExtentButton();
        invalidateTracksJournalButton(null);
    }

    @Override
    public void invalidatePriority(List<? extends LegendLayerImpl> priorities) {
        if (projectListener != null)
            projectListener.invalidatePriority(priorities);
    }

    @Override
    public void saveProject(IProjectSaveListener.ProjectSavingState state) {
        if (projectListener != null)
            projectListener.saveProject(state);
    }

    @Override
    public void stopAutoSaving() {
        if (projectListener != null)
            projectListener.stopAutoSaving();
    }

    @Override
    public void renameProject(String newName) {
        if (projectListener != null)
            projectListener.renameProject(newName);
    }

    @Override
    public void addNewLayer() {
        if (projectListener != null)
            projectListener.addNewLayer();
    }

    @Override
    public void startActivityForResult(Class<?> inputClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), inputClass);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
    }

    /**
     * The two local request codes are handled here and are not passed on. Every other code goes to
     * the sub-views. A successful bookmark result also resets the map's pan mode first, so the
     * chosen bookmark extent is not overridden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_INNER_LEGEND:
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    MapLayer mapLayer = (MapLayer) data.getSerializableExtra(LegendInnerActivity.KEY_INTENT_MAP_LAYER);
                    mapFragment.getMapView().invalidate(mapLayer);
                }
                break;
            case REQUEST_CODE_GPKG_LAYER_PROPERTY:
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    GPKGMapLayer gpkgMapLayer = (GPKGMapLayer) data.getSerializableExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER);
                    mapFragment.getMapView().invalidate(gpkgMapLayer);
                    getCastActivity().getEventsHandler().onExitLayerPropertiesEvent();
                }
                break;
            default:
                if (requestCode == BookmarksView.Companion.getRequestCodeShowBookmarks() && resultCode == android.app.Activity.RESULT_OK && data != null) {
                    getCastActivity().getMapListener().resetPanMode();
                }

                for (ILifecycleView subView : subViews) {
                    subView.onActivityResult(requestCode, resultCode, data);
                }
        }
    }


    /**
     * The adapter's collection is stored directly and cast to Serializable, so the adapter must
     * keep its items in a serializable list for this to work.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_BUNDLE_LAYERS, (Serializable) contentAdapter.getCollection());
        super.onSaveInstanceState(outState);
    }

    /**
     * Sub-views pause before the base class, and the presenter pauses last.
     */
    @Override
    public void onPause() {
        for (ILifecycleView subView : subViews) {
            subView.onPause();
        }
        super.onPause();
        presenter.onPause();
    }

    /**
     * Closes the drawer only after the add-layer or substrate screens were opened from here, then
     * clears the flag so a normal stop leaves the drawer as it is.
     */
    @Override
    public void onStop() {
        if (isCloseWhenStop) {
            final MainActivity activity = getCastActivity();
            activity.getDrawerHelper().showContent();
            isCloseWhenStop = false;
        }
        super.onStop();
    }

    /**
     * The visible row views are collected so the adapter can release them. The dispatch listener
     * and connection receiver registered earlier are removed. Because the instance is retained,
     * view fields are nulled so the fragment does not keep the old view tree alive.
     */
    @Override
    public void onDestroyView() {
        int childCount = contentListView.getChildCount();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = contentListView.getChildAt(i);
            views.add(view);
        }
        contentAdapter.onDestroy(views);

        for (ILifecycleView subView : subViews) {
            subView.onDestroyView();
        }
        getCastActivity().removeDispatchListener(this);
        webUtils.unRegisterConnectionListener(connectionReceiver);
        DebugLog.d("unregister web connect");
        DebugLog.loginInFile("unregister web connect");
        projectTextView = null;
        projectEditText = null;
        contentListView = null;
        addLayer = null;
        settingsButton = null;
        gestureListener.setView(null);

        super.onDestroyView();
    }

    /**
     * Clearing the sub-views lets the next onAttach register a single new bookmark view. Dropping
     * the host listener makes the null checks in the delegating methods skip their calls.
     */
    @Override
    public void onDetach() {
        subViews.clear();
        projectListener = null;
        super.onDetach();
    }

    /**
     * Every back event is reported as handled.
     */
    @Override
    public boolean onBackPressed(BackEvent event) {
        return true;
    }


    // Holding the project title for 5 seconds toggles debug mode
    private View.OnTouchListener debugTouchListener = new View.OnTouchListener() {
        // Cleared on ACTION_UP. The delayed toggle only fires if the finger is still down, meaning
        // no ACTION_UP arrived before the delay ran out.
        boolean isLongPress;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isLongPress = true;
                // The runnable runs on the looper of the thread handling the touch, so it can
                // update views directly. It flips the stored debug setting, updates the map
                // callout, and toggles the debug row. It returns early if the fragment is detached
                // by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLongPress) {
                            final Context context = getContext();
                            if (context == null) return;
                            SettingsManager manager = new SettingsManager(context);
                            boolean isDebugMode = manager.isDebugModeOn();
                            isDebugMode = !isDebugMode;
                            manager.setDebugMode(isDebugMode);
                            if (mapFragment != null) {
                                mapFragment.setupCallout(isDebugMode);
                            }

                            findViewById(R.id.frg_legend_debug).setVisibility(isDebugMode ? View.VISIBLE : View.GONE);
                        }
                    }
                }, 5000);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isLongPress = false;
            }
            return true;
        }
    };


}
