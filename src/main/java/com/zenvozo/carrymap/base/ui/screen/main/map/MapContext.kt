/*
 * Shifts the map content up as the sliding panel opens, so the visible map centre stays above the
 * panel. adjustCamera moves the map's first child, the circular ruler and the target compass by
 * the same amount. slideOffset supplies a fraction that callers can pass in, and it falls back to
 * 0 when there is no activity or panel helper.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.view.CircularRuler
import com.zenvozo.carrymap.base.ui.view.CompassView
import com.zenvozo.carrymap.sdk.view.map.MapView

class MapContext {

    companion object {
        fun slideOffset(mainActivity: MainActivity?) = mainActivity?.getPanelHelper()?.getSlideOffset() ?: 0f

        @JvmStatic
        fun adjustCamera(mapView: MapView?, mainActivity: MainActivity?, slideOffset: Float) {
            if (mapView == null) return
            val slidePanel = mainActivity?.getPanelHelper()?.getPanelLayout() ?: return
            // Nothing moves while target mode runs, and nothing moves when the map view or the
            // panel layout is missing.
            if (mainActivity.isTargetStarted()) return

            val collapsedPanelTop = slidePanel.computePanelTopPosition(0f)
            val mapViewMeasuredHeight = mapView.measuredHeight
            val normWithPaddingBottom = slidePanel.computePanelTopPosition(slidePanel.anchorPoint)

            // Trace: height 2000 and anchored panel top 1200 give newCY 400; with collapsed top
            // 1800, expanded top 200 and offset 0.1, diff is 160, the ratio is 0.4 and newY is
            // -160. At offset 0.5 the ratio clamps to 1 and newY is -400.
            val newCY = (mapViewMeasuredHeight / 2 - normWithPaddingBottom / 2).toFloat()
            val diff = slideOffset * (collapsedPanelTop - slidePanel.computePanelTopPosition(1f))
            val newY = -Math.min(Math.max(diff / newCY, 0f), 1f) * newCY

            mapView.getChildAt(0).y = newY
            mapView.findViewById<CircularRuler>(R.id.frg_map_circular_ruler)?.y = newY
            val compassView = mapView.findViewById<CompassView>(R.id.frg_map_target_compass_view)
            compassView?.also {
                // The compass tag holds its own base offset as a Float, so the shift adds to it
                // rather than replacing it; a missing or non-Float tag counts as 0.
                val prevY = (it.tag as? Float) ?: 0f
                it.y = newY + prevY
            }
        }
    }
}
