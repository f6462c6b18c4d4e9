package com.zenvozo.elitemapsdk

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.zenvozo.carrymap.sdk.view.map.MapView

/**
 * The controls of a map screen, keyed by name, and the scale bar. Once prepared their views stand
 * over the map view, each placed by its constraints.
 *
 * @param TSetupParameters what the screen gives to set the controls up
 */
abstract class ControlSet<TSetupParameters> {

    /**
     * A LinkedHashMap keeps insertion order, which sets layout order and breaks priority ties.
     */
    val constrainedControls: MutableMap<String, ConstrainedControl> = LinkedHashMap()

    var scaleBar: ConstrainedControl? = null

    var isPrepared: Boolean = false
        private set

    private var parent: MapView? = null

    /**
     * Puts the controls the parameters ask for into [constrainedControls].
     */
    protected abstract fun setup(parameters: TSetupParameters)

    /**
     * Sets the controls up and adds their views over the map view.
     */
    open fun prepare(parent: MapView, parameters: TSetupParameters) {
        setup(parameters)
        this.parent = parent
        // sortedByDescending is stable: equal priorities keep map order, with the scale bar last.
        allControls().sortedByDescending { it.priority }.forEach { control ->
            val view = control.prepare(parent) ?: return@forEach
            control.view = view
            // A view already in a parent is not added again; addView would throw for it.
            if (view.parent == null) {
                parent.addView(view)
            }
            // Runs the setter again so the new view gets the stored visibility.
            control.isHidden = control.isHidden
        }
        // Set before layout, which does nothing while unprepared.
        isPrepared = true
        layout(LayoutInput.regular)
    }

    /**
     * Lays the controls out again.
     */
    open fun refresh() {
        layout(LayoutInput.regular)
    }

    /**
     * Places each control's view by its constraints.
     */
    fun layout(input: LayoutInput) {
        if (!isPrepared) {
            return
        }
        allControls().forEach { control ->
            val view = control.view ?: return@forEach
            // E.g. size (48, 0) gives a width of 48 px and WRAP_CONTENT for the height.
            val width = if (control.size.width > 0) control.size.width else ViewGroup.LayoutParams.WRAP_CONTENT
            val height = if (control.size.height > 0) control.size.height else ViewGroup.LayoutParams.WRAP_CONTENT
            // New params each time, so rules from an earlier layout do not stay.
            view.layoutParams = RelativeLayout.LayoutParams(width, height).apply {
                when (control.xConstraint.position) {
                    XConstraint.XPosition.left -> {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        leftMargin = control.xConstraint.inset
                    }
                    // The inset is not used for middle positions.
                    XConstraint.XPosition.middle -> addRule(RelativeLayout.CENTER_HORIZONTAL)
                    XConstraint.XPosition.right -> {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        rightMargin = control.xConstraint.inset
                    }
                }
                when (control.yConstraint.position) {
                    YConstraint.YPosition.top -> {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        topMargin = control.yConstraint.inset
                    }
                    YConstraint.YPosition.middle -> addRule(RelativeLayout.CENTER_VERTICAL)
                    YConstraint.YPosition.bottom -> {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        bottomMargin = control.yConstraint.inset
                    }
                }
            }
        }
        // Null after dispose.
        parent?.requestLayout()
    }

    /**
     * Releases the controls and takes their views off the map view.
     */
    open fun dispose() {
        // Views are taken off the map before each control is disposed.
        allControls().forEach { control ->
            control.view?.let { parent?.removeView(it) }
            control.dispose()
        }
        isPrepared = false
        parent = null
    }

    /**
     * The scale bar comes last, and only when set.
     */
    private fun allControls(): List<ConstrainedControl> = constrainedControls.values + listOfNotNull(scaleBar)
}
