/*
 * Smooths incoming GPS fixes into an animated marker position and heading, with x holding latitude
 * and y longitude. setLocation rejects fixes that jump farther than the filtering statistics
 * allow, jumps straight to fixes after long gaps or large distances, and otherwise sets a target
 * plus a direction vector for the whole animation. run is called repeatedly, and each call steps
 * x, y and angle toward their targets, draws through the LocationRenderer when present and
 * notifies listeners with a copy of the fix. The setters and run share all of this state under the
 * object's monitor.
 */
package com.zenvozo.carrymap.sdk.map.renderer;

import android.location.Location;

import com.zenvozo.carrymap.gps.LocationListener;

/**
 * 平滑移动到目标点的动画移动
 */
public class PositionMover {

    /**
     * Static, so it switches outlier rejection for every instance; counts are kept either way.
     */
    public static boolean needsFiltering = true;

    /**
     * Notifies observers from last to first while holding the observer list lock, passing false as
     * the second argument.
     */
    private static class Observable extends android.database.Observable<LocationListener> {

        void notifyLocationChanged(final Location location) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    (mObservers.get(i)).onLocationChanged(location, false);
                }
            }
        }
    }

    public interface FilteringListener {

        void onUpdateFilteringData(final FilteringData data,
                                   final Location      location,
                                   final double        computedDistance,
                                   final double        computedMaxPossibleDistance,
                                   final boolean       filtered);
    }

    private final static double SEC_TO_MSEC = 1000;
    private final static long KM_TO_M = 1000;
    private final static long ROTATE_TO_MOVE_DIRECTION_SPEED_KM_BY_HOUR = 1;
    /**
     * The arrow turns by directionAngle * dt / 500 per step, so a whole heading change takes about
     * this long.
     */
    private final static long ARROW_ROTATE_TO_TARGET_TIME = 500; //msec
    private final static double MOVE_INSTANTLY_IF_TIME_SINCE_SET_LOCATION_MSEC = 1000 * 60;
    private final static long MOVE_INSTANTLY_IF_DISTANCE_SINCE_SET_LOCATION = 1000;
    /**
     * Upper bound for moveTime; public and static, so changing it affects all instances.
     */
    public static long ANIMATION_MAX_DURATION = 2000;

    private LocationRenderer locationRenderer;
    private final Observable observable = new Observable();
    private FilteringData filteringData = new FilteringData();
    public FilteringListener filteringListener;

    /**
     * Latest accepted fix; while it is null, setTargetAngle and run do nothing.
     */
    private Location targetLocation = null;
    /**
     * Last location sent to listeners; run compares it with targetLocation to see whether the
     * animation has arrived.
     */
    private Location lastTargetLocation = null;

    private long moveTime = 0;
    private double x = 0, y = 0, angle = 0;
    /**
     * Full displacement and heading change for the current animation; each step moves a fraction
     * of it.
     */
    private double directionX = 0, directionY = 0, directionAngle = 0;

    private double targetX = 0, targetY = 0, targetAngle = 0;
    private long lastRunIterationTime = 0;

    private double moveSpeedMetersBySec = 0;
    /**
     * Cleared by setLocation so run draws and notifies again even when nothing moved.
     */
    private boolean didSet;

    public PositionMover() {

    }

    PositionMover(final LocationRenderer locationRenderer) {
        this.locationRenderer = locationRenderer;
    }

    public LocationRenderer getLocationRenderer() {
        return locationRenderer;
    }

    /**
     * Null is ignored, and exceptions from registerObserver, such as for a listener already
     * registered, are swallowed.
     */
    public void addListener(final LocationListener listener) {
        if (listener == null) {
            return;
        }
        try {
            observable.registerObserver(listener);
        } catch (Exception ignored) {
        }
    }

    public void removeListener(final LocationListener listener) {
        if (listener == null) {
            return;
        }
        try {
            observable.unregisterObserver(listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * @param angle                between true north and direction of device
     * @param forceNotifyOfAzimuth draw and notify listeners right away
     */
    public synchronized void setTargetAngle(final double angle,
                                            final boolean forceNotifyOfAzimuth) {
        // Ignored until a first location has been set.
        if (targetLocation == null) {
            return;
        }
        final double newAngle = formatAngle(angle);

        // Metres per second times 3.6 gives km/h, e.g. 2 m/s is 7.2 km/h.
        double speedKmByHour = moveSpeedMetersBySec * 3.6;

        // atan2 of longitude change over latitude change gives degrees from north, e.g. moving due
        // east gives atan2(+, 0) = 90.
        if (speedKmByHour > ROTATE_TO_MOVE_DIRECTION_SPEED_KM_BY_HOUR) {
            //rotate arrow to move direction if it's faster 1 km by hour
            targetAngle = formatAngle(Math.toDegrees(Math.atan2(directionY, directionX)));
        } else {
            //otherwise rotate arrow to target direction from gps location
            targetAngle = newAngle;
        }

        // Wrapping makes the arrow turn the short way, e.g. from 170 to -170 gives -340, wrapped
        // to +20.
        directionAngle = formatAngle(targetAngle - this.angle);

        // A forced update draws the current interpolated position with the given angle, not
        // targetAngle, and the renderer gets it negated.
        if (forceNotifyOfAzimuth) {
            if (locationRenderer != null && !locationRenderer.isDispose()) {
                locationRenderer.drawLocation(
                        x,
                        y,
                        targetLocation.hasAltitude() ? targetLocation.getAltitude() : null,
                        targetLocation.getAccuracy(),
                        -newAngle);
            }
            final Location location = new Location(targetLocation);
            location.setLatitude(x);
            location.setLongitude(y);
            location.setBearing((float) newAngle);
            lastTargetLocation = location;
            observable.notifyLocationChanged(location);
            didSet = true;
        }
    }

    public synchronized void setLocation(final Location location, final boolean doNotFiltering) {
        if (location == null) {
            return;
        }

        didSet = false;

        // The first fix, or one with doNotFiltering, is applied at once without animation or
        // statistics.
        if (targetLocation == null || doNotFiltering) {
            setInstantly(location);
            return;
        }

        final long timeDelta = location.getTime() - targetLocation.getTime();
        // Fixes under 10 ms newer than the current target, including older ones, are dropped.
        if (timeDelta < 10) {
            return;
        }
        final double distance = targetLocation.distanceTo(location);
        final double maxPossibleDistance;
        final boolean canFiltering;
        // Without statistics the limit is 0, but canFiltering is false, so nothing is rejected
        // yet.
        if (filteringData.hasStatistics()) {
            canFiltering = true;
            maxPossibleDistance = filteringData.maxCorrectDistanceInMeters(timeDelta);
        } else {
            canFiltering = false;
            maxPossibleDistance = 0;
        }
        final boolean filtering = distance > maxPossibleDistance;
        // Counted before the decision, so rejected fixes are included.
        filteringData.locationsCount++;
        // A rejected fix leaves the target unchanged; skippedCount counts consecutive rejections
        // and any accepted fix resets it.
        if (needsFiltering && canFiltering && filtering) {
            filteringListener.onUpdateFilteringData(
                    filteringData, location, distance, maxPossibleDistance, true);
            filteringData.skippedCount++;
            return;
        }
        filteringListener.onUpdateFilteringData(
                filteringData, location, distance, maxPossibleDistance, false);
        filteringData.skippedCount = 0;

        // A gap of a minute or more, or a jump of 1000 m or more, skips the animation.
        if (    timeDelta >= MOVE_INSTANTLY_IF_TIME_SINCE_SET_LOCATION_MSEC
                ||
                distance >= MOVE_INSTANTLY_IF_DISTANCE_SINCE_SET_LOCATION) {
            setInstantly(location);
            return;
        }

        targetX = location.getLatitude();
        targetY = location.getLongitude();

        // Measured from the drawn position, not the old target, so an animation still under way is
        // redirected.
        directionX = targetX - x;
        directionY = targetY - y;

        // The animation lasts the time between fixes, capped, e.g. fixes 5000 ms apart animate
        // over 2000 ms.
        moveTime = Math.min(ANIMATION_MAX_DURATION, timeDelta);
        // For example, 30 m over 3000 ms gives 30 / 3 = 10 m/s.
        moveSpeedMetersBySec = distance / (timeDelta / SEC_TO_MSEC);

        // Only fixes that start an animation feed the average.
        filteringData.addToAverage(distance);

        // With forceNotifyOfAzimuth false, this call only updates targetAngle and directionAngle.
        if (moveSpeedMetersBySec * 3.6 > ROTATE_TO_MOVE_DIRECTION_SPEED_KM_BY_HOUR)//if it's faster 1 km by hour
        {
            //rotate arrow to move direction
            setTargetAngle(Math.toDegrees(Math.atan2(directionY, directionX)), false);
        }

        // Stored last, so the next fix's time delta and distance are measured from this one.
        targetLocation = location;
    }

    public void run() {
        runImpl();
    }

    private void runImpl() {
        // Guarded by the object monitor, which the setters also use, so these exclude each
        // other.
        synchronized (this) {
            final long currentTime = System.currentTimeMillis();
            final long timeDelta = currentTime - lastRunIterationTime;
            if (targetLocation != null) {
                final boolean locationsAreEqual =
                        (
                                (lastTargetLocation != null) &&
                                        (
                                                lastTargetLocation.getLongitude() == targetLocation.getLongitude() &&
                                                        lastTargetLocation.getLatitude() == targetLocation.getLatitude()
                                        )
                        );
                final boolean angleEqual = angle == targetAngle;
                // The marker has reached its target and was already reported, so nothing is drawn;
                // returning here also skips the time update, and move then clamps the large gap
                // seen on the next active frame.
                if (locationsAreEqual && angleEqual && didSet) {
                    moveSpeedMetersBySec = 0;
                    return;
                }

                move(timeDelta);

                if (locationRenderer != null && !locationRenderer.isDispose()) {
                    locationRenderer.drawLocation(
                            x,
                            y,
                            targetLocation.hasAltitude() ? targetLocation.getAltitude() : null,
                            targetLocation.getAccuracy(),
                            -angle);
                }

                // Listeners get a copy of the target fix carrying the interpolated position and
                // heading.
                final Location location = new Location(targetLocation);
                location.setLatitude(x);
                location.setLongitude(y);
                location.setBearing((float) angle);
                lastTargetLocation = location;
                observable.notifyLocationChanged(location);
                didSet = true;
            }
            lastRunIterationTime = currentTime;
        }
    }

    /**
     * Each step takes dt / moveTime of the full displacement, or exactly what remains if that
     * would overshoot; e.g. directionX 0.001, moveTime 1000 and dt 20 give 0.00002. With moveTime
     * at zero, the remainder is taken at once.
     */
    private void move(long timeDelta) {
        // a long gap between frames advances by one short step only
        if (timeDelta > 100) {
            timeDelta = 20;
        }

        final double xDelta = ((moveTime > 0.001) && (Math.abs(directionX * timeDelta / moveTime) < Math.abs(targetX - x))) ? (directionX * timeDelta / moveTime) : (targetX - x);
        final double yDelta = ((moveTime > 0.001) && (Math.abs(directionY * timeDelta / moveTime) < Math.abs(targetY - y))) ? (directionY * timeDelta / moveTime) : (targetY - y);
        // The heading step works the same way over 500 ms, e.g. 90 degrees with dt 20 turns 3.6
        // degrees.
        final double aDelta = Math.abs(formatAngle(directionAngle * timeDelta / ARROW_ROTATE_TO_TARGET_TIME)) < Math.abs(formatAngle(targetAngle - angle)) ? formatAngle(directionAngle * timeDelta / ARROW_ROTATE_TO_TARGET_TIME) : formatAngle(targetAngle - angle);
        x += xDelta;
        y += yDelta;
        angle = formatAngle(angle + aDelta);
    }

    /**
     * Wraps into -180..180 by whole turns, e.g. 190 becomes -170 and -540 becomes -180.
     */
    private double formatAngle(double angle) {
        while (angle > 180) {
            angle -= 360;
        }
        while (angle < -180) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Clears the direction so move has nothing left to animate, then draws and notifies at once;
     * heading targets are left as they are.
     */
    private void setInstantly(final Location location) {
        targetLocation = location;
        x = location.getLatitude();
        y = location.getLongitude();

        directionX = 0;
        directionY = 0;
        targetX = x;
        targetY = y;
        moveSpeedMetersBySec = 0;
        runImpl();
    }

}
