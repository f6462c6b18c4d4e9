/*
 * A retained fragment that shows the card for a detected map feature, or the feature-creation
 * panel when the detected row is a StoreRow. The hosting activity supplies the ProjectListener,
 * which is used for hiding the card, reading location and reading map state. The inflated view's
 * controller supplies featureInfoInput, which receives QR results, activity results, resume and
 * geometry events forwarded from here. Actions chosen in the card are turned into DENotification
 * broadcasts, for example zoom, add target or clear geometry. A notification subscription set up
 * with the listeners hides the card when its layer or feature is removed. Views, the subscription
 * and the input are released in onDestroyView, and the activity references in onDetach.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.ProgressFragment;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.Fragment;
import com.zenvozo.carrymap.base.ui.screen.main.listener.ProjectListener;
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.entity.CarryMapSource;
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.view.CMFeatureInfoView;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view.FeatureCreationView;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.IFeatureInfoInput;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.GPKGFeatureShareInteractor;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.IContentFeatureNavigation;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.data.SystemCoordinatesRepository;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.CameraInput;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.ContentFeatureModel;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.MapUtils;
import com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.presenter.IShareCoordinatesInput;
import com.zenvozo.carrymap.gallery.GalleryActivity;
import com.zenvozo.carrymap.images.model.ImageItem;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.detected.Detectable;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.identify.IdentifyView;

import java.io.Serializable;
import java.util.List;

public class InfoPanel extends Fragment implements IContentFeatureNavigation,
        ProgressFragment {
    /**
     * Request code for the gallery screen; its result comes back through onActivityResult and is
     * forwarded to featureInfoInput.
     */
    public static final int REQUEST_IMAGE_GALLERY = 16;
    public static final String ACTION_EDITING_FAILURE = InfoPanel.class.getName() + ".action_editing_failure";
    public static final String ACTION_FEATURE_DELETED = InfoPanel.class.getName() + ".action_feature_deleted";
    public static final String KEY_INTENT_DELETED_FEATURE_OID = InfoPanel.class.getName() + ".key_intent_deleted_feature_oid";
    private IdentifyView contentWebView;

    private View contentListView;
    private View shortContentView;

    private ProjectListener projectListener;
    private Activity activity;

    private DENotification.ISubscription notificationSubscription;
    /**
     * Set only by newInstance and never changed afterwards; it decides between the creation and
     * info layouts.
     */
    private DetectRow detectRow;
    private GeoPoint geoPointClick;
    /**
     * Created in onAttach only for the info layout; it stays null in creation mode.
     */
    private CarryMapSource infoSource;
    /**
     * Taken from the inflated view's controller in onCreateView and cleared in onDestroyView, so
     * callers check it for null.
     */
    private IFeatureInfoInput featureInfoInput;

    private IShareCoordinatesInput shareCoordinatesInput;

    private MaterialDialog progressDialog;
    private InfoDialog infoDialog;

    private boolean isFromSearch;

    private FeatureCreation.UIState creationUIState = FeatureCreation.UIState.INFO;
    private FeatureCreation.DrawingType drawingType = FeatureCreation.DrawingType.STRAIGHT_LINE;

    /**
     * The arguments go straight into fields instead of a Bundle. They survive configuration
     * changes only because onCreate retains the instance.
     */
    public static InfoPanel newInstance(DetectRow detectRow, GeoPoint geoPointClick, boolean isFromSearch,
                                        FeatureCreation.UIState creationState, FeatureCreation.DrawingType drawingType, IShareCoordinatesInput shareCoordinatesInput) {
        InfoPanel infoPanel = new InfoPanel();

        infoPanel.creationUIState = creationState;
        infoPanel.drawingType = drawingType;
        infoPanel.detectRow = detectRow;
        infoPanel.geoPointClick = geoPointClick;
        infoPanel.isFromSearch = isFromSearch;
        infoPanel.shareCoordinatesInput = shareCoordinatesInput;

        return infoPanel;
    }

    /**
     * Creation mode is chosen purely by the runtime type of the detected row, and this check is
     * repeated wherever layout-specific views are needed.
     */
    private boolean isFeatureCreation() {
        return detectRow instanceof StoreRow;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement both the app's Activity type and ProjectListener; any
        // other context fails these casts.
        activity = (Activity) context;
        projectListener = (ProjectListener) context;
        if (!isFeatureCreation()) {
            // The model is marked empty when there is no listener or no target has been started
            // yet.
            boolean isEmpty = projectListener == null || !projectListener.isTargetStarted();
            ContentFeatureModel contentFeatureModel = new ContentFeatureModel(detectRow, geoPointClick, isFromSearch, isEmpty);
            SystemCoordinatesRepository coordinatesRepository = new SystemCoordinatesRepository(context);
            infoSource = CarryMapSource.Companion.createSource(contentFeatureModel, coordinatesRepository);
        }
    }

    public DetectRow getDetectRow() {
        return detectRow;
    }

    public CarryMapSource getInfoSource() {
        return infoSource;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Keeps this instance, with its detectRow and other constructor-set fields, when the
        // activity is recreated; the views are rebuilt each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view;
        if (isFeatureCreation()) {
            FeatureCreationView creationView = (FeatureCreationView) inflater.inflate(R.layout.feature_creation_view, container, false);
            creationView.applyInfoPanel(this, creationUIState, drawingType);
            featureInfoInput = creationView.getViewController()
                    .getHandler();
            contentListView = creationView.findViewById(R.id.featureCreationViewList);
            shortContentView = creationView.findViewById(R.id.featureCreationViewShortContent);
            view = creationView;
        } else {
            CMFeatureInfoView infoView = (CMFeatureInfoView)
                    inflater.inflate(R.layout.content_feature_view, container, false);
            infoView.applyInfoPanel(this);
            featureInfoInput = infoView.getViewController()
                    .getHandler();
            contentListView = infoView.findViewById(R.id.contentFeatureViewList);
            view = infoView;
            // Only the info layout has a web view; in creation mode contentWebView stays null,
            // which getIdentifyView relies on.
            contentWebView = (IdentifyView) infoView.findViewById(R.id.contentFeatureViewWeb);
            shortContentView = infoView.findViewById(R.id.contentFeatureViewShortContent);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstance) {
        super.onFragmentCreate(savedInstance);
        // The dialog is created here because onSetListeners attaches its result listener and would
        // fail without it.
        infoDialog = new InfoDialog(activity);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        infoDialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(com.zenvozo.ade.ui.dialog.Dialog dialog) {
                // Returning true from the result listener means the same in every case, whatever
                // the dialog reports.
                return true;
            }
        });
        subscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void subscribe() {
        // The null check prevents a second registration while one is active. onDestroyView clears
        // the field, so a recreated view registers again.
        if (notificationSubscription == null) {
            notificationSubscription =
                    DENotification.register(getActivity(), new DENotification.IObserver() {
                        @Override
                        public void onReceive(DENotification aNotification) {
                            if (aNotification instanceof DENotification.ACTION_ADD_TARGET_FEATURE) {
                                if (infoSource != null) {
                                    // Affects only the info layout, since infoSource is null in
                                    // creation mode.
                                    infoSource.getModel().setZoomAlow(true);
                                }
                            } else if (aNotification instanceof DENotification.CATALOG_DID_REMOVE_ITEM) {
                                String source = ((DENotification.CATALOG_DID_REMOVE_ITEM) aNotification).getSource();
                                // The card closes when the removed catalog item's source equals
                                // the source of this feature's layer. This assumes the detectable
                                // is a MapLayer.
                                if (((MapLayer) detectRow.getDetectable()).getSource()
                                        .equals(source)) {
                                    projectListener.hide();
                                }
                            } else if (aNotification instanceof DENotification.FEATURE_DID_REMOVE) {
                                DENotification.FEATURE_DID_REMOVE removed = (DENotification.FEATURE_DID_REMOVE) aNotification;
                                // Only the exact feature closes the card: both the layer source
                                // and the oid must match, so removing another feature in the same
                                // layer has no effect.
                                if (((MapLayer) detectRow.getDetectable()).getSource()
                                        .equals(removed.getSource()) && detectRow.getOid() == removed.getOid()) {
                                    projectListener.hide();
                                }
                            } else if (aNotification instanceof DENotification.QR_DID_RECEIVE) {
                                DENotification.QR_DID_RECEIVE receive = (DENotification.QR_DID_RECEIVE) aNotification;
                                featureInfoInput.featureInfoInputOnQRDidReceive(receive.getResult());
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delivers every request code, including REQUEST_IMAGE_GALLERY, to the view controller.
        featureInfoInput.featureInfoInputOnActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void addFeatureHere() {
        GeoPoint geoPoint = geoPointClick;
        // Prefers the tapped point and falls back to the row's label point. When neither exists,
        // no notification is sent.
        if (geoPoint == null) {
            if (detectRow != null && detectRow.getLabelPoint() != null) {
                geoPoint = detectRow.getLabelPoint();
            }
        }
        if (geoPoint == null) {
            return;
        }
        new DENotification.ADD_OBJECT_HERE(geoPoint).send(getActivity());
    }

    @Override
    public void deleteFeature() {
        Detectable detectable = detectRow.getDetectable();
        // The layer is invalidated first and the card is hidden after.
        new DENotification.ACTION_INVALIDATE(detectable).send(activity);
        projectListener.hide();
    }

    @Override
    public void showInfo(final Message aMessage) {
        infoDialog.show(aMessage);
    }

    @Override
    public void showProgress(String aTitle, final Task<?, ?, ?> aWorker) {
        // Only one progress dialog is kept; a previous one is dismissed before it is replaced.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // With autoDismiss off, the positive button closes the dialog itself and clears the field
        // so the next call starts fresh.
        progressDialog = new MaterialDialog.Builder(activity).title(aTitle)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .positiveText(R.string.dlg_btn_ok)
                .cancelable(true)
                .autoDismiss(false)
                .onPositive((dialog, which) -> {
                    progressDialog.dismiss();
                    progressDialog = null;
                })
                .onNegative((dialog, which) -> Task.cancel(aWorker))
                .build();

        progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null) {
            // The reference is kept after dismissal; a later showProgress dismisses it again
            // before creating a new one.
            progressDialog.dismiss();
        }
    }

    public void shareCoordinates(String pointCoordinatesSet, GeoPoint point) {
        // Does nothing when the panel was built without a share-coordinates input.
        if (shareCoordinatesInput != null)
            shareCoordinatesInput.shareCoordinatesOpenDialog(this, pointCoordinatesSet, point);
    }

    public void didSelectInPager() {
        // Called when the pager selects this page; it is ignored while no view exists.
        if (featureInfoInput != null)
            featureInfoInput.featureInfoInputOnResume();
    }

    public void handleAttachmentIntent(Result<Intent> result) {
        // On error only the message is shown; on success a chooser opens and a share event is
        // logged through the activity.
        if (result.isError()) {
            showInfo(result.getMessage());
        } else {
            startActivity(Intent.createChooser(result.getData(), getString(R.string.msg_choose_application)));
            activity.getEventsHandler()
                    .onShareDataEvent();
        }
    }

    @Override
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void showImages(List<? extends ImageItem> imageList, int position, boolean isDeletable) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        // The list is passed as Serializable, so the runtime list and its items must be
        // serializable for the extra to be stored.
        intent.putExtra(GalleryActivity.KEY_INTENT_LIST_IMAGE_LOADER, (Serializable) imageList);
        intent.putExtra(GalleryActivity.KEY_INTENT_IMAGE_POSITION, position);
        intent.putExtra(GalleryActivity.KEY_INTENT_IS_DELETABLE, isDeletable);
        startActivityForResult(intent,
                REQUEST_IMAGE_GALLERY,
                com.zenvozo.ade.R.anim.act_slide_in_left,
                com.zenvozo.ade.R.anim.act_slide_out_left);

    }

    @Override
    public void onShareFeature(DetectRow detectRow) {
        Detectable detectable = detectRow.getDetectable();
        if (detectable == null) {
            return;
        }
        // Only features from a GPKG map layer can be shared; rows from any other detectable are
        // ignored without feedback.
        if (detectable instanceof GPKGMapLayer) {
            presentShare(new GPKGFeatureShareInteractor(((GPKGMapLayer) detectable), detectRow.getOid()));
        }
    }

    @Override
    public void clearGeometry() {
        new DENotification.ACTION_CLEAR_GEOMETRY().send(getActivity());
    }

    @Override
    public void onAddPushpin() {
        new DENotification.ACTION_ADD_POINT_BY_GPS().send(getActivity());
    }


    @Override
    public void useAsTarget(DetectRow detectRow) {
        if (projectListener != null) {
            // Without a compass a warning toast is shown, but the target is still set when map
            // state is available.
            if (!ADE.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
                Toast.makeText(getContext(), R.string.msg_no_available_inner_compass_for_target, Toast.LENGTH_LONG).show();
            }
            MapState mapState = projectListener.getMapState();
            if (mapState != null) {
                // The target point is taken from the row and the tapped point, in the map's
                // current spatial reference.
                GeoPoint geoPoint = MapUtils.Companion.getLabelPoint(detectRow, geoPointClick, mapState.getSpatialReference());
                new DENotification.ACTION_ADD_TARGET_FEATURE(geoPoint).send(getActivity());
            }
        }
    }

    @Override
    public void onShowObjects() {
        logEvent("gpkg_prprt_obj_list");
        new DENotification.ACTION_SHOW_ALL_OBJECTS(geoPointClick).send(getActivity());
    }

    @Override
    public void onZoom(CameraInput cameraInput) {
        new DENotification.ACTION_ZOOM(cameraInput).send(getActivity());
    }

    public Location getLocation() {
        // Requires the fragment to be attached, because projectListener is null after onDetach.
        return projectListener.getLocation();
    }

    @Override
    public void hideCard() {
        if (projectListener != null) {
            projectListener.hide();
        }
    }

    public View getIdentifyView() {
        if (isFeatureCreation()) {
            return contentListView;
        } else {
            // The web view is returned only while visible; otherwise the list view is returned, as
            // it is in creation mode.
            if (contentWebView != null && contentWebView.getVisibility() == View.VISIBLE) {
                return contentWebView;
            }
            return contentListView;
        }
    }

    public View getShortContent() {
        return shortContentView;
    }

    public void onGeometryChanged(Geometry geometry, GeoPoint selectedPoint) {
        // Geometry events that arrive after the view is destroyed are dropped.
        if (featureInfoInput == null) {
            return;
        }
        featureInfoInput.featureInfoInputOnGeometryChanged(geometry, selectedPoint);
    }

    public void onNewPointAdded(GeoPoint selectedPoint, Geometry geometry) {
        if (featureInfoInput == null) {
            return;
        }
        featureInfoInput.featureInfoInputOnNewPointAdded(selectedPoint, geometry);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first stops notifications from reaching featureInfoInput and the views
        // after they are cleared below.
        if (notificationSubscription != null) {
            notificationSubscription.unsubscribe();
            notificationSubscription = null;
        }
        // The retained instance outlives its views, so these references are released to let the
        // old view hierarchy go.
        featureInfoInput = null;
        contentListView = null;
        contentWebView = null;
        shortContentView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The activity and listener are dropped because the retained fragment may be attached to a
        // new activity later.
        activity = null;
        projectListener = null;
        super.onDetach();
    }
}
