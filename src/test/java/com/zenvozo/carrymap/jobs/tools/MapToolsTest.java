/*
 * Exercises map-screen tools under Robolectric with the engine's native calls shadowed. Each test
 * resets EngineShadow and declares a "points" feature class, then opens the main screen over that
 * layer. openDrawn also waits for the map to be drawn, while the ruler test keeps it undrawn. The
 * nested Engine remembers points so a measured line gets a real geodesic length. The ruler test
 * goes through the settings screen and back. The notes test saves a text note, then feeds save
 * notifications to check that the notes layer is added once.
 */
package com.zenvozo.carrymap.jobs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.view.GraphicNoteFragment;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.basic.BasicFragment;
import com.zenvozo.carrymap.base.ui.view.CircularRuler;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tools on the map screen: GPS points while measuring, the circular ruler, a text note and the notes layer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class MapToolsTest {

    /**
     * Kept so the ruler test can pause and resume the same main screen after changing settings.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Resets engine state and declares the layer first, because the screen opened next is built
     * over "points".
     */
    private void open() throws Exception {
        EngineShadow.reset();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        controller = com.zenvozo.carrymap.jobs.map.MapScreen.open("points");
        main = controller.get();
    }

    private void openDrawn() throws Exception {
        open();
        com.zenvozo.carrymap.jobs.map.MapScreen.drawn(main);
    }

    /** The engine's geometries keep their points; a line's geodesic length sums their great-circle distances. */
    @Implements(Native.class)
    public static class Engine extends EngineShadow {
        /**
         * Static and shared across tests in one JVM, so the GPS test clears it before opening the
         * screen. It is keyed by geometry handle, and each list holds {x, y} pairs in the order
         * they were added.
         */
        static final Map<Long, List<double[]>> points = new HashMap<>();

        @Implementation
        public static long GeometryCreate(int type, boolean hasZ, boolean hasM) {
            // The handle comes from EngineShadow.shape with zero length and area. The empty list
            // registered here makes a fresh geometry count zero points.
            long geometry = shape(type, 0, 0);
            points.put(geometry, new ArrayList<>());
            return geometry;
        }

        @Implementation
        public static void GeometryAddPoint(long handle, double x, double y) {
            // Delegates first so EngineShadow keeps its own bookkeeping, then records the point.
            // computeIfAbsent covers handles that were not made through GeometryCreate.
            EngineShadow.GeometryAddPoint(handle, x, y);
            points.computeIfAbsent(handle, h -> new ArrayList<>()).add(new double[]{x, y});
        }

        @Implementation
        public static int GeometryGetPointCount(long handle) {
            // Unknown handles count as zero points rather than failing.
            return points.getOrDefault(handle, new ArrayList<>()).size();
        }

        @Implementation
        public static double TopologicalOperatorGeodesicLength(long geometry, long reference, int units) {
            // With fewer than two points the loop does not run and the length is 0, which the
            // first fix's "0 m" reading relies on.
            List<double[]> line = points.getOrDefault(geometry, new ArrayList<>());
            double length = 0;
            for (int i = 1; i < line.size(); i++) {
                // Haversine on the mean earth radius.
                double y1 = Math.toRadians(line.get(i - 1)[1]), y2 = Math.toRadians(line.get(i)[1]);
                // Longitude difference in radians. Each pair holds longitude at index 0 and
                // latitude at index 1.
                double dx = Math.toRadians(line.get(i)[0] - line.get(i - 1)[0]);
                double h = Math.pow(Math.sin((y2 - y1) / 2), 2) + Math.cos(y1) * Math.cos(y2) * Math.pow(Math.sin(dx / 2), 2);
                // 6371008.8 m is the mean earth radius. For the first two fixes, 0.01° of latitude
                // is 0.0001745 rad, and 6371008.8 × 0.0001745 ≈ 1112 m.
                length += 2 * 6371008.8 * Math.asin(Math.sqrt(h));
            }
            // Unit code 2 divides by 1000 to give kilometres; any other code returns metres.
            return units == 2 ? length / 1000 : length;
        }
    }

    /** Each tap on the location button while measuring adds the GPS fix that comes after it. */
    @Test
    @Config(shadows = Engine.class)
    public void measureTakesGpsPointsFromTheLocationButton() throws Exception {
        Engine.points.clear();
        openDrawn();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.frg_map_measure_button).performClick();
        MapScreen.idle(0);
        TextView value = main.findViewById(R.id.toolbar_value_text_view);
        double[][] fixes = {{37.5, 55.75}, {37.5, 55.76}, {37.52, 55.76}};
        // The expected readings are cumulative. One point reads 0 m. Moving 0.01° north adds about
        // 1112 m, shown as 1.112 km. Moving 0.02° east at latitude 55.76 adds about 0.02 × 111195
        // × cos 55.76° ≈ 1251 m, giving 2363 m, shown as 2.363 km.
        String[] lengths = {"0 m", "1.112 km", "2.363 km"};
        for (int i = 0; i < fixes.length; i++) {
            // The button is pressed before each fix is simulated, so the point added is the fix
            // that arrives after the press.
            main.findViewById(R.id.frg_map_btn_location).performClick();
            MapScreen.idle(0);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(fixes[i][0]);
            fix.setLatitude(fixes[i][1]);
            fix.setAccuracy(5);
            // A minute apart, as the map's location engine drops fixes that come at once.
            fix.setTime(System.currentTimeMillis() + i * 60_000L);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            MapScreen.idle(500);
            assertEquals(lengths[i], value.getText().toString());
        }
        assertTrue(MapScreen.map(main).getMeasureManager().isStarted());
    }

    @Test
    public void circularRulerFollowsTheSettings() throws Exception {
        // The engine's stand-in gives the drawn map no coordinate system, where the ruler hides;
        // the map is left undrawn.
        open();
        CircularRuler ruler = main.findViewById(R.id.frg_map_circular_ruler);
        assertEquals(View.GONE, ruler.getVisibility());

        ListView legend = main.findViewById(R.id.frg_legend_lst_layers);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) legend.getAdapter();
        // The settings entry sits in the legend's last row, reached through the header-wrapping
        // adapter. Its click records a start of SettingsActivity, and that intent is then used to
        // build the activity.
        adapter.getView(adapter.getCount() - 1, null, legend).findViewById(R.id.frg_explorer_rel_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        MapScreen.idle(0);
        BasicFragment page = (BasicFragment) settings.getSupportFragmentManager()
                .findFragmentById(com.zenvozo.carrymap.base.R.id.act_settings_frm_content);
        // Both preferences are toggled by click: the ruler is turned on and the measure units are
        // switched to feet.
        page.findPreference(settings.getString(R.string.settings_circular_ruler_key)).performClick();
        page.findPreference(settings.getString(R.string.settings_measure_units_feet_key)).performClick();

        // Back on the map screen the ruler shows, in feet and miles.
        controller.pause().resume();
        // The ruler is checked only after a pause and resume of the same controller, the lifecycle
        // path through which this test expects the changed settings to reach the map screen.
        MapScreen.idle(0);
        assertEquals(View.VISIBLE, ruler.getVisibility());
        assertFalse(ruler.isMetric());
    }

    @Test
    public void textNoteNotesLayerAndShowAll() throws Exception {
        openDrawn();
        List<DENotification> told = new ArrayList<>();
        DENotification.register(main, told::add);
        // Entry 1 of the note menu is the text note, as the type assert below checks.
        MapScreen.noteMenu(main, 1);
        MapScreen.idle(1000);

        GraphicNoteFragment note = main.getGraphicNoteFragment();
        assertEquals(GraphicNote.TEXT, note.getState().getType());
        note.getEditText().setText("Camp");
        // Cleared just before saving, so the workspace check below sees only calls made by the
        // save.
        EngineShadow.calls.clear();
        main.findViewById(R.id.graphic_note_save).performClick();
        // Waits up to 40 rounds for the second notification, the finish. told.get(1) throws if it
        // never arrives.
        for (int i = 0; i < 40 && told.size() < 2; i++) {
            MapScreen.idle(100);
            Thread.sleep(25);
        }
        DENotification.GraphicNotes.DID_FINISH finish = (DENotification.GraphicNotes.DID_FINISH) told.get(1);
        assertEquals(GraphicNote.TEXT, finish.getType());
        // On failure the assert prints the whole call log. The save must open a GeoPackage
        // workspace whose path ends in the notes file name.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream()
                .anyMatch(call -> call.startsWith("GPKGWorkspaceOpen") && call.endsWith("/.graphic_notes.gpkg")));
        // The engine's stand-in holds no notes tables, so nothing is stored and no notes layer added.
        assertFalse(finish.getDidCreate());
        MapView map = main.findViewById(R.id.frg_map_map_view);
        assertEquals(0, map.getLayers().stream().filter(l -> l instanceof GraphicNoteLayer).count());

        // A stored note, told as the save tells it, brings the notes layer to the map and legend once.
        for (int i = 0; i < 2; i++) {
            // Sent twice, yet the counts below stay at one: a repeated finish with a created note
            // adds no second notes layer or legend row.
            new DENotification.GraphicNotes.DID_FINISH(GraphicNote.TEXT, true).send(main);
            MapScreen.idle(500);
        }
        assertEquals(1, map.getLayers().stream().filter(l -> l instanceof GraphicNoteLayer).count());
        assertEquals(1, main.getLegendLayers().stream().filter(l -> l.getMapLayer() instanceof GraphicNoteLayer).count());

        // Its row in the drawer offers to show all notes.
        EngineShadow.until(() -> main.getLegendLayers().stream().allMatch(l -> l.getMapLayer().isLoad()));
        ListView legend = main.findViewById(R.id.frg_legend_lst_layers);
        ListAdapter rows = legend.getAdapter();
        // Clicks the action button of every legend row bound to the notes layer, which opens the
        // choices that pick then answers with "show all".
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof LegendLayerImpl
                    && ((LegendLayerImpl) rows.getItem(i)).getMapLayer() instanceof GraphicNoteLayer) {
                rows.getView(i, null, legend).findViewById(R.id.lst_legend_btn_action).performClick();
            }
        }
        com.zenvozo.carrymap.jobs.map.MapScreen.pick(main.getString(R.string.graphic_notes_show_all));
        MapScreen.idle(0);
        // The stand-in gives the notes no coordinate system, so the map draws them nowhere (no
        // renderer) and the list of all notes does not open.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
