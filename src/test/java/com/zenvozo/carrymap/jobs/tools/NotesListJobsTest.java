/*
 * Follows a note from save to map. A text note is saved, and the engine is then given a row for
 * it. The notes layer's drawer row opens "show all", the list shows the single note, and tapping
 * it returns to the main screen, whose camera moves to the note's point. Engine builds on
 * FreehandJobsTest.Engine with three additions: maps that remember added layers, map services in
 * WGS 84 over a fixed extent, and one geometry with a known point. These let the list fill and the
 * camera target be checked.
 */
package com.zenvozo.carrymap.jobs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteRow;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.base.ui.screen.objects.ObjectsActivity;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** "Show all" on the notes layer's drawer row lists the saved notes; a tapped one is shown on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotesListJobsTest.Engine.class)
public class NotesListJobsTest {

    /**
     * The notes file's engine, whose map services are in WGS 84 (4326) over a known extent and
     * whose maps keep the layers put in them.
     */
    @Implements(Native.class)
    public static class Engine extends FreehandJobsTest.Engine {
        /**
         * Handle of the note's geometry, set after the save. Only this handle returns points, at
         * 35.5, 55.5.
         */
        static long noteShape;
        /**
         * Static across tests, so the test clears it first. It is keyed by the layers handle,
         * which is the map's own handle.
         */
        static final Map<Long, List<Long>> layers = new HashMap<>();

        @Implementation
        public static long MapGetLayers(long handle) {
            // The map handle doubles as its layers handle, so layers added to a map are counted
            // and listed under that map's key.
            return handle;
        }

        @Implementation
        public static void LayersAddLayer(long handle, long layer) {
            layers.computeIfAbsent(handle, h -> new ArrayList<>()).add(layer);
        }

        @Implementation
        public static int LayersGetLayerCount(long handle) {
            return layers.getOrDefault(handle, new ArrayList<>()).size();
        }

        @Implementation
        public static long LayersGetLayer(long handle, int index) {
            // Expects at least one layer added under this handle, and an index below the count
            // from LayersGetLayerCount.
            return layers.get(handle).get(index);
        }

        @Implementation
        public static long MapServiceGetSpatialReference(long handle) {
            // Code 4326 is WGS 84, so the note's coordinates are longitude and latitude in
            // degrees.
            return 4326;
        }

        @Implementation
        public static double[] MapServiceGetFullExtent(long handle) {
            // The note's point fits inside these bounds: 35.5 lies between 30 and 40, and 55.5
            // between 50 and 60.
            return new double[]{30, 50, 40, 60};
        }

        @Implementation
        public static double[] GeometryGetPoints(long handle) {
            // Every other geometry returns null instead of points.
            return handle == noteShape ? new double[]{35.5, 55.5} : null;
        }
    }

    @Test
    public void showAllListsTheNotesAndATappedOneIsShown() throws Exception {
        EngineShadow.reset();
        // Cleared together with the engine reset, because the layers map is static.
        Engine.layers.clear();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        String date = GraphicNote.Fields.Companion.getCreation_date().getName();
        // The text dataset carries a geometry column and the creation-date field named by
        // GraphicNote.Fields, which the list later formats as the caption. The returned handle is
        // where the note's row is put.
        long text = EngineShadow.featureClass("text", "FID", 8, "geom", 9, date, 7);
        EngineShadow.featureClass("arrow", "FID", 8);
        EngineShadow.featureClass("freehand", "FID", 8);
        ActivityController<MainActivity> controller = com.zenvozo.carrymap.jobs.map.MapScreen.open("points");
        MainActivity main = controller.get();
        MapView map = com.zenvozo.carrymap.jobs.map.MapScreen.drawn(main);
        List<DENotification> told = new ArrayList<>();
        DENotification.register(main, told::add);

        // A text note is written and saved; the engine then holds it as a row of the text dataset.
        MapScreen.noteMenu(main, 1);
        MapScreen.idle(1000);
        main.getGraphicNoteFragment().getEditText().setText("Camp");
        main.findViewById(R.id.graphic_note_save).performClick();
        // Waits for a finish notification, which must report that the note was created. The assert
        // message prints the engine call log.
        EngineShadow.until(() -> told.stream().anyMatch(n -> n instanceof DENotification.GraphicNotes.DID_FINISH));
        assertTrue(EngineShadow.calls.toString(), ((DENotification.GraphicNotes.DID_FINISH) told.get(told.size() - 1)).getDidCreate());
        // The row is added only after the save. It holds oid 1001, the note geometry and the
        // creation time, and the caption asserted later is that time in day.month.year hour:minute
        // form.
        Engine.noteShape = EngineShadow.shape(1, 0, 0);
        Calendar created = Calendar.getInstance();
        created.set(2024, Calendar.MARCH, 5, 14, 7);
        EngineShadow.rows(text, new Object[]{1001L, Engine.noteShape, created});

        // The notes layer is drawn, and its drawer row's "show all" opens the list of notes.
        EngineShadow.until(() -> map.getLayers().stream().anyMatch(l -> l instanceof GraphicNoteLayer && l.getMapRenderer() != null));
        ListView legend = main.findViewById(R.id.frg_legend_lst_layers);
        ListAdapter rows = legend.getAdapter();
        // Clicks the action button of each legend row bound to the notes layer, opening the
        // choices that pick answers with "show all".
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof LegendLayerImpl
                    && ((LegendLayerImpl) rows.getItem(i)).getMapLayer() instanceof GraphicNoteLayer) {
                rows.getView(i, null, legend).findViewById(R.id.lst_legend_btn_action).performClick();
            }
        }
        com.zenvozo.carrymap.jobs.map.MapScreen.pick(main.getString(R.string.graphic_notes_show_all));
        MapScreen.idle(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ObjectsActivity.class.getName(), intent.getComponent().getClassName());
        ObjectsActivity objects = Robolectric.buildActivity(ObjectsActivity.class, intent).setup().get();
        ListView list = objects.findViewById(R.id.frg_objects_lst_content);
        // The checks below need the adapter to be set and to hold exactly the one note row.
        EngineShadow.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        GraphicNoteRow note = (GraphicNoteRow) list.getAdapter().getItem(0);
        assertEquals(1001L, note.getOid());
        assertEquals(GraphicNote.TEXT, note.getType());
        assertEquals("05.03.2024 14:07", note.getCaption());

        // Tapping it goes back to the map, whose camera moves to the note.
        list.performItemClick(null, 0, 0);
        // The tap records a start of MainActivity with the show-info action. That intent is then
        // delivered to the original controller through newIntent.
        Intent show = shadowOf(objects).getNextStartedActivity();
        assertEquals(MainActivity.KEY_ACTION_SHOW_INFO, show.getAction());
        // Cleared so that only camera moves made in response to the tap are matched against the
        // note's point.
        EngineShadow.camera.clear();
        controller.newIntent(show);
        EngineShadow.until(() -> !EngineShadow.camera.isEmpty());
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.stream().anyMatch(c -> c.startsWith("MoveTo 35.5 55.5 ")));
    }

}
