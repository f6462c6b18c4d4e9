package com.zenvozo.carrymap.base.ui.screen.main.panel.pager;

import com.zenvozo.carrymap.controls.core.search.model.IdentifyData;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns identify results into the pages of the info panel and formats the tapped point.
 */
public class PanelPresenter {

    private final PagerView view;

    public PanelPresenter(PagerView view) {
        this.view = view;
    }

    /**
     * Rows of all layers, nearest first, one page each; no rows gives the nothing-found state.
     */
    public void getDetectRows(List<DetectResult> results) {
        // The copy gives the view a list of its own, apart from the one IdentifyData returns.
        List<DetectRow> rows = new ArrayList<>(IdentifyData.create(null, results).getRows());
        // move is always true for a fresh identify result.
        view.invalidatePanel(rows, true);
    }

    /**
     * The point in the main coordinate system: latitude and longitude with six decimals for a
     * geographic system (and when none is set), x and y with two decimals for a projected one.
     * Null without a point.
     */
    public String[] setCoordinates(GeoPoint point, int mainWkid) {
        if (point == null) {
            return null;
        }
        // WKID 0 means no main system is set, so degrees in WGS84 are used.
        SpatialReference target = mainWkid != 0 ? new SpatialReference(mainWkid) : SpatialReference.wgs84();
        // A reference reported unknown falls back to WGS84 as well, so there is always a target.
        if (target.isUnknown()) {
            target = SpatialReference.wgs84();
        }
        GeoPoint projected = point.castToProjection(target);
        // A projected system gives metres, so two decimals, with x first.
        if (target.isProjection()) {
            return new String[]{
                    String.format(Locale.US, "%.2f", projected.getX()),
                    String.format(Locale.US, "%.2f", projected.getY())};
        }
        // Geographic output is latitude first, with index 0 holding y, e.g. {"55.755800",
        // "37.617300"}.
        return new String[]{
                String.format(Locale.US, "%.6f", projected.getY()),
                String.format(Locale.US, "%.6f", projected.getX())};
    }
}
