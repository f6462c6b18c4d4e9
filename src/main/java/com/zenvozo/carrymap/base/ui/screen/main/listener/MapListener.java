/*
 * Declares what a main map screen component must handle from its host: permission results, back
 * presses, activity results and window focus changes. It also exposes its MapPresenter and
 * MapView. It carries map actions such as filling the panel with a found object, setting the
 * camera, showing coordinates, placing markers, exchanging layers, resetting the pan mode and
 * flashing a geometry. It extends the target, project-rename and draw-map listener contracts.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener;

import com.zenvozo.carrymap.base.ui.screen.main.map.MapPresenter;
import com.zenvozo.carrymap.base.ui.screen.main.map.target.view.TargetListener;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.view.map.MapView;

public interface MapListener extends
        TargetListener,
        ProjectRenameListener,
        DrawMapListener {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onBackPressed();
    void handleOnActivityResult(int requestCode, int resultCode);
    void handleOnWindowFocusChanged(boolean hasFocus);
    MapPresenter getPresenter();
    MapView getMapView();

    void fillPanelWithShowObjectResult(DetectRow detectRow, GeoPoint center, boolean createGraphics, boolean keepScale);
    void setMapCamera(MapCamera mapCamera);
    void showCoordinates(GeoPoint geoPoint);
    void putMarker(int markerId, GeoPoint geoPoint);
    void mapListenerOnExchangeLayers();
    void resetPanMode();
    void flash(Geometry geometry);

    void showPanel();
}
