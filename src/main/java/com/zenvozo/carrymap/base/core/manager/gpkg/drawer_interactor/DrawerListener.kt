/*
 * Callbacks a drawer uses to report drawing start and stop, vertex edits and geometry changes; in
 * FreehandDrawer only start, stop and change are called.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor

import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

interface DrawerListener {
    fun onStartDraw()
    fun onStopDraw(geometry: Geometry?)
    fun onBeginMoveVertex(): Boolean
    fun onNewVertex(): Boolean
    fun onRemoveVertex(geometry: Geometry): Boolean
    fun onGeometryChanged(geometry: Geometry, lastAddedPoint: GeoPoint?)
}
