/*
 * Lists the calls a presenter makes on the map screen during navigation to a target. These cover a
 * permission request under a given code, the marker and its graphics, distance text, compass,
 * symbols, screen modes and location listeners.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.target.view;

import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

/**
 * The map screen as the navigation to a target point drives it.
 */
public interface ITargetParentView {
    void requestLocationPermissions(int requestCode);

    void setTargetCompass(float azimuth, float pitch);

    void setTargetButton(boolean isShow);

    void setAddFeature(boolean isShow);

    void putTargetMarker(int featureId, GeoPoint geoPoint);

    void removeTargetGraphics();

    void setTargetLength(String length);

    void setTargetNavigationSymbol();

    void resetNavigationSymbol();

    void showMessageCancelDirectionTracking();

    void setStandartMode(boolean isTrackModuleVisibility);

    void setFullMode(boolean forGraphicNote);

    void addLocationListener(LocationListener locationListener);

    /**
     * TargetPresenter calls this before adding its listener again, so the listener is not added
     * twice.
     */
    void removeLocationListener(LocationListener locationListener);
}
