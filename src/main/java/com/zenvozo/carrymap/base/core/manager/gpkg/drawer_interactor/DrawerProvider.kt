/*
 * Holds one straight-line drawer and one freehand drawer for the provider's whole lifetime,
 * returns the one matching a DrawingType, and registers or clears a single listener on both at
 * once.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor

import com.zenvozo.carrymap.sdk.map.Pulsar
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawManager
import com.zenvozo.carrymap.sdk.map.manager.paint.PaintManager

class DrawerProvider(drawManager: DrawManager,
                     paintManager: PaintManager,
                     pulsar: Pulsar) {

    private val straightLineDrawer = StraightLineDrawer(drawManager, pulsar)
    private val freehandDrawer = FreehandDrawer(paintManager)

    /**
     * Checks both drawers, since a session may be running in either one regardless of which was
     * last fetched.
     */
    val isAnyOfDrawersStarted: Boolean
        get() = straightLineDrawer.isManagerActive || freehandDrawer.isManagerActive

    fun setListener(listener: DrawerListener) {
        straightLineDrawer.setListener(listener)
        freehandDrawer.setListener(listener)
    }

    fun removeListener() {
        straightLineDrawer.removeListener()
        freehandDrawer.removeListener()
    }

    fun getDrawer(type: DrawingType): IDrawer {
        return when (type) {
            DrawingType.STRAIGHT_LINE -> straightLineDrawer
            DrawingType.FREEHAND -> freehandDrawer
        }
    }
}
