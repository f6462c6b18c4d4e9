package com.zenvozo.carrymap.base.ui.screen.main.panel;

import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

import java.util.List;

/**
 * Receives what the map found at a tapped point, or a single row to show.
 */
public interface IdentifyListener {

    void onIdentify(List<DetectResult> results, GeoPoint point);

    /**
     * isFromSearch marks a row picked from search results; move lets the map re-centre on the
     * point.
     */
    void onShowObject(DetectRow detectRow, GeoPoint point, boolean isFromSearch, boolean move);

    /**
     * A row that does not come from a search; isAllowZoomToObject lets the map move to it.
     */
    default void onShowObject(DetectRow detectRow, GeoPoint point, boolean isAllowZoomToObject) {
        // isFromSearch is always false here, and isAllowZoomToObject becomes move.
        onShowObject(detectRow, point, false, isAllowZoomToObject);
    }
}
