package com.zenvozo.carrymap.base.ui.screen.main.map.target.presenter

import android.location.Location
import com.zenvozo.carrymap.base.ui.screen.main.map.target.view.ITargetParentView
import com.zenvozo.carrymap.base.ui.screen.main.map.target.view.TargetState
import com.zenvozo.carrymap.base.ui.screen.main.repo.TargetRepository
import com.zenvozo.carrymap.gps.SimpleLocationListener
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

/**
 * Navigation to a target point: keeps the point across openings, marks it on the map and asks for
 * location access before direction tracking starts.
 */
class TargetPresenter(
    private val view: ITargetParentView,
    private val targetRepository: TargetRepository
) : ITargetPresenter {

    /**
     * isStarted is true from startDirectionTracking until deleteTargetFeature.
     */
    private var targetPoint: GeoPoint? = null
    private var isStarted = false
    private var isTrackRunning = false
    private var screenMode = ITargetPresenter.ScreenMode.STANDART_MODE

    /**
     * Each fix while heading to the target shows the distance to it and turns the target compass:
     * the ring follows the fix's bearing (the map's in navigation mode), the arrow the bearing to
     * the target.
     */
    private val locationListener = object : SimpleLocationListener() {
        override fun onLocationChanged(location: Location, isCorrect: Boolean) {
            val target = targetPoint ?: return
            // This two-point line runs from the fix to the target, in the target's spatial
            // reference; its length is shown.
            val line = Geometry(Geometry.Type.POLYLINE, target.spatialReference)
            line.addPoint(GeoPoint(location, target.spatialReference))
            line.addPoint(target)
            // While a track is recording, the length comes from the track geometry in
            // onTrackGeometryDidUpdate instead.
            if (!isTrackRunning) {
                view.setTargetLength(TargetState.getString(line))
            }
            view.setTargetCompass(location.bearing, location.bearingTo(target.toLocation()))
        }
    }

    /**
     * Both pause and onStop store the point, so resume can restore it.
     */
    override fun pause() {
        targetRepository.setTargetPoint(targetPoint)
    }

    /**
     * A point kept from the last opening is put back on the map.
     */
    override fun resume() {
        // The point held in memory wins; the stored one is used only when none is held.
        val point = targetPoint ?: targetRepository.getTargetPoint() ?: return
        // A target that is not yet tracking goes back on the map and starts tracking with no
        // permission request.
        if (!isStarted) {
            addTargetFeature(point, false)
        }
    }

    override fun onStop() {
        targetRepository.setTargetPoint(targetPoint)
    }

    override fun getScreenMode(): ITargetPresenter.ScreenMode = screenMode

    override fun addTargetFeature(geoPoint: GeoPoint?, presentRestrictions: Boolean) {
        if (geoPoint == null) {
            deleteTargetFeature()
            return
        }
        targetPoint = geoPoint
        // The point is stored at once, not only on pause or stop.
        targetRepository.setTargetPoint(geoPoint)
        view.putTargetMarker(TARGET_MARKER_ID, geoPoint)
        view.setTargetButton(true)
        if (presentRestrictions) {
            // tracking starts once the location permission result comes back
            view.requestLocationPermissions(PERMISSION_REQUEST_CODE)
        } else {
            startDirectionTracking()
        }
    }

    override fun startDirectionTracking() {
        if (targetPoint == null) return
        isStarted = true
        view.setTargetNavigationSymbol()
        // Removing the listener first keeps it from being registered twice when tracking starts
        // again.
        view.removeLocationListener(locationListener)
        view.addLocationListener(locationListener)
    }

    override fun deleteTargetFeature() {
        // The cancel message appears only when tracking was running.
        if (isStarted) {
            view.showMessageCancelDirectionTracking()
        }
        targetPoint = null
        isStarted = false
        view.removeLocationListener(locationListener)
        targetRepository.setTargetPoint(null)
        view.removeTargetGraphics()
        view.setTargetButton(false)
        view.resetNavigationSymbol()
        view.setTargetLength("")
    }

    override fun onTrackGeometryDidUpdate(geometry: Geometry?) {
        if (isStarted && isTrackRunning) {
            view.setTargetLength(TargetState.getString(geometry))
        }
    }

    /**
     * This flag decides whether the length comes from the fix-to-target line or from the track.
     */
    override fun onTrackStateDidChange(trackIsRunning: Boolean) {
        isTrackRunning = trackIsRunning
    }

    override fun onModeSwitcherDidClick() {
        screenMode = if (screenMode == ITargetPresenter.ScreenMode.STANDART_MODE) {
            view.setFullMode(false)
            ITargetPresenter.ScreenMode.FULL_MODE
        } else {
            view.setStandartMode(true)
            ITargetPresenter.ScreenMode.STANDART_MODE
        }
    }

    override fun isTargetStarted(): Boolean = isStarted

    companion object {
        const val TARGET_MARKER_ID = 8585
        /**
         * This code is sent with the location permission request so that its result can be
         * matched.
         */
        const val PERMISSION_REQUEST_CODE = 234
    }
}
