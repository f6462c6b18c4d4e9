/*
 * Drives the map controls on a drawn GeoPackage map and checks the strings that EngineShadow
 * records in its camera list. open() resets the shadow, registers a points feature class, waits
 * for the layers to draw and clears camera again, so each test sees only the calls its own actions
 * cause. The tests cover a long press, the location button's permission request and pan modes with
 * marker easing, the compass, and the scale bar dialog. EngineShadow.rotation is static and is set
 * back to 0 after each test.
 */
package com.zenvozo.carrymap.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.view.control.CompassButton;
import com.zenvozo.carrymap.sdk.view.control.LocationButton;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.repo.pan_mode.PanModeRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The controls on the drawn map of a GeoPackage layer: long press, location button, compass and
 * scale bar, down to what they hand the engine (EngineShadow.camera).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class MapControlsTest {

    private MainActivity activity;
    private MapView map;
    /**
     * Handle of the registered feature class, used later to add rows to the layer.
     */
    private long layer;

    private void open() throws Exception {
        EngineShadow.reset();
        // Cleared here and again after drawing, so calls made while loading are not counted.
        EngineShadow.camera.clear();
        EngineShadow.rotation = 0;
        layer = EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        activity = MapScreen.open("points").get();
        map = MapScreen.drawn(activity);
        assertTrue(map.isDrawLayers());
        EngineShadow.camera.clear();
    }

    @After
    public void north() {
        // Static state would otherwise carry a turned map into the next test.
        EngineShadow.rotation = 0;
    }

    /**
     * True if any recorded camera string begins with the prefix, e.g. "MoveTo 38.0 53.0 ".
     */
    private static boolean moved(String prefix) {
        return EngineShadow.camera.stream().anyMatch(c -> c.startsWith(prefix));
    }

    @Test
    public void longPressShowsThePressedPointWithoutIdentifying() throws Exception {
        open();
        // Adds one row, FID 7 named Well, to the layer.
        EngineShadow.rows(layer, new Object[]{7L, "Well"});
        long now = SystemClock.uptimeMillis();
        // Down and up at the same pixel (100, 200), 1000 ms apart; the one-second idle between
        // them lets a handler posted on down run.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        MapScreen.idle(Duration.ofSeconds(1));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 200, 0));
        EngineShadow.until(() -> activity.findViewById(R.id.frg_pager_nothing_found) != null
                && activity.findViewById(R.id.frg_pager_nothing_found).isShown());
        assertTrue(activity.findViewById(R.id.frg_pager_nothing_found).isShown());
        TextView coordinates = activity.findViewById(R.id.frg_panel_pager_txt_cord);
        // matches needs the whole text: 53, a non-digit, anything, then 38, a non-digit, anything.
        assertTrue(coordinates.getText().toString(), coordinates.getText().toString().matches("53\\D.*38\\D.*"));
        // No callout title means no feature was identified.
        assertNull(activity.findViewById(R.id.callout_object_title));
    }

    private static Location fix(double latitude, double longitude, long time) {
        // The system hands on fixes no closer in time than the asked interval.
        MapScreen.idle(Duration.ofSeconds(5));
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(time);
        // Read after the idle, so the elapsed time follows the advanced clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void locationButtonAsksPermissionThenCyclesPanModesAndFollowsFixesSmoothly() throws Exception {
        open();
        // The control ids come from the app's R, not the base module's.
        LocationButton button = activity.findViewById(com.zenvozo.carrymap.R.id.frg_map_btn_location);
        button.performClick();
        // The first tap asks for permission instead of starting tracking.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        android.location.LocationManager system = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are enabled, and the permissions granted, before the
        // result is delivered.
        shadowOf(system).setLocationEnabled(true);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        // The answer to request 233 taps the button again for the user.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        MapScreen.idle(Duration.ZERO);
        LocationManager manager = map.getLocationManager();
        assertEquals(LocationManager.PanMode.TRACKING, manager.getPanMode());
        assertTrue(button.isSelected());
        // The pan mode is also kept in PanModeRepository, and a fresh instance reads it back.
        assertEquals(LocationManager.PanMode.TRACKING, new PanModeRepository(activity).getPanMode());

        // Taps cycle TRACKING, then NAVIGATION, then TRACKING again.
        button.performClick();
        MapScreen.idle(Duration.ZERO);
        assertEquals(LocationManager.PanMode.NAVIGATION, manager.getPanMode());
        assertTrue(button.isActivated());
        button.performClick();
        MapScreen.idle(Duration.ZERO);
        assertEquals(LocationManager.PanMode.TRACKING, manager.getPanMode());
        // Returning to TRACKING records a turn of the map back to angle 0.
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.contains("MoveToAngle 0.0"));

        // The first fix is drawn at once and the map follows it.
        EngineShadow.camera.clear();
        // Marker strings are "Location", the renderer handle, then longitude and latitude.
        String marker = "Location " + manager.getLocationRenderer().getHandle() + " ";
        long time = System.currentTimeMillis();
        shadowOf(system).simulateLocation(fix(53, 38, time));
        MapScreen.idle(Duration.ZERO);
        // Longitude comes before latitude: the fix at 53, 38 is recorded as "38.0 53.0".
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.contains(marker + "38.0 53.0"));
        assertTrue(EngineShadow.camera.toString(), moved("MoveTo 38.0 53.0 "));

        // A fix 11 m on, 5 s later, is not jumped to: each frame moves the marker towards it.
        EngineShadow.camera.clear();
        shadowOf(system).simulateLocation(fix(53.0001, 38, time + 5000));
        MapScreen.idle(Duration.ZERO);
        // The new fix by itself records no marker move.
        assertFalse(EngineShadow.camera.toString(), moved(marker));
        // One frame drawn by hand moves the marker a step.
        manager.getLocationRenderer().onDrawFrame();
        String drawn = EngineShadow.camera.stream().filter(c -> c.startsWith(marker)).findFirst().orElse("none");
        // Field 3 after splitting on spaces is the latitude: for "Location h 38.0 53.00004" it
        // gives 53.00004.
        double latitude = Double.parseDouble(drawn.split(" ")[3]);
        // Strictly below the new fix's latitude, so the marker has moved only part of the way.
        assertTrue(drawn, latitude >= 53 && latitude < 53.0001);
    }

    @Test
    public void compassShowsTheTurnedMapAndTapTurnsItNorth() throws Exception {
        open();
        CompassButton compass = activity.findViewById(com.zenvozo.carrymap.R.id.frg_map_btn_compass);
        // Hidden while the map is not turned.
        assertEquals(View.GONE, compass.getVisibility());
        // The engine turns the map by 30 degrees and tells the map view.
        EngineShadow.rotation = 30;
        // The listener is found by reflection; setAccessible allows the call even if its class is
        // not public.
        java.lang.reflect.Method changed = EngineShadow.mapListener.getClass().getMethod("onExtentChanged");
        changed.setAccessible(true);
        changed.invoke(EngineShadow.mapListener);
        MapScreen.idle(Duration.ZERO);
        assertEquals(View.VISIBLE, compass.getVisibility());
        // The compass turns against the map: a map turned by 30 gives -30.
        assertEquals(-30f, compass.getRotation(), 0.01f);
        compass.performClick();
        // The tap records a turn back to angle 0.
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.contains("MoveToAngle 0.0"));
    }

    @Test
    public void scaleTypedInTheScaleBarDialogMovesTheMapToIt() throws Exception {
        open();
        // The bar takes no tap while the map's spatial reference is unknown.
        EngineShadow.mapReference = 5;
        // The click goes through with the reference set to 5, and a scale dialog opens.
        activity.findViewById(com.zenvozo.carrymap.R.id.frg_map_scale_bar).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.getInputEditText();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        // The "1:" prefix stays; a scale of 0 or none keeps OK off.
        input.setText("2500");
        assertEquals("1:", input.getText().toString());
        assertFalse(ok.isEnabled());
        input.setText("1:2500");
        // "1:2500" holds a scale above zero, so OK is enabled.
        assertTrue(ok.isEnabled());
        ok.performClick();
        MapScreen.idle(Duration.ZERO);
        assertFalse(dialog.isShowing());
        // Some MoveTo call must carry 2500.0 as a space-separated value.
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.stream()
                .anyMatch(c -> c.startsWith("MoveTo ") && c.contains(" 2500.0 ")));
    }
}
