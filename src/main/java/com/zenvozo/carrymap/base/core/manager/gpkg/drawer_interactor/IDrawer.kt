/*
 * Operations both drawers implement: start or resume a session for a StoreRow, restyle it, reset
 * it, add points, stop it, read its geometry and check it against a geometry type.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor

import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

interface IDrawer {
    val isManagerActive: Boolean
    fun start(geometry: Geometry, row: StoreRow, startingGeometry: Geometry?)
    fun continueCreation(isStarted: Boolean, row: StoreRow, startingGeometry: Geometry? = null)
    fun invalidate(row: StoreRow?)
    fun resetGeometry(row: StoreRow?)
    fun resetGeometry(geometry: Geometry)
    fun stopDraw()
    fun addPoint(point: GeoPoint): Boolean
    val geometry: Geometry?
    fun checkGeometry(geometryType: Geometry.Type): Boolean
}
