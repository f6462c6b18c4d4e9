/*
 * Shows the outcome of a tap on the map: the panel filled with what was found at the point, a
 * marker, and a flash of a found geometry.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener;

import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.util.List;

/**
 * Shows what a tap on the map found.
 */
public interface IIdentifyView {
    void fillPanelWithIdentifyResults(List<? extends DetectResult> identifyResults, GeoPoint geoPoint);

    void showPanel();

    void hidePanel();

    void flash(Geometry geometry);

    void putMarker(int markerId, GeoPoint point);

    void cancelActionDialog();
}
