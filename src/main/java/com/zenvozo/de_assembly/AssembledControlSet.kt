package com.zenvozo.de_assembly

import android.view.View
import com.zenvozo.carrymap.controls.ui.panel.PanelHelper
import com.zenvozo.carrymap.sdk.view.map.MapView
import com.zenvozo.elitemapsdk.ConstrainedControl
import com.zenvozo.elitemapsdk.ControlSet
import com.zenvozo.elitemapsdk.LayoutInput
import com.zenvozo.elitemapsdk.XConstraint
import com.zenvozo.elitemapsdk.YConstraint
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Moves bottom-aligned controls above the sliding identify panel as it slides, collapses or hides.
 */
abstract class AssembledControlSet<TSetupParameters>() : ControlSet<TSetupParameters>(), SlidingUpPanelLayout.PanelSlideListener {

    open val stickControlsToBottomEnabled: Boolean = false

    open val bottomControlsHaveUpperLimit: Boolean = true

    val identify = IdentifyControl()

    init {
        constrainedControls["identify"] = identify
    }

    /**
     * Must run before panel events arrive; it wires the panel into the identify control and
     * registers for slide callbacks.
     */
    fun initPrepare(parent: MapView, panelHelper: PanelHelper) {
        this.identify.panelLayout = panelHelper.panelLayout
        this.identify.panelHelper = panelHelper
        this.identify.prepare(parent)
        panelHelper.addSlideListener(this)
    }
    fun handleIdentify(state: IdentifyControl.UIState) {
        this.identify._state = state
        val identifyHeight = identify.headerHeight
        val controls = ArrayList(constrainedControls.values)
        scaleBar?.let {
            controls.add(it)
        }
        controls.forEach { control ->
            if (control.yConstraint.position == YConstraint.YPosition.bottom) {
                // sourceInset is the control's own configured inset; the computed inset is always
                // added on top of it, so it is never overwritten.
                val sourceInset = control.yConstraint.sourceInset
                // The identify control is skipped because it is the panel itself and must not be
                // offset by its own height.
                if (control !is IdentifyControl) {
                    // The panel's visible height pushes every other bottom control up, clamped so
                    // it is never negative.
                    var inset = Math.max(0, identify.visibleSize)
                    if (bottomControlsHaveUpperLimit) {
                        // With the limit on, controls rise only to the panel header height and
                        // stay there while the panel expands further.
                        inset = Math.min(inset, identifyHeight)
                    }
                    inset += sourceInset
                    control.yConstraint.inset = inset
                }
            }
        }
        // This runs before layout, so the stacked insets it writes take effect in this layout
        // pass.
        updateSourceInsets()
        // Layout must run after all insets are set so it sees the whole new set at once.
        layout(LayoutInput.respectingIdentify)
    }

    protected fun updateSourceInsets() {
        if (!stickControlsToBottomEnabled) {
            return
        }
        if (!isPrepared) {
            return
        }
        val controlsRight = stickToBottom(XConstraint.XPosition.right)
        val controlsLeft = stickToBottom(XConstraint.XPosition.left)
        // With no visible bottom controls on either side there is nothing stacked, and hidden ones
        // keep their insets.
        if (controlsRight.isEmpty() && controlsLeft.isEmpty()) {
            return
        }
        // Hidden bottom controls are placed just below the bottom edge.
        constrainedControls
            .filterValues { it.isHidden && it.yConstraint.position == YConstraint.YPosition.bottom }
            .forEach { it.value.yConstraint.inset = -it.value.size.height }
    }

    /**
     * Stick controls to bottom so that when the sliding panel appears, the controls are moved
     * above it. The controls will go from bottom to top.
     *
     * @param xPosition left or right
     */
    private fun stickToBottom(xPosition: XConstraint.XPosition): List<ConstrainedControl> {
        val sortedControls = constrainedControls
            .filter {
                it.value.xConstraint.position == xPosition
                    && it.value.yConstraint.position == YConstraint.YPosition.bottom
            }
            // create list from sorting by inset, so that it is a "stack" from bottom to top
            .toList()
            .sortedBy { it.second.yConstraint.sourceInset }
            .map { it.second }
        // The sorted list keeps hidden controls so their source insets still define the stack
        // slots.
        val controls = sortedControls
            .filter { !it.isHidden }
        // Visible controls take the lowest slots of the whole stack, hidden ones included.
        controls.forEachIndexed { index, control ->
            var inset = Math.max(0, identify.visibleSize)
            if (bottomControlsHaveUpperLimit) {
                inset = Math.min(inset, identify.headerHeight)
            }
            control.yConstraint.inset = inset + sortedControls[index].yConstraint.sourceInset
        }
        return controls
    }

    override fun refresh() {
        super.refresh()
        // Re-applies the last panel state so insets survive a refresh.
        handleIdentify(identify._state)
    }
    override fun onPanelSlide(panel: View?, slideOffset: Float) {
        handleIdentify(IdentifyControl.UIState.SLIDED(slideOffset))
    }

    override fun onPanelCollapsed(panel: View?) {
        // A collapsed panel still shows its header, so offset 0 means header height, not hidden.
        handleIdentify(IdentifyControl.UIState.SLIDED(0F))
    }

    override fun onPanelHidden(panel: View?) {
        handleIdentify(IdentifyControl.UIState.HIDDEN)
    }

    override fun onPanelAnchored(panel: View?) {}

    override fun onPanelBeforeHidden(panel: View?) {}

    override fun onPanelExpanded(panel: View?) {}
}
