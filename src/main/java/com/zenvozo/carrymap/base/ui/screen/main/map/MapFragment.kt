/*
 * Turns the panel's state into a slide fraction: 1 when expanded, the anchor point when anchored,
 * and 0 for hidden, collapsed, dragging or unknown states.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map

import com.zenvozo.carrymap.controls.ui.panel.PanelHelper
import com.sothree.slidinguppanel.SlidingUpPanelLayout

fun PanelHelper.getSlideOffset(): Float = try {
    val panelState = getPanelState() ?: SlidingUpPanelLayout.PanelState.HIDDEN
    when (panelState) {
        SlidingUpPanelLayout.PanelState.EXPANDED -> 1f
        SlidingUpPanelLayout.PanelState.BEFOREHIDDEN,
        SlidingUpPanelLayout.PanelState.HIDDEN,
        SlidingUpPanelLayout.PanelState.DRAGGING,
        SlidingUpPanelLayout.PanelState.COLLAPSED -> 0f
        SlidingUpPanelLayout.PanelState.ANCHORED -> getPanelLayout().anchorPoint
    }
} catch (ex: Exception) {
    // Any exception while reading the state or the layout also yields 0.
    0f
}
