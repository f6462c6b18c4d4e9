/*
 * Opens a map with one GeoPackage point layer, taps it, picks "Use as target" in the panel, then
 * grants location and feeds simulated GPS fixes through the shadowed location manager. The Engine
 * shadow below works out geodesic length with the same Location.distanceBetween the test uses for
 * its expected value, so the metres in the target bar can be matched exactly. The fix helper waits
 * on the looper before each fix it builds. After stopTargetTracking, a further fix must leave the
 * bar's text empty.
 */
package com.zenvozo.carrymap.jobs.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.base.ui.screen.main.repo.TargetRepository;
import com.zenvozo.carrymap.base.ui.view.CompassView;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.List;

/**
 * A tapped point used as the target: each location fix shows the distance to it in the target bar
 * and turns the target compass towards it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TargetJobsTest.Engine.class)
public class TargetJobsTest {

    /** EngineShadow whose geodesic length is the distance between the last two points added. */
    @Implements(Native.class)
    public static class Engine extends EngineShadow {
        /**
         * Ignores all three arguments and measures between the last two entries of addedPoints,
         * each read as {x, y} = {longitude, latitude}. That is why the indices are swapped in the
         * distanceBetween call. Fewer than two added points makes get(size - 2) throw
         * IndexOutOfBoundsException.
         */
        @Implementation
        public static double TopologicalOperatorGeodesicLength(long geometry, long reference, int units) {
            List<double[]> p = addedPoints;
            float[] metres = new float[1];
            double[] a = p.get(p.size() - 2), b = p.get(p.size() - 1);
            Location.distanceBetween(a[1], a[0], b[1], b[0], metres);
            return metres[0];
        }
    }


    /**
     * Idles five seconds before building the fix, so its wall-clock time and elapsed-realtime
     * stamp are both taken after that wait. The 5 m accuracy comes with each fix.
     */
    private static Location fix(double latitude, double longitude) {
        MapScreen.idle(Duration.ofSeconds(5));
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void fixesShowTheDistanceAndTurnTheCompassUntilTheTargetIsRemoved() throws Exception {
        // EngineShadow keeps static state between tests, so it is reset before the layer is
        // registered. With reference 4326 the map works in longitude/latitude degrees.
        EngineShadow.reset();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        EngineShadow.mapReference = 4326;
        MainActivity activity = MapScreen.open("points").get();
        MapView map = MapScreen.drawn(activity);
        // A tap at 38 E, 53 N, then "Use as target" in the nothing-found menu.
        MapTapTest.tap(map);
        View panel = activity.findViewById(R.id.act_main_frm_content_panel);
        EngineShadow.until(() -> MapTapTest.find(panel, "Use as target") != null);
        View item = MapTapTest.find(panel, "Use as target");
        // The view holding the label has no listener itself; climb to the nearest ancestor that
        // handles the click.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        GeoPoint target = new TargetRepository(activity).getTargetPoint();

        // The host grants location and the fixes reach the target.
        android.location.LocationManager system = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location must be enabled, GPS turned on and both permissions granted before the
        // permission result is forwarded with request code 234. In the result array, 0 means
        // granted.
        shadowOf(system).setLocationEnabled(true);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(activity.getApplication()).grantPermissions(location);
        MapFragment fragment = (MapFragment) activity.getMapListener();
        fragment.onRequestPermissionsResult(234, location, new int[]{0, 0});
        MapScreen.idle(Duration.ofMillis(200));
        assertTrue(fragment.isTargetStarted());

        // A fix due west of the target: the bar shows the metres to it, the arrow points east.
        shadowOf(system).simulateLocation(fix(target.getY(), target.getX() - 0.01));
        MapScreen.idle(Duration.ZERO);
        float[] metres = new float[1];
        // The expected distance uses the same call as the engine shadow: a 0.01 degree longitude
        // step at the target's latitude, rounded to whole metres plus " m".
        Location.distanceBetween(target.getY(), target.getX() - 0.01, target.getY(), target.getX(), metres);
        TextView value = activity.findViewById(R.id.toolbar_value_text_view);
        assertEquals(Math.round(metres[0]) + " m", value.getText().toString());
        CompassView compass = activity.findViewById(R.id.frg_map_target_compass_view);
        // A fix due west of the target has its target due east, so the compass difference is 90
        // degrees, within 0.1.
        assertEquals(90f, compass.getDiff(), 0.1f);

        // Once the target is removed, fixes no longer reach the bar.
        fragment.stopTargetTracking();
        MapScreen.idle(Duration.ZERO);
        // This fix is 0.01 degrees north. With tracking stopped, the bar stays empty.
        shadowOf(system).simulateLocation(fix(target.getY() + 0.01, target.getX()));
        MapScreen.idle(Duration.ZERO);
        assertEquals("", value.getText().toString());
    }
}
