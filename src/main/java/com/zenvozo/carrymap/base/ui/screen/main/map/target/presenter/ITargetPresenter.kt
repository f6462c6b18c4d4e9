/*
 * Declares the target presenter's operations: pause, resume and stop, placing and removing the
 * target point, direction tracking, track geometry and running-state updates, and switching
 * between the two ScreenMode values.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.target.presenter

import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

interface ITargetPresenter {

    fun pause()

    fun resume()

    fun onStop()

    fun getScreenMode(): ScreenMode

    fun addTargetFeature(geoPoint: GeoPoint?, presentRestrictions: Boolean)

    fun startDirectionTracking()

    fun deleteTargetFeature()

    fun onTrackGeometryDidUpdate(geometry: Geometry?)

    fun onTrackStateDidChange(trackIsRunning: Boolean)

    fun onModeSwitcherDidClick()

    fun isTargetStarted(): Boolean

    enum class ScreenMode {
        STANDART_MODE, FULL_MODE
    }
}
