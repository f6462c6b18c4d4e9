package com.zenvozo.carrymap.controls.ui.panel

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout

object PanelUtils {

    /**
     * Moves the panel to the state after the delay, if the fragment is still added and the
     * condition still holds then.
     */
    fun delayState(
        panelHelper: PanelHelper,
        state: SlidingUpPanelLayout.PanelState,
        fragment: Fragment,
        delayMillis: Long,
        condition: () -> Boolean
    ) {
        // Posted to the main looper, so the panel changes on the UI thread whatever thread calls
        // this.
        Handler(Looper.getMainLooper()).postDelayed({
            // Checked when the delay ends, not when it is posted; no panel layout by then means no
            // change.
            if (fragment.isAdded && condition()) {
                panelHelper.panelLayout?.panelState = state
            }
        }, delayMillis)
    }
}
