package com.zenvozo.elitemapsdk

import android.view.View
import com.zenvozo.carrymap.sdk.view.map.MapView

/**
 * A part of the map screen placed by its constraints to the edges of the map view. Controls with
 * a higher priority are laid out first.
 */
abstract class ConstrainedControl(xPosition: XConstraint.XPosition, yPosition: YConstraint.YPosition) {

    val xConstraint = XConstraint(xPosition)
    val yConstraint = YConstraint(yPosition)

    /**
     * Higher values are prepared first by ControlSet.prepare.
     */
    var priority: Int = 0

    /**
     * The size the control takes; 0 in a direction lets its view take what it needs.
     */
    var size: UISize = UISize(0, 0)

    /**
     * The view the control shows, once prepared; null for a control that only takes room.
     */
    var view: View? = null

    open var isHidden: Boolean = false
        set(value) {
            field = value
            // GONE, so a hidden control takes no room; before a view exists the value is only
            // stored.
            view?.visibility = if (value) View.GONE else View.VISIBLE
        }

    /**
     * Makes the control's view for the map view; null when it shows none.
     */
    abstract fun prepare(parent: MapView): View?

    /**
     * The room the control takes in the parent.
     */
    open fun envelope(input: LayoutInput, parent: View?): UIEnvelope {
        // Empty envelope at the origin when there is no view.
        val v = view ?: return UIEnvelope(UIPoint(0, 0), UIPoint(0, 0))
        // The view's frame in the parent; all zero until it has been laid out.
        return UIEnvelope(UIPoint(v.left, v.top), UIPoint(v.right, v.bottom))
    }

    open fun dispose() {
    }
}
