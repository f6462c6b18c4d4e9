/*
 * Tracks how much of a sliding-up panel covers the bottom of the map, as a bottom-middle control
 * that creates no view of its own. prepare walks up from the map view to find the panel layout.
 * The panel state in _state, plus the header and maximum heights, gives visibleSize, and envelope
 * turns that size into the strip the panel covers. The layout and helper are held weakly, so the
 * sizes fall back to 0 once they are gone.
 */
package com.zenvozo.de_assembly

import android.view.View
import android.view.ViewParent
import com.zenvozo.carrymap.controls.ui.panel.PanelHelper
import com.zenvozo.carrymap.sdk.view.map.MapView
import com.zenvozo.elitemapsdk.ConstrainedControl
import com.zenvozo.elitemapsdk.LayoutInput
import com.zenvozo.elitemapsdk.UIEnvelope
import com.zenvozo.elitemapsdk.UIPoint
import com.zenvozo.elitemapsdk.XConstraint
import com.zenvozo.elitemapsdk.YConstraint
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.io.Serializable
import java.lang.ref.WeakReference

class IdentifyControl() : ConstrainedControl(XConstraint.XPosition.middle, YConstraint.YPosition.bottom) {

    private var _panelLayout: WeakReference<SlidingUpPanelLayout>? = null
    private var _panelHelper: WeakReference<PanelHelper>? = null

    /**
     * Internal, so code in this module can set the state, while state stays read-only elsewhere.
     */
    internal var _state: UIState = UIState.HIDDEN

    val state: UIState
        get() = _state

    init {
        priority = 1100
    }
    /**
     * Uses the helper's maxHeight when a helper is present. Without one, it uses the measured
     * height of the panel layout's parent, and 0 when there is no layout or its parent is not a
     * View.
     */
    val maxSize: Int
        get() = panelHelper?.maxHeight ?: panelLayout?.parent.let { parent: ViewParent? ->
            if (parent is View) {
                parent.measuredHeight
            } else {
                0
            }
        }
    /**
     * Interpolates from the header height at offset 0 to maxSize at offset 1. With header 100, max
     * 600 and offset 0.5 this gives 100 + 250 = 350; an offset of -0.5 gives -150, clamped to 0.
     */
    val visibleSize: Int
        get() {
            val headerHeight: Int = headerHeight
            return when (val state = _state) {
                UIState.HIDDEN -> 0
                is UIState.SLIDED -> Math.max(headerHeight + ((maxSize - headerHeight) * state.offset).toInt(), 0)
            }
        }
    override fun prepare(parent: MapView): View? {
        panelLayout = findPanelLayout(parent)
        return null
    }
    val headerHeight: Int
        get() = panelLayout?.panelHeight ?: 0

    /**
     * With parent height 1000 and visibleSize 350, the envelope spans y 650 to 1000 across the
     * full width; a null parent yields zeros.
     */
    override fun envelope(input: LayoutInput, parent: View?): UIEnvelope {
        val parentHeight = parent?.measuredHeight ?: 0
        return UIEnvelope(
            UIPoint(0, parentHeight - visibleSize),
            UIPoint(parent?.measuredWidth ?: 0, parentHeight)
        )
    }

    var panelLayout: SlidingUpPanelLayout?
        get() = _panelLayout?.get()
        set(value) {
            this._panelLayout = value?.let { WeakReference(value) }
        }

    var panelHelper: PanelHelper?
        get() = _panelHelper?.get()
        set(value) {
            this._panelHelper = value?.let { WeakReference(value) }
        }

    private fun findPanelLayout(view: View): SlidingUpPanelLayout? {
        if (view is SlidingUpPanelLayout) {
            return view
        }
        val parent = view.parent
        return when {
            parent is View -> {
                findPanelLayout(parent)
            }
            else -> {
                null
            }
        }
    }
    sealed class UIState : Serializable {
        object HIDDEN : UIState()

        class SLIDED(val offset: Float) : UIState()

        override fun toString(): String {
            return when (this) {
                is HIDDEN -> "HIDDEN"
                is SLIDED -> "SLIDED($offset)"
            }
        }
    }

}
