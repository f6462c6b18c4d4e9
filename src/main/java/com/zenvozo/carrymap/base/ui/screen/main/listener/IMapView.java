/*
 * Declares what the main map screen view must offer its presenter, on top of the view, progress,
 * target, toolbar, identify, graphics and project contracts it extends. Its calls show and hide
 * the panel, refresh, invalidate and remove layers, and zoom or set the camera. They also present
 * feature and graphic-note creation, place markers, and show messages, toasts and dialogs.
 * requestLocationPermissions is redeclared with @Override, so the same method already exists in
 * one of the extended interfaces. fillPanelWithShowObjectResult, putMarker and setMapCamera have
 * matching signatures in MapListener.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener;

import android.graphics.drawable.Drawable;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.IProgressView;
import com.zenvozo.carrymap.base.ui.IView;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote;
import com.zenvozo.carrymap.base.ui.screen.main.IMainToolbarView;
import com.zenvozo.carrymap.base.ui.screen.main.map.CMControlSet;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapPresenter;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.ActionItem;
import com.zenvozo.carrymap.base.ui.screen.main.map.target.view.ITargetParentView;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.track.TrackContract;

public interface IMapView extends
        IView,
        IProgressView,
        ITargetParentView,
        IMainToolbarView,
        IIdentifyView,
        IGraphicsView,
        IMapProjectView {

    enum PanMode {TRACKING, NAVIGATION, NOTHING}

    void hidePanel();

    void showPanel();

    void setNavigationSymbol();

    void invalidateLayer(MapLayer layer);

    void refreshLayer(MapLayer layer);

    /**
     * clearTouchManager is a separate flag, so the caller decides per call whether removing the
     * layer also clears the touch manager.
     */
    void removeMapLayer(MapLayer layer, boolean clearTouchManager);

    void onRedactingFailure(MapPresenter.FailType failType);

    void startTrack(boolean isTourMode);

    void mapSceneViewSetBottomViewHidden(boolean hidden);

    void mapSceneViewCollapsePanel();

    CMControlSet mapSceneViewGetControls();

    void mapSceneViewShowMessage(String message);

    void mapSceneViewShowAllObjects(GeoPoint point);

    void hideGraphics();

    void showToast(String text);

    Activity getCastActivity();

    /**
     * scale and tiltAngle are boxed Double values, so unlike the boolean flags they may be passed
     * as null.
     */
    void mapSceneViewZoomToPoint(GeoPoint point, Double scale,
                            Double tiltAngle, boolean snappingOn, boolean animate);

    void mapSceneViewPresentCameraCreation();

    void mapSceneViewUpdateLastObjectCreation(GPKGMapLayer activeDataSet);

    GPKGMapLayer mapSceneViewGetLayerForCreation(Geometry.Type type);

    MapView mapSceneViewGetCoreView();

    void mapSceneViewPresentGraphicNotesLayer();

    void mapSceneViewPresentAddFeatureMenu(GeoPoint locationPoint);

    void mapSceneViewSetAddFeatureButtonImage(Drawable drawable);

    void mapSceneViewPresentGraphicNote(GraphicNote graphicNote);

    void mapSceneViewSetAddGraphicNoteButtonImage(Drawable drawable);

    boolean mapSceneViewIsIdentifiable();

    void mapSceneViewHandleActionItem(ActionItem actionItem);

    String getDataSetName(Geometry.Type type, boolean uniqueName);

    void adjustMapContext();

    void stopTargetTracking();

    /**
     * The final on row is not part of the method signature, so implementers may declare the
     * parameter with or without it.
     */
    void fillPanelWithShowObjectResult(final DetectRow row, GeoPoint geoPoint, boolean createGraphics, boolean keepScale);

    // Request Permissions

    /**
     * Выполняет запрос разрешения на 'местоположение'
     */
    @Override
    void requestLocationPermissions(int requestCode);

    void onFastFeatureFailed();

    void presentFeatureCreation(FeatureCreation.InitData initData, boolean continueDrawing);

    void putMarker(int markerId, GeoPoint point);

    void setMapCamera(MapCamera mapCamera);

    void showMessageCancelDirectionTracking();

    /**
     * The callback type comes from the IView base interface this one extends.
     */
    void showToGPSLocationDialog(Message message, IView.DialogCallback callback);

    void showSaveProjectDialog(String name);

    void showSharedCoordinates(GeoPoint center, Double scale);
}
