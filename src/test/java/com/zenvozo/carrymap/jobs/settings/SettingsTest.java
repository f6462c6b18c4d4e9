/*
 * Opens the settings screen from the library's drawer and works each group of preferences, with
 * NativeRecorder in place of the engine. Each test resets the recorder and calls open(), which
 * fills the screen and page fields. The pref() and choose() helpers then act on the page by
 * resource key. The tests check what each preference changes: the values SettingsManager reads
 * back, the summaries and titles on screen, window flags, the calls that reach the engine, the
 * clipboard and the result of the coordinate system chooser.
 */
package com.zenvozo.carrymap.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;

import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.core.manager.settings.model.MeasureUnits;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.basic.BasicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from the library's drawer, and what each preference does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class)
public class SettingsTest {

    /**
     * Both are null until open() runs, and every helper below relies on them.
     */
    private SettingsActivity screen;
    private BasicFragment page;

    /**
     * The drawer must start SettingsActivity, and its content frame must hold the BasicFragment
     * that all the preferences live on.
     */
    private void open() {
        OpenActivity library = Drawer.library();
        Intent intent = Drawer.pick(library, R.id.act_library_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        screen = Drawer.start(SettingsActivity.class, intent);
        page = (BasicFragment) screen.getSupportFragmentManager().findFragmentById(R.id.act_settings_frm_content);
        assertNotNull(page);
    }

    /**
     * The caller's assignment decides P, so a wrong type shows up as a ClassCastException at the
     * call site.
     */
    private <P extends Preference> P pref(int keyRid) {
        return page.findPreference(screen.getString(keyRid));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the list preference and picks the entry of that text in the dialog it shows. */
    private void choose(int keyRid, String entry) {
        pref(keyRid).performClick();
        idle();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void unitsCreationAndSwitchesAreStored() {
        NativeRecorder.reset(0, "ID");
        open();
        SettingsManager settings = new SettingsManager(screen);
        Preference area = pref(R.string.settings_measure_area_units_key);
        assertTrue(area.isVisible());

        // Feet hide the area units choice and meters show it again, and each switch is stored
        // right away.
        pref(R.string.settings_measure_units_feet_key).performClick();
        assertEquals(MeasureUnits.FEET, settings.getMeasureUnits());
        assertFalse(area.isVisible());
        pref(R.string.settings_measure_units_meters_key).performClick();
        assertEquals(MeasureUnits.METERS, settings.getMeasureUnits());
        assertTrue(area.isVisible());

        String hectares = screen.getString(R.string.settings_measure_units_hectares);
        choose(R.string.settings_measure_area_units_key, hectares);
        assertTrue(settings.useHectaresAreaUnits());
        // The chosen entry is stored and becomes the preference's summary.
        assertEquals(hectares, area.getSummary());

        String freehand = screen.getString(R.string.settings_creating_features_method_freehand);
        choose(R.string.settings_creation_features_method_key, freehand);
        // Picking freehand turns off the straight-line creation method, and the stored method is
        // the entry text itself.
        assertFalse(settings.isFeatureCreationStraightLineMethod());
        assertEquals(freehand, settings.getFeatureCreationMethod());

        pref(R.string.settings_device_blocking_title_key).performClick();
        // The keep-screen-on switch sets the flag on the current window right away.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A screen that opens afterwards keeps the screen on too.
        assertTrue((Drawer.library().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // One click each turns both switches on, so both must start off. Polygon-by-track is read
        // straight from the default shared preferences under its key.
        pref(R.string.settings_auto_track_saving_key).performClick();
        pref(R.string.settings_polygon_by_track_key).performClick();
        assertTrue(settings.isAutoTrackSaving());
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(screen)
                .getBoolean(screen.getString(R.string.settings_polygon_by_track_key), false));
    }

    @Test
    public void cacheSizeAndClearingReachTheEngine() {
        // 5 × 1024 × 1024 = 5,242,880 bytes, which the clear-cache title shows as "5.00".
        NativeRecorder.reset(5L * 1024 * 1024, "ID");
        open();
        Preference clear = pref(R.string.settings_clear_cache_key);
        assertTrue(clear.getTitle().toString().contains("5.00"));

        choose(R.string.settings_max_size_cache_key, "100 MB");
        // "100 MB" reaches the engine as 100 × 1024 × 1024 = 104,857,600 bytes.
        assertEquals(104857600L, (long) NativeRecorder.maxSizes.get(0));
        assertEquals("100 MB", pref(R.string.settings_max_size_cache_key).getSummary());

        clear.performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clearing only happens after the confirmation dialog's positive button.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(1, NativeRecorder.clears);
        // After one clear the title shows "0.00".
        assertTrue(clear.getTitle().toString().contains("0.00"));
    }

    @Test
    public void deviceIdCoordinateSystemAndIcons() {
        NativeRecorder.reset(0, "DEV-42");
        open();
        Preference device = pref(R.string.settings_device_id_key);
        // The engine's device id is the preference's title, and clicking it puts that text on the
        // clipboard.
        assertEquals("DEV-42", device.getTitle());
        device.performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("DEV-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Preference system = pref(R.string.settings_section_system_coordinate_key);
        // The default coordinate system is shown as "WGS 84".
        assertEquals("WGS 84", system.getSummary());
        system.performClick();
        // The chooser is started for a result. It is a SettingsActivity too, built here from the
        // intent the page started.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        SettingsActivity chooser = Drawer.start(SettingsActivity.class, pick);
        ListView list = chooser.findViewById(android.R.id.list);
        // The row at position 1 chooses WKID 3857; the choice is stored and the chooser finishes.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(chooser.isFinishing());
        assertEquals(3857, new SettingsManager(screen).getMainWkid());
        // Robolectric doesn't pass the chooser's result back by itself, so the page gets it here
        // with request code 213. This makes the page show the new system's name.
        page.onActivityResult(213, android.app.Activity.RESULT_OK, null);
        assertEquals("WGS 84 / Pseudo-Mercator", system.getSummary());

        pref(R.string.settings_section_pushpin_key).performClick();
        idle();
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Grid position 2 is the third pushpin, img_pushpin_marker_03. The setting stores its full
        // resource name.
        grid.performItemClick(null, 2, 2);
        assertEquals(screen.getResources().getResourceName(R.drawable.img_pushpin_marker_03),
                new SettingsManager(screen).getPushpinName());
    }
}
