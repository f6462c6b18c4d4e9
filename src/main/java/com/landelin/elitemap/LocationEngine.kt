/*
 * Smooths a stream of GPS fixes into an animated marker position and heading, draws each step
 * through the renderer and forwards every drawn state to registered listeners. setLocation screens
 * each fix against recent step distances, then either jumps to it or sets a target and
 * per-millisecond direction for run() to interpolate towards. run() is expected to be called
 * repeatedly, for example once per frame, and advances x, y and angle by the time elapsed since
 * its previous call. All of this state is shared under the instance monitor, which setLocation,
 * setTargetAngle and runImpl all lock.
 */
package com.landelin.elitemap

import android.location.Location
import android.os.Build
import com.zenvozo.carrymap.gps.LocationListener
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.min

/**
 * Animates the displayed location towards incoming location fixes and notifies listeners
 */
internal class LocationEngine(var locationRenderer: LocationRenderer?) {
    companion object {
        private const val SEC_TO_MSEC = 1000.0

        /**
         * Upper bound for moveTime, so a fix arriving after a long gap is still reached within
         * this many msec; mutable and shared by every instance.
         */
        var ANIMATION_MAX_DURATION = 2000L

        /**
         * Compared against the distance in metres between fixes, so a jump of 1000 m or more is
         * not animated.
         */
        private const val MOVE_INSTANTLY_IF_DISTANCE_SINCE_SET_LOCATION = 1000L

        /**
         * Global switch: when false, fixes are still measured and reported to filteringListener
         * but never skipped.
         */
        var needsFiltering = true

        private const val KM_TO_M = 1000L

        /**
         * Time since the previous location after which the move is instant, msec
         */
        private const val MOVE_INSTANTLY_IF_TIME_SINCE_SET_LOCATION_MSEC = SEC_TO_MSEC * 60

        /**
         * If speed is high enough move rotation by direction
         */
        private const val ROTATE_TO_MOVE_DIRECTION_SPEED_KM_BY_HOUR = 1000L / KM_TO_M

        /**
         * Rotation is spread so that the heading difference set by setTargetAngle is covered in
         * about this many msec.
         */
        private const val ARROW_ROTATE_TO_TARGET_TIME = 500L
    }

    private val filteringData = LocationFilteringData()

    interface FilteringListener {
        fun onUpdateFilteringData(
            filteringData: LocationFilteringData,
            location: Location,
            distanceBetweenLocationsInMeters: Double,
            maxCorrectDistanceInMeters: Double,
            didSkip: Boolean
        )
    }

    /**
     * Notifies from the last registered listener to the first while holding the observer list
     * lock, and always passes false as the second argument.
     */
    private class Observable : android.database.Observable<LocationListener>() {
        fun notifyLocationChanged(location: Location) {
            synchronized(mObservers) {
                for (i in mObservers.indices.reversed()) {
                    mObservers[i]?.onLocationChanged(location, false)
                }
            }
        }
    }

    var filteringListener: FilteringListener? = null
    private val observable = Observable()

    /**
     * Time when run was called last time
     */
    private var lastRunIterationTime = 0L

    private var targetLocation: Location? = null
    private var x = 0.0
    private var y = 0.0
    private var angle = 0.0

    private var direction_x = 0.0
    private var direction_y = 0.0
    private var direction_angle = 0.0

    private var targetAngle = 0.0
    private var targetX = 0.0
    private var targetY = 0.0

    /**
     * Speed of move, m/sec
     */
    private var moveSpeedMetersBySec = 0.0

    /**
     * Duration of the move towards the last set location, msec
     */
    private var moveTime = 0L

    private var lastTargetLocation: Location? = null
    private var didSet: Boolean = false

    /**
     * android.database.Observable throws on a null or already registered listener; swallowing that
     * makes a duplicate add a no-op.
     */
    fun addListener(listener: LocationListener) {
        try {
            observable.registerObserver(listener)
        } catch (e: Exception) {
        }
    }

    fun removeListener(listener: LocationListener) {
        try {
            observable.unregisterObserver(listener)
        } catch (e: Exception) {
        }
    }

    @Synchronized
    fun setTargetAngle(newAngle: Double, instantly: Boolean) {
        // Without a current fix there is no position to draw, so the heading request is dropped.
        val location = targetLocation ?: return

        val target = formatAngle(newAngle)

        //If speed is higher than 1 km per hour, rotate to move direction
        targetAngle =
            if ((moveSpeedMetersBySec * 3.6) > ROTATE_TO_MOVE_DIRECTION_SPEED_KM_BY_HOUR) formatAngle(
                Math.toDegrees(
                    atan2(
                        direction_y,
                        direction_x
                    )
                )
            ) else target
        // Heading change that move() spreads over ARROW_ROTATE_TO_TARGET_TIME; always the short
        // way round, e.g. target 170 from angle -170 gives -20, not 340.
        direction_angle = formatAngle(targetAngle - angle)

        // Non-instant requests only set the goal; run() turns the arrow towards it.
        if (!instantly) {
            return
        }
        angle = target
        direction_angle = formatAngle(targetAngle - angle)

        val lr = this.locationRenderer
        if (lr != null && !lr.isDispose) {
            lr.drawLocation(
                x,
                y,
                location.getAltOrNull(),
                location.accuracy,
                -target
            )
        }

        // Listeners get a copy carrying the interpolated position and heading, leaving the raw fix
        // intact.
        val copy = Location(location)
        copy.latitude = x
        copy.longitude = y
        copy.bearing = target.toFloat()
        lastTargetLocation = copy
        observable.notifyLocationChanged(copy)
        didSet = true
    }

    @Synchronized
    fun setLocation(location: Location, instantly: Boolean) {
        // Forces the next runImpl to draw and notify even if position and heading already match.
        didSet = false
        val target = targetLocation
        if (target == null || instantly) {
            setInstantly(location)
            return
        }

        // Fix timestamps in msec; intervals under 10 ms are dropped before they can produce an
        // enormous speed.
        val timeInterval = location.time - target.time
        if (timeInterval < 10) {
            // Filter this nonsense of coincidental locations
            return
        }

        val distance = target.distanceTo(location).toDouble()
        val hasStatistics = filteringData.hasStatistics
        // Until ten accepted distances exist the limit is 0, but skipping also requires
        // hasStatistics, so early fixes always pass.
        val maxCorrectDistanceInMeters =
            if (hasStatistics) filteringData.maxCorrectDistanceInMeters(timeInterval) else 0.0

        val needSkip = distance > maxCorrectDistanceInMeters

        // Skipped fixes do not replace targetLocation, so the next fix is measured from the last
        // accepted one and the allowance grows via skippedCount.
        filteringData.locationsCount++

        if (needsFiltering && hasStatistics && needSkip) {
            filteringListener?.onUpdateFilteringData(
                filteringData,
                location,
                distance,
                maxCorrectDistanceInMeters,
                true
            )
            filteringData.skippedCount++
            return
        }

        filteringListener?.onUpdateFilteringData(
            filteringData,
            location,
            distance,
            maxCorrectDistanceInMeters,
            false
        )
        filteringData.skippedCount = 0

        // Long gaps (60 s or more) or long jumps are placed directly instead of animated.
        if ((timeInterval.toDouble() >= MOVE_INSTANTLY_IF_TIME_SINCE_SET_LOCATION_MSEC)
            || (distance >= MOVE_INSTANTLY_IF_DISTANCE_SINCE_SET_LOCATION)
        ) {
            setInstantly(location)
            return
        }

        targetX = location.latitude
        targetY = location.longitude
        // Whole displacement in degrees (latitude in x, longitude in y); move() covers it in
        // moveTime msec.
        direction_x = (targetX - x)
        direction_y = (targetY - y)
        moveTime = min(ANIMATION_MAX_DURATION, timeInterval)
        // E.g. 10 m over 2000 ms gives 5 m/s, which is 18 km/h and above the 1 km/h rotation
        // threshold.
        moveSpeedMetersBySec = distance / (timeInterval.toDouble() / SEC_TO_MSEC)
        filteringData.addToAverage(distance)

        //If speed is higher than 1 km per hour, rotate to move direction
        if ((moveSpeedMetersBySec * 3.6) > ROTATE_TO_MOVE_DIRECTION_SPEED_KM_BY_HOUR) {
            // Heads the arrow along atan2(dLon, dLat), animated rather than instant; the monitor
            // is reentrant, so this nested synchronized call does not block.
            setTargetAngle(
                Math.toDegrees(
                    atan2(
                        direction_y,
                        direction_x
                    )
                ), false
            )
        }

        // Stored last so the checks above compare against the previous fix.
        targetLocation = location
    }

    fun run() {
        runImpl()
    }

    private fun runImpl() {
        synchronized(this) {
            // Position interpolation
            val currentTime = (System.currentTimeMillis())
            // On the first call lastRunIterationTime is 0, giving a huge delta that move() clamps
            // to 20 ms.
            val deltaTime = (currentTime - lastRunIterationTime)
            val location = targetLocation
            if (location != null) {
                val angleReached = angle == targetAngle
                // Redraws while the last drawn position differs from the target, the heading is
                // still turning, or nothing was drawn since the last setLocation.
                val needsMoveScreen = (lastTargetLocation?.run {
                    (lastTargetLocation?.longitude != location.longitude)
                            || (lastTargetLocation?.latitude != location.latitude)
                            || !angleReached
                } ?: true) || !didSet

                if (!needsMoveScreen) {
                    // Marker at rest: reported speed drops to zero so setTargetAngle stops
                    // overriding the heading with the travel direction.
                    moveSpeedMetersBySec = 0.0
                    return
                }

                move(deltaTime)
                val lr = this.locationRenderer
                if (lr != null && !lr.isDispose) {
                    lr.drawLocation(
                        x,
                        y,
                        location.getAltOrNull(),
                        location.accuracy,
                        -angle
                    )
                }
                val copy = Location(location)
                copy.latitude = x
                copy.longitude = y
                copy.bearing = angle.toFloat()
                lastTargetLocation = copy

                observable.notifyLocationChanged(copy)

                didSet = true
            }
            // Updated even without a fix, so a later first move does not see an inflated delta.
            lastRunIterationTime = currentTime
        }
    }

    private fun move(deltaMsec: Long) {
        // Make check if there problem with fps drops
        var deltaMsec = deltaMsec
        // Frame gaps over 100 ms are treated as one 20 ms step, so a stall slows the animation
        // instead of jumping it.
        if (deltaMsec > 100) {
            // draw 50 times / sec 1000/50=20
            deltaMsec = 20
        }
        // Advances by deltaMsec/moveTime of the full displacement, e.g. 0.001 over 1000 ms at 20
        // ms steps gives 0.00002 per frame; clamped to the remaining distance so it never
        // overshoots, and a zero moveTime jumps straight to the target.
        var dirDeltaX = direction_x * deltaMsec / moveTime
        if (!((moveTime > 0.001) && abs(dirDeltaX) < abs(targetX - x))) {
            dirDeltaX = (targetX - x)
        }
        var dirDeltaY = direction_y * deltaMsec / moveTime
        if (!((moveTime > 0.001) && abs(dirDeltaY) < abs(targetY - y))) {
            dirDeltaY = (targetY - y)
        }
        // Same step-and-clamp scheme for the heading, always re-normalised to the -180..180 range.
        var dirDeltaAngle = formatAngle(direction_angle * deltaMsec / ARROW_ROTATE_TO_TARGET_TIME)
        if (!(abs(dirDeltaAngle) < abs(formatAngle(targetAngle - angle)))) {
            dirDeltaAngle = formatAngle(targetAngle - angle)
        }
        x += dirDeltaX
        y += dirDeltaY
        angle = (formatAngle(angle + dirDeltaAngle))
    }

    /**
     * Jumps the marker onto the fix with zero velocity, then draws and notifies immediately; the
     * heading is left unchanged.
     */
    private fun setInstantly(location: Location) {
        targetLocation = location
        x = location.latitude
        y = location.longitude
        direction_x = 0.0
        direction_y = 0.0
        targetX = x
        targetY = y
        moveSpeedMetersBySec = 0.0
        runImpl()
    }

    /**
     * Wraps into -180..180 by whole turns, e.g. 190 becomes -170 and -540 becomes -180.
     */
    private fun formatAngle(angle: Double): Double {
        var angle = angle
        while (angle > 180) {
            angle -= 360.0
        }

        while (angle < -180) {
            angle += 360.0
        }
        return angle
    }
}

/**
 * On API 34 and later the mean-sea-level altitude wins when present; otherwise the raw altitude,
 * or null if the fix has none.
 */
fun Location.getAltOrNull(): Double? {
    val alt = if (hasAltitude()) altitude else null
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && hasMslAltitude()) mslAltitudeMeters else alt
}
