package com.zenvozo.carrymap.base.ui.screen.main.panel.pager;

import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

import java.util.List;

/**
 * The paged info panel as its presenter drives it.
 */
public interface PagerView {

    /**
     * Shows one page per row; an empty list shows the nothing-found state. move lets the map
     * re-centre on the tapped point.
     */
    void invalidatePanel(List<DetectRow> detectRows, boolean move);

    /**
     * Shows one row with its point; move has the same role as in invalidatePanel.
     */
    void onShowObject(DetectRow detectRow, GeoPoint point, boolean isFromSearch, boolean move);
}
