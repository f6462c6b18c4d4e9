/*
 * Keeps the main activity's sliding panel above the soft keyboard. While bound, update sets a zero
 * keyboard lower boundary and registers this object for global layout. Each layout pass measures
 * the keyboard from searchFrameLayout's visible frame. When the keyboard is open, it recomputes
 * the anchor point, brings the panel to it and switches soft input to adjust-nothing. Unbinding
 * removes the listener, clears the boundary, restores the anchor saved in onSetActivity and
 * returns to adjust-pan. onSetActivity must run before update, which does nothing until that
 * anchor is saved.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view

import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.ui.UiUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.search.SearchFragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.sothree.slidinguppanel.smoothSlideTo

/**
 *  主面板升降机：键盘修正高度提供者
 */
class PanelKeyboardHeightProvider :
    KeyboardHeightProvider<MainActivity>() {

    /**
     * This is the anchor point as it was when the activity was set, and the stop branch of update
     * restores it.
     */
    private var _currentAnchorH: Float? = null

    override fun onSetActivity(value: MainActivity) {
        _currentAnchorH =
            value.panelHelper.panelLayout.anchorPoint
    }

    override fun getLayout(): View? =
        getActivityReference()?.get()?.searchFrameLayout

    override fun onKeyboardOpen(keyboardHeight: Int, screenHeight: Int) {
        val mainActivity = getActivityReference()?.get()
        val panelHelper = mainActivity?.panelHelper ?: return

        // Anchor fraction = (minSize.right + keyboard height) / (screen height − creation header
        // height). For example, with 150 + 850 over 2100 − 100, the fraction is 1000 / 2000 = 0.5.
        panelHelper.setAnchorPoint(
            (SearchFragment.minSize.right + keyboardHeight).toFloat() /
                    (screenHeight - ADE.getDimensionPixelSize(
                        R.dimen.callout_header_height_creation_geo_params
                    ))
        )

        // An already anchored panel is slid to the new anchor point; any other state is switched
        // to ANCHORED instead.
        if (panelHelper.panelLayout.panelState == PanelState.ANCHORED) {
            panelHelper.panelLayout.smoothSlideTo(
                panelHelper.panelLayout.anchorPoint,
                0
            )
        } else {
            panelHelper.panelLayout.panelState =
                PanelState.ANCHORED
        }
    }

    override fun update(
        viewTreeObserver: ViewTreeObserver?,
        bind: Boolean
    ) {
        val mainActivity = getActivityReference()?.get()
        val panelHelper = mainActivity?.panelHelper ?: return
        val anchorPoint = _currentAnchorH ?: return

        if (bind) {
            /* Start */

            panelHelper.setKeyboardLowerBoundary(0f)
            // Registering this object makes onGlobalLayout run on each layout pass until the stop
            // branch removes the same listener.
            viewTreeObserver?.addOnGlobalLayoutListener(this)

        } else {
            /* Stop */

            panelHelper.setKeyboardLowerBoundary(null)
            viewTreeObserver?.removeOnGlobalLayoutListener(this)

            // The saved anchor is restored only after the listener is removed, so a later layout
            // pass cannot overwrite it.
            panelHelper.setAnchorPoint(anchorPoint)
            if (panelHelper.panelLayout.panelState == PanelState.ANCHORED) {
                panelHelper.panelLayout.smoothSlideTo(
                    panelHelper.panelLayout.anchorPoint,
                    0
                )
            }

            getActivity()?.window
                ?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                )
        }
    }

    override fun onGlobalLayout() {
        val activity = getActivityReference()?.get() ?: return
        val panelHelper = activity.panelHelper

        val displaymetrics =
            DisplayMetrics()
                .also { dm ->
                    activity
                        .windowManager
                        .defaultDisplay
                        .getMetrics(dm)
                }

        val r = Rect()
            .also { r ->
                activity.searchFrameLayout.getWindowVisibleDisplayFrame(r)
            }

        val screenHeight =
            displaymetrics.heightPixels - UiUtils.getStatusBarHeight()
        // The keyboard height is the status-bar-adjusted screen height minus the visible frame
        // height. For example, 2340 − 60 = 2280, and a 1400 px frame leaves 880.
        var keyboardHeight = screenHeight - (r.bottom - r.top)

        // Gaps under 100 px count as no keyboard. With zero, nothing below runs, so the anchor
        // stays as it was until update stops.
        if (keyboardHeight < 100) {
            keyboardHeight = 0
        }

        if (keyboardHeight > 0) {
            panelHelper.setAnchorPoint(
                (SearchFragment.minSize.right + keyboardHeight).toFloat() /
                        (screenHeight - ADE.getDimensionPixelSize(
                            R.dimen.callout_header_height_creation_geo_params
                        ))
            )
            if (panelHelper.panelLayout.panelState ==
                PanelState.ANCHORED
            ) {
                panelHelper.panelLayout.smoothSlideTo(
                    panelHelper.panelLayout.anchorPoint,
                    0
                )
            } else {
                panelHelper.panelLayout.panelState =
                    PanelState.ANCHORED
            }

            // Adjust-nothing is set only after the panel has been moved for the keyboard; the stop
            // branch of update puts adjust-pan back.
            activity.window
                .setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                )
        }
    }

}
