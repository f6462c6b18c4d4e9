package com.zenvozo.carrymap.base.ui.screen.main.map;

import android.location.Location;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;

import com.zenvozo.camera.domain.CameraEntity;
import com.zenvozo.carrymap.base.core.manager.gpkg.FeatureRedactor;
import com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor.DrawingType;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.legend.model.MapViewStorage;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.ui.screen.attachment.SaveAttachmentsInteractor;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.attachment.AttachmentsStorageProvider;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IMapView;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.AddFeatureItem;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.TrackItem;
import com.zenvozo.carrymap.base.ui.screen.main.map.target.presenter.TargetPresenter;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.CameraInput;
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.StorageInputExtensionKt;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureListener;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.track.presenter.BaseTrackPresenter;
import com.zenvozo.carrymap.track.repository.TrackKey;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Presenter of the map screen: identify on tap, markers, measuring, feature drawing and the
 * notifications other screens send to the map.
 */
public class MapPresenter implements IdentifyInteractor.Callback, MeasureListener {

    /**
     * Why editing a feature could not go on.
     */
    public enum FailType {GEOMETRY_EDITING, GPKGLAYER_NOT_SELECTED, FIELDS_EDITING}

    /**
     * The marker id shared by the identify, search and info markers.
     */
    public static final int MARKER_ID = Integer.MAX_VALUE - 1;

    private final IMapView view;
    private final BaseTrackPresenter trackPresenter;
    private final TargetPresenter targetPresenter;
    /**
     * Markers on the map. One is dropped when the map reports it removed, and all are dropped on
     * clear.
     */
    private final List<Graphics> pushpins = new ArrayList<>();
    private FeatureRedactor featureRedactor;
    private MeasureManager measureManager;
    private IdentifyInteractor identifyInteractor;
    private SelectLayerInteractor selectLayerInteractor;
    private String searchQuery;

    public MapPresenter(IMapView view, BaseTrackPresenter trackPresenter, TargetPresenter targetPresenter) {
        this.view = view;
        this.trackPresenter = trackPresenter;
        this.targetPresenter = targetPresenter;
    }

    public TargetPresenter getTargetPresenter() {
        return targetPresenter;
    }

    /**
     * Camera that shows the row: points keep the current scale, other shapes are fitted.
     */
    public static MapCamera createMapCamera(CameraInput input, MapState state) {
        return createMapCamera(input.getGeometry(), state.getScale(), state.getFittedBounds());
    }

    public static MapCamera createMapCamera(Geometry geometry, double scale) {
        return createMapCamera(geometry, scale, null);
    }

    public static MapCamera createMapCamera(Geometry geometry, double scale, Envelope fittedBounds) {
        // A point has no extent to fit, so it keeps the scale it is given; a scale of 5000 stays
        // 5000.
        if (geometry.getType() == Geometry.Type.POINT) {
            return new MapCamera(geometry.getPoint(0), scale).animate();
        }
        // the fitted bounds of the current state only matter for points, which keep the scale
        return new MapCamera(geometry.getExtent()).animate();
    }

    public void setFeatureRedactor(FeatureRedactor featureRedactor) {
        this.featureRedactor = featureRedactor;
    }

    public void setMeasureManager(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // A null manager is stored without registering anything, and isMeasuring then stays false.
        if (measureManager != null) {
            measureManager.addMeasureListener(this);
        }
    }

    @Override
    public void onStartMeasure(MeasureManager.Mode mode) {
    }

    @Override
    public void onStopMeasure(Geometry geometry) {
    }

    /**
     * The measure toolbar names what is measured and shows its value in the units the calculator
     * chose.
     */
    @Override
    public void onChangeMeasure(Geometry geometry, Calculator.Result result) {
        // SQUARE mode measures area; every other mode is reported as length.
        view.setMeasuteText(ADE.getString(measureManager.getMode() == MeasureManager.Mode.SQUARE ? R.string.area : R.string.length));
        // A zero format id means there is no value to show, so the text is cleared. Otherwise the
        // measure is formatted in the default locale, e.g. 1234.5 shows as "1,234.5" in English,
        // followed by its unit name.
        view.setMeasureValueText(result.getFormatResId() == 0 ? "" : ADE.getString(result.getFormatResId(),
                NumberFormat.getNumberInstance().format(result.getMeasure()), ADE.getString(result.getUnitsResId())));
    }

    public void setIdentifyInteractor(IdentifyInteractor identifyInteractor) {
        this.identifyInteractor = identifyInteractor;
    }

    public void setSelectLayerInteractor(SelectLayerInteractor selectLayerInteractor) {
        this.selectLayerInteractor = selectLayerInteractor;
    }

    public void resume() {
        view.setNavigationSymbol();
        // A drawing that survived the pause is redrawn in its layer.
        if (featureRedactor != null && featureRedactor.isEditing()) {
            featureRedactor.invalidateEditingLayer();
        }
    }

    public void onLocationManagerStarted() {
        view.setNavigationSymbol();
        // Target mode resumes only once the location manager is running.
        if (targetPresenter != null) {
            targetPresenter.resume();
        }
    }

    /**
     * In landscape the bottom buttons give way to an open panel.
     */
    public void onConfigurationChanged(boolean isLandscape, SlidingUpPanelLayout.PanelState panelState) {
        // A null panel state counts as hidden, so the buttons stay. Portrait with an expanded
        // panel also keeps them.
        boolean panelShown = panelState != null && panelState != SlidingUpPanelLayout.PanelState.HIDDEN;
        view.setBottomButtons(!(isLandscape && panelShown));
    }

    public void onPanelCollapsed() {
        view.setZoomButton(true);
    }

    /**
     * A hidden panel takes its marker with it; a drawing it leaves (its creation cancelled or
     * never shown) ends unwritten.
     */
    public void onPanelHidden(boolean isLandscape) {
        view.showMapButtons();
        view.setZoomButton(true);
        // A drawing the panel leaves is stopped without writing its row.
        if (isEditing()) {
            featureRedactor.stop();
        }
        view.hideGraphics();
    }

    public void onMarkerRemoved(Graphics graphics) {
        // Keeps the list in step with the markers the map still shows.
        pushpins.remove(graphics);
    }

    public void onMarkerClicked(Graphics graphics, MapViewStorage storage) {
        if (graphics == null || graphics.getGeometry() == null) {
            return;
        }
        Geometry geometry = graphics.getGeometry();
        // The marker's first point is identified again, as if it had been tapped.
        GeoPoint point = geometry.getPoint(0);
        onMapViewClick(point, storage.getMapState());
    }

    public void onMarkersClear() {
        pushpins.clear();
    }

    public void onMapViewClick(TouchEvent event, MapState state) {
        onMapViewClick(event.getMapPoint(), state);
    }

    /**
     * Identifies the layers at the point and shows what was found; measuring and drawing take the
     * taps themselves.
     */
    public void onMapViewClick(GeoPoint point, MapState state) {
        // Measuring and drawing use taps as points, so identify never runs while either is active.
        // A null point is ignored.
        if (point == null || isMeasuring() || isEditing() || !view.mapSceneViewIsIdentifiable()) {
            return;
        }
        view.cancelActionDialog();
        // The marker and panel show at once; the results arrive later through onIdentifyLoaded.
        view.putMarker(MARKER_ID, point);
        view.showPanel();
        if (identifyInteractor != null) {
            identifyInteractor.execute(point, state);
        } else {
            // Without an interactor, the panel still opens with an empty result on the point.
            view.fillPanelWithIdentifyResults(Collections.<DetectResult>emptyList(), point);
        }
    }

    /**
     * A long tap shows the point itself, without asking the layers.
     */
    public void onMapViewLongClick(TouchEvent event, MapState state) {
        GeoPoint point = event.getMapPoint();
        // Unlike a tap, a long tap doesn't check whether the scene is identifiable.
        if (point == null || isMeasuring() || isEditing()) {
            return;
        }
        view.putMarker(MARKER_ID, point);
        view.showPanel();
        view.fillPanelWithIdentifyResults(Collections.<DetectResult>emptyList(), point);
    }

    @Override
    public void onIdentifyLoaded(GeoPoint geoPoint, List<? extends DetectResult> detectResults) {
        view.fillPanelWithIdentifyResults(detectResults, geoPoint);
    }

    public void startMeasure() {
        view.hideGraphics();
        view.startMeasure();
        // A running measurement isn't restarted. A new one starts as a polyline in the map's
        // reference, or in WGS84 while the map draws nothing.
        if (measureManager != null && !measureManager.isStarted()) {
            SpatialReference sr = spatialReference();
            measureManager.start(new Geometry(Geometry.Type.POLYLINE, sr == null ? SpatialReference.wgs84() : sr));
        }
    }

    public void stopMeasure() {
        // The view is told to stop even when no measurement ran.
        if (measureManager != null && measureManager.isStarted()) {
            measureManager.stop();
        }
        view.stopMeasure();
    }

    /**
     * The close button of the measure toolbar ends measuring.
     */
    public void onCloseButtonClicked() {
        stopMeasure();
    }

    public void clearGeometry() {
        if (isEditing()) {
            featureRedactor.clearGeometry();
        }
        if (isMeasuring()) {
            // Measuring clears by starting over with an empty geometry: a polygon in SQUARE mode,
            // a polyline otherwise.
            SpatialReference sr = spatialReference();
            measureManager.start(new Geometry(measureManager.getMode() == MeasureManager.Mode.SQUARE
                    ? Geometry.Type.POLYGON : Geometry.Type.POLYLINE, sr == null ? SpatialReference.wgs84() : sr));
        }
    }

    /**
     * Adds the current GPS position as a pushpin and shows it, or tells the user that there is
     * no position yet.
     */
    public void onAddPushpinByGps(ILocationProvider provider, LocationRenderer renderer, MapState state) {
        // The rendered location is preferred; the provider is asked only when the renderer has
        // none.
        Location location = renderer != null ? renderer.getRenderedLocation() : null;
        if (location == null && provider != null) {
            location = provider.getLocation();
        }
        if (location == null) {
            view.onFastFeatureFailed();
            return;
        }
        // The location is always read as WGS84.
        GeoPoint point = new GeoPoint(location, SpatialReference.wgs84());
        // While a feature is drawn the position becomes its next point.
        if (isEditing()) {
            featureRedactor.addPoint(point);
            view.mapSceneViewZoomToPoint(point, null, null, false, true);
            return;
        }
        view.putMarker(MARKER_ID, point);
        view.mapSceneViewZoomToPoint(point, null, null, false, true);
        // With no drawing in progress, the point gets the marker and the add-feature menu.
        view.mapSceneViewPresentAddFeatureMenu(point);
    }

    /**
     * The feature button of the target mode starts a point feature where the user stands, in the
     * map's coordinate system.
     */
    public void onTargetFeatureButtonClicked(Location userLocation, SpatialReference spatialReference) {
        if (userLocation == null) {
            view.onFastFeatureFailed();
            return;
        }
        // The point is built in WGS84 and projected into the map's reference before the row is
        // made, so the row holds map coordinates.
        Geometry geometry = new Geometry(Geometry.Type.POINT, true, false, SpatialReference.wgs84());
        geometry.addPoint(new GeoPoint(userLocation, SpatialReference.wgs84()));
        geometry.project(spatialReference);
        // May be null, in which case the creation panel opens on the layer list.
        GPKGMapLayer layer = view.mapSceneViewGetLayerForCreation(Geometry.Type.POINT);
        StoreRow row = new StoreRow(new StoreRow.InitData.WithGeometry.FromTargetMode(geometry, layer));
        startCreation(row, layer, null, FeatureCreation.DrawingType.STRAIGHT_LINE);
    }

    /**
     * The camera item opens the camera; the others need a package layer of their geometry type,
     * which becomes the layer of the next feature.
     */
    public void onAddFeatureMenuItemClick(AddFeatureItem item, MapState state) {
        if (item instanceof AddFeatureItem.Camera) {
            view.mapSceneViewPresentCameraCreation();
            return;
        }
        // Without a layer of the type the panel opens on the editable layers list to choose one.
        GPKGMapLayer layer = view.mapSceneViewGetLayerForCreation(item.getGeometryType());
        // Only a layer that was found is remembered as the last one used.
        if (layer != null) {
            view.mapSceneViewUpdateLastObjectCreation(layer);
        }
        view.mapSceneViewSetAddFeatureButtonImage(item.getButtonImage());
        GeoPoint point = item.getGeoPoint();
        if (point != null) {
            view.mapSceneViewZoomToPoint(point, null, null, true, true);
        }
        StoreRow row = new StoreRow(new StoreRow.InitData.WithGeometryType.Default(item.getGeometryType(), layer));
        // Lines and polygons are drawn by hand when the settings say so; points always by vertex.
        Geometry.Type type = item.getGeometryType();
        FeatureCreation.DrawingType method = (type == Geometry.Type.POLYLINE || type == Geometry.Type.POLYGON)
                && !new SettingsManager(view.getCastActivity()).isFeatureCreationStraightLineMethod()
                ? FeatureCreation.DrawingType.FREEHAND : FeatureCreation.DrawingType.STRAIGHT_LINE;
        startCreation(row, layer, point, method);
    }

    /**
     * Draws the new feature's row on the map, from the point given, and opens the creation panel
     * on it (on the editable layers list when no layer takes it).
     */
    private void startCreation(StoreRow row, GPKGMapLayer layer, GeoPoint point, FeatureCreation.DrawingType method) {
        view.hideGraphics();
        // Without a redactor the panel still opens, but nothing is drawn on the map.
        if (featureRedactor != null) {
            // The two DrawingType enums must keep matching names; valueOf throws
            // IllegalArgumentException for a name the other lacks.
            featureRedactor.start(row, point, DrawingType.valueOf(method.name()));
        }
        view.presentFeatureCreation(new FeatureCreation.InitData(row, layer == null
                ? FeatureCreation.UIState.LAYER_SELECT : FeatureCreation.UIState.INFO, method), true);
    }

    public void onCreateTrack(TrackItem item) {
        // Each track gets a fresh random key.
        trackPresenter.onStartTrack(new TrackKey(UUID.randomUUID().toString(), item.getGeometryType()));
    }

    /**
     * Drawing starts in the layer chosen; one already being drawn is refused.
     */
    public void startDraw(LegendLayerImpl layer, FeatureCreation.InitData initData) {
        // Checked before the layer, so a drawing in progress is the failure reported.
        if (isEditing()) {
            view.onRedactingFailure(FailType.GEOMETRY_EDITING);
            return;
        }
        if (layer == null || !(layer.getMapLayer() instanceof GPKGMapLayer)) {
            view.onRedactingFailure(FailType.GPKGLAYER_NOT_SELECTED);
            return;
        }
        view.hideGraphics();
        view.mapSceneViewUpdateLastObjectCreation((GPKGMapLayer) layer.getMapLayer());
        if (featureRedactor != null) {
            featureRedactor.start(initData.getStoreRow(), null, DrawingType.valueOf(initData.getMethod().name()));
        }
        view.presentFeatureCreation(initData, true);
    }

    public void onPanelEditButtonClick(StoreRow storeRow, MapState state) {
        if (isEditing()) {
            view.onRedactingFailure(FailType.FIELDS_EDITING);
            return;
        }
        // Sent as a notification instead of starting here. handle starts it only if no drawing is
        // running by then.
        new DENotification.ACTION_START_DRAW(storeRow).send(view.getCastActivity());
    }

    public void onCameraFeatureCreation(CameraEntity.Result result, MapState state) {
        if (result == null) {
            return;
        }
        // The photo's feature is a point where it was taken, else one the user draws.
        Location location = result.getLocation();
        onAddFeatureMenuItemClick(new AddFeatureItem.Point(location == null ? null
                : new GeoPoint(location, SpatialReference.wgs84())), state);
        // The photo waits as an attachment of the new feature until the feature is stored.
        if (featureRedactor != null) {
            // This runs after the creation has started, so the redactor's state already holds the
            // new row.
            new SaveAttachmentsInteractor().addAttach(featureRedactor.getState().getRow(), result.getFile(), null);
        }
    }

    public void onSaveFeature(StoreRow featureRow) {
        GPKGMapLayer layer = featureRow.getDetectable();
        if (layer != null) {
            view.mapSceneViewUpdateLastObjectCreation(layer);
            view.invalidateLayer(layer);
        }
    }

    public void onUndoDrawFeature() {
        view.hideGraphics();
        view.showMapButtons();
    }

    /**
     * Drawing ends: the row handed over is written to its layer; a new feature closes its panel,
     * an edited one keeps its card.
     */
    public void onStopDraw(StoreRow row) {
        view.showMapButtons();
        // The drawing stops before the row is written, even when the write then fails.
        if (isEditing()) {
            featureRedactor.stop();
        }
        // A null row or a failed write ends here: no attachments move and the panel stays open.
        if (row == null || !commit(row)) {
            return;
        }
        if (row.getMode() != StoreRow.Mode.EDIT_FEATURE) {
            // Attachments added before the new feature was stored now go under its oid.
            new SaveAttachmentsInteractor().addPending(row);
            view.hidePanel();
        }
    }

    /** Writes the row to its layer and shows it there; false, with the failure shown, when writing fails. */
    private boolean commit(StoreRow row) {
        // Any exception from the write is reported as FIELDS_EDITING, and the layer isn't
        // refreshed.
        try {
            row.commit();
        } catch (Exception e) {
            view.onRedactingFailure(FailType.FIELDS_EDITING);
            return false;
        }
        onSaveFeature(row);
        return true;
    }

    /**
     * Notifications that other screens send to the map.
     */
    public void handle(DENotification notification, MapState state) {
        if (notification instanceof DENotification.ACTION_ZOOM) {
            CameraInput input = ((DENotification.ACTION_ZOOM) notification).getCameraInput();
            // A zoom without geometry or without a map state is dropped.
            if (input.getGeometry() != null && state != null) {
                view.setMapCamera(createMapCamera(input, state));
            }
        } else if (notification instanceof DENotification.ACTION_IDENTIFY) {
            onMapViewClick(((DENotification.ACTION_IDENTIFY) notification).getPoint(), state);
        } else if (notification instanceof DENotification.ACTION_PUT_MARKER) {
            view.putMarker(MARKER_ID, ((DENotification.ACTION_PUT_MARKER) notification).getPoint());
        } else if (notification instanceof DENotification.ACTION_INVALIDATE) {
            MapLayer layer = ((DENotification.ACTION_INVALIDATE) notification).getMapLayer();
            if (layer != null) {
                view.invalidateLayer(layer);
            }
        } else if (notification instanceof DENotification.ACTION_CLEAR_GEOMETRY) {
            clearGeometry();
        } else if (notification instanceof DENotification.ACTION_ADD_POINT_BY_GPS) {
            MapView mapView = view.mapSceneViewGetCoreView();
            if (mapView != null) {
                onAddPushpinByGps(mapView.getLocationManager().getLocationProvider(),
                        mapView.getLocationManager().getLocationRenderer(), state);
            }
        } else if (notification instanceof DENotification.ACTION_SHOW_ALL_OBJECTS) {
            view.mapSceneViewShowAllObjects(((DENotification.ACTION_SHOW_ALL_OBJECTS) notification).getPoint());
        } else if (notification instanceof DENotification.ACTION_START_DRAW) {
            // A drawing already in progress isn't replaced.
            if (featureRedactor != null && !isEditing()) {
                featureRedactor.start(((DENotification.ACTION_START_DRAW) notification).getStoreRow(), null);
            }
        } else if (notification instanceof DENotification.ACTION_STOP_DRAW) {
            onStopDraw(((DENotification.ACTION_STOP_DRAW) notification).getValue());
        } else if (notification instanceof DENotification.ACTION_ADD_TARGET_FEATURE) {
            if (targetPresenter != null) {
                targetPresenter.addTargetFeature(((DENotification.ACTION_ADD_TARGET_FEATURE) notification).getPoint(), true);
                view.hidePanel();
            }
        } else if (notification instanceof DENotification.ADD_OBJECT_HERE) {
            view.mapSceneViewPresentAddFeatureMenu(((DENotification.ADD_OBJECT_HERE) notification).getPoint());
        } else if (notification instanceof DENotification.POINT_BY_XY_DID_SELECT) {
            GeoPoint point = ((DENotification.POINT_BY_XY_DID_SELECT) notification).getValue();
            // While drawing, the typed point joins the feature; otherwise it only gets the marker.
            // The camera moves to it in both cases.
            if (isEditing()) {
                featureRedactor.addPoint(point);
            } else {
                view.putMarker(MARKER_ID, point);
            }
            view.mapSceneViewZoomToPoint(point, null, null, false, true);
        } else if (notification instanceof DENotification.FEATURE_DID_REMOVE) {
            view.hidePanel();
            view.hideGraphics();
            MapLayer layer = ((DENotification.FEATURE_DID_REMOVE) notification).getMapLayer();
            if (layer != null) {
                view.invalidateLayer(layer);
            }
        } else if (notification instanceof DENotification.EditingDidFinish) {
            DetectRow row = ((DENotification.EditingDidFinish) notification).getRow();
            if (row != null) {
                // With a state, the label point is in the map's reference; without one, it is in
                // the row's own reference.
                GeoPoint point = state != null ? row.getLabelPoint(state.getSpatialReference()) : row.getLabelPoint();
                view.fillPanelWithShowObjectResult(row, point, false, true);
            }
        } else if (notification instanceof DENotification.GraphicNotes.DID_FINISH) {
            // A saved note shows on the map in the notes layer, which is added once.
            if (((DENotification.GraphicNotes.DID_FINISH) notification).getDidCreate()) {
                view.mapSceneViewPresentGraphicNotesLayer();
            }
        }
    }

    public void showFeatures(String query, List<? extends DetectRow> featureRows) {
        this.searchQuery = query;
        // The query is kept even when nothing was found, and an empty list changes nothing on the
        // map.
        if (featureRows.isEmpty()) {
            return;
        }
        // Only the first match gets the marker and the panel.
        DetectRow first = featureRows.get(0);
        GeoPoint point = first.getLabelPoint();
        view.putMarker(MARKER_ID, point);
        view.fillPanelWithShowObjectResult(first, point, true, false);
    }

    public void onClearSearchResults() {
        this.searchQuery = null;
        view.hideGraphics();
        view.hidePanel();
    }

    public void onRemoveLayer(MapLayer layer, boolean isReinit) {
        view.removeMapLayer(layer, isReinit);
    }

    public void onShowAllGraphicNotes() {
        view.hidePanel();
        view.hideGraphics();
    }

    public void onTrackDidFinish(Geometry geometry) {
        if (targetPresenter != null) {
            // Target mode gets the final geometry before it learns the track stopped.
            targetPresenter.onTrackGeometryDidUpdate(geometry);
            targetPresenter.onTrackStateDidChange(false);
        }
        // A track without geometry ends without a feature.
        if (geometry != null) {
            presentTrackCreation(geometry, false, Calendar.getInstance());
        }
    }

    /**
     * A track chosen in the journal opens as a new feature like a recorded one.
     */
    public void onTrackJournalDidSelect(StorageOutput output) {
        Geometry geometry = output == null ? null : output.getGeometry();
        if (geometry != null) {
            Calendar startDate = StorageInputExtensionKt.getStartDate(output);
            // A journal track without a start date is dated now.
            presentTrackCreation(geometry, true, startDate == null ? Calendar.getInstance() : startDate);
        }
    }

    /**
     * A track becomes a feature of the last layer of its type; with auto-saving on, a recorded
     * track is written to that layer at once, else the creation panel opens on it.
     */
    private void presentTrackCreation(Geometry geometry, boolean fromJournal, Calendar startDate) {
        GPKGMapLayer layer = view.mapSceneViewGetLayerForCreation(geometry.getType());
        StoreRow row = new StoreRow(new StoreRow.InitData.WithGeometry.ForTrack(geometry, layer, fromJournal, startDate));
        // Auto-saving skips the panel only for a recorded track that has a layer; journal tracks
        // always open the panel.
        if (layer != null && !fromJournal && new SettingsManager(view.getCastActivity()).isAutoTrackSaving()) {
            if (isEditing()) {
                // A drawing in progress keeps its panel and attachments; the track is written beside it.
                commit(row);
                return;
            }
            view.hideGraphics();
            // Attachments kept for a creation that was cancelled don't go to this feature.
            new AttachmentsStorageProvider().clear();
            onStopDraw(row);
            return;
        }
        // Also reached when no layer takes the track, so the panel opens on the layer list.
        startCreation(row, layer, null, FeatureCreation.DrawingType.STRAIGHT_LINE);
    }

    /**
     * Back leaves measuring first, then the feature panel.
     */
    public void onBackPressed() {
        if (isMeasuring()) {
            stopMeasure();
        }
        view.hideGraphics();
    }

    private boolean isMeasuring() {
        return measureManager != null && measureManager.isStarted();
    }

    private boolean isEditing() {
        return featureRedactor != null && featureRedactor.isEditing();
    }

    private SpatialReference spatialReference() {
        // A map that draws nothing yet has no state, as MapFragment.getMapState has it.
        MapView coreView = view.mapSceneViewGetCoreView();
        MapState state = coreView == null || !coreView.isDrawLayers() ? null : coreView.getMapState();
        return state == null ? null : state.getSpatialReference();
    }
}
