/*
 * Draws a freehand graphic note on the map with touch events and saves it, with the Engine shadow
 * standing in for the native freehand renderer and touch recognizer. Engine logs each begin and
 * end of a stroke in paint. While drawing is on, it keeps every pointer position the recognizer is
 * given. The stroke it returns has as many points as it kept. The test waits on these logs and on
 * the graphic-note notifications, and requires the save to insert into a table.
 */
package com.zenvozo.carrymap.jobs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** A freehand graphic note drawn with the finger on the map and saved to the notes GeoPackage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreehandJobsTest.Engine.class)
public class FreehandJobsTest {

    /**
     * The engine's freehand renderer: from its begin to its end it keeps the pointer positions the
     * map's touch recognizer hands on, and ends with a line of them; the notes GeoPackage holds
     * the three note classes.
     */
    @Implements(Native.class)
    public static class Engine extends EngineShadow {
        /**
         * Cleared at each renderer begin, so it only holds the stroke since the last begin.
         */
        static final List<double[]> pointers = new ArrayList<>();
        /**
         * Entries read "Begin <color hex> <width>" and "End <point count>", in call order, for the
         * asserts below.
         */
        static final List<String> paint = new ArrayList<>();
        /**
         * Pointer positions are kept only while this is true; the renderer switches it.
         */
        static boolean drawing;

        @Implementation
        public static void FreehandRendererBegin(long handle, int color, double width, boolean closed, int joinType) {
            paint.add("Begin " + Integer.toHexString(color) + " " + width);
            pointers.clear();
        }

        @Implementation
        public static void FreehandRendererSetDrawing(long handle, boolean value) {
            drawing = value;
        }

        @Implementation
        public static void TouchRecognizerOnPointer(long handle, long pointerId, double x, double y) {
            if (drawing) {
                pointers.add(new double[]{x, y});
            }
        }

        @Implementation
        public static long FreehandRendererEnd(long handle) {
            paint.add("End " + pointers.size());
            // shape(3, 0, 0) comes from EngineShadow; the point count the save sees comes from
            // GeometryGetPointCount instead.
            return shape(3, 0, 0);
        }

        @Implementation
        public static int GeometryGetPointCount(long handle) {
            // The saved stroke reports as many points as were kept, 3 in the test below.
            return pointers.size();
        }

        @Implementation
        public static String[] WorkspaceGetDatasetNames(long handle) {
            // The notes workspace lists these three datasets, matching the feature classes the
            // test sets up.
            return new String[]{"freehand", "arrow", "text"};
        }

        @Implementation
        public static String DatasetGetName(long handle) {
            // A dataset answers its name as the inherited FieldGetName answers it for the same
            // handle.
            return FieldGetName(handle);
        }
    }

    @Test
    public void freehandNoteDrawnWithTheFingerIsSaved() throws Exception {
        // The recordings are static, so each run clears them and turns drawing off before the map
        // opens.
        EngineShadow.reset();
        Engine.paint.clear();
        Engine.drawing = false;
        // One point class for the map, plus the three note classes the notes GeoPackage must hold.
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        for (String name : new String[]{"freehand", "arrow", "text"}) {
            EngineShadow.featureClass(name, "FID", 8);
        }
        MainActivity main = MapScreen.open();
        MapView map = com.zenvozo.carrymap.jobs.map.MapScreen.drawn(main);
        List<DENotification> told = new ArrayList<>();
        // Every notification the main screen sends is collected, so the save can be awaited and
        // inspected.
        DENotification.register(main, told::add);

        // Menu entry 0 starts a freehand note; the test waits for the renderer's begin before
        // checking its state.
        MapScreen.noteMenu(main, 0);
        EngineShadow.until(() -> !Engine.paint.isEmpty());
        assertEquals(GraphicNote.FREEHAND, main.getGraphicNoteFragment().getState().getType());
        // The stroke begins with the note's start color and a width of 1.0.
        assertEquals("Begin " + Integer.toHexString(GraphicNote.Companion.getStartColor()) + " 1.0", Engine.paint.get(0));

        // A stroke from 100, 200 to 300, 400 px.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 400, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 300, 400, 0));
        // The four events leave three kept positions, and the last one is at 300, 400.
        assertEquals(3, Engine.pointers.size());
        assertEquals(300, Engine.pointers.get(2)[0], 0);
        assertEquals(400, Engine.pointers.get(2)[1], 0);

        main.findViewById(R.id.graphic_note_save).performClick();
        // Saving is awaited until a DID_FINISH notification arrives; only then is the renderer's
        // end logged, with 3 points.
        EngineShadow.until(() -> told.stream().anyMatch(n -> n instanceof DENotification.GraphicNotes.DID_FINISH));
        assertEquals("End 3", Engine.paint.get(Engine.paint.size() - 1));
        DENotification.GraphicNotes.DID_FINISH finish = (DENotification.GraphicNotes.DID_FINISH) told.get(told.size() - 1);
        assertEquals(GraphicNote.FREEHAND, finish.getType());
        // The engine's call log is the failure message, so a failed save shows what the engine was
        // asked to do.
        assertTrue(EngineShadow.calls.toString(), finish.getDidCreate());
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("TableInsert")));
    }
}
