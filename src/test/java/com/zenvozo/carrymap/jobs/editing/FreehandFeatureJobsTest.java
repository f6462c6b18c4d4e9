/*
 * Checks through Robolectric that, with the straight-line creation setting off, adding a feature
 * to a line layer paints it freehand and saves the painted line. The nested Engine replaces parts
 * of Native and records into static fields. FreehandRendererBegin logs the width and closed flag
 * and empties the stroke, and TouchRecognizerOnPointer appends each pointer's map point while
 * drawing is on. FreehandRendererEnd returns a shape holding that stroke, which GeometryToWkb
 * hands back as text bytes. The test opens the map, taps through the add menu, sends a
 * down-move-up gesture, saves, then reads the paint log and the first TableInsert call.
 */
package com.zenvozo.carrymap.jobs.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A line feature drawn by hand, as the settings' feature creation method asks, and written. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreehandFeatureJobsTest.Engine.class)
public class FreehandFeatureJobsTest {

    /**
     * The line layer's engine: its multi-layer symbols keep their layers (a line layer's default
     * bordered line), and a freehand renderer ends with a line of the strokes.
     */
    @Implements(Native.class)
    public static class Engine extends EngineShadow {
        /**
         * Begin and End append log lines in call order; the test reads the first entry and the
         * last.
         */
        static final List<String> paint = new ArrayList<>();
        /**
         * Counts pointer calls taken while drawing since the last Begin; End logs it, so two
         * accepted calls give "End 2".
         */
        static int pointers;
        /**
         * Holds map points as "x y," text; each Begin empties it and End attaches it to the line
         * it returns.
         */
        static String stroke;
        /**
         * Set by FreehandRendererSetDrawing; pointer calls made while it is false add nothing.
         */
        static boolean drawing;

        @Implementation
        public static long MultiLayerSymbolCreate() {
            return create(7);
        }

        @Implementation
        public static long SimpleLineSymbolCreate() {
            return create(5);
        }

        /**
         * Layers are kept per handle in call order, so GetLayer(index) returns them in the order
         * they were added, and an index out of range throws from the list.
         */
        @Implementation
        public static void MultiLayerSymbolAddLayer(long handle, long symbol) {
            layers(handle).add(symbol);
        }

        @Implementation
        public static int MultiLayerSymbolGetLayerCount(long handle) {
            return layers(handle).size();
        }

        @Implementation
        public static long MultiLayerSymbolGetLayer(long handle, int index) {
            return layers(handle).get(index);
        }

        /**
         * The list is made on first use and stored under "layers", so later calls for the same
         * handle get that same list.
         */
        private static List<Long> layers(long handle) {
            List<Long> layers = get(handle, "layers", null);
            if (layers == null) {
                put(handle, "layers", layers = new ArrayList<>());
            }
            return layers;
        }

        /**
         * Colour and join type are not recorded; a 0.6 wide open line logs "Begin 0.6 false".
         */
        @Implementation
        public static void FreehandRendererBegin(long handle, int color, double width, boolean closed, int joinType) {
            paint.add("Begin " + width + " " + closed);
            pointers = 0;
            stroke = "";
        }

        @Implementation
        public static void FreehandRendererSetDrawing(long handle, boolean value) {
            drawing = value;
        }

        @Implementation
        public static void TouchRecognizerOnPointer(long handle, long pointerId, double x, double y) {
            if (drawing) {
                pointers++;
                // The device point goes through EngineShadow's display transformation, so the
                // stroke holds map coordinates rather than touch pixels.
                double[] at = DisplayTransformationDeviceToMapPoints(0, new double[]{x, y});
                stroke += at[0] + " " + at[1] + ",";
            }
        }

        /**
         * The line is a shape(3, 0, 0) whose points entry is the stroke, so GeometryToWkb of it
         * returns exactly the accepted points.
         */
        @Implementation
        public static long FreehandRendererEnd(long handle) {
            paint.add("End " + pointers);
            long line = shape(3, 0, 0);
            put(line, "points", stroke);
            return line;
        }

        /** A geometry's WKB stands for its points as "x y," text. */
        @Implementation
        public static byte[] GeometryToWkb(long handle) {
            // A handle with no points entry falls back to the empty default and gives zero bytes;
            // getBytes uses the platform charset.
            return get(handle, "points", "").getBytes();
        }
    }

    @Test
    public void freehandLineFeatureIsDrawnByHandAndWritten() throws Exception {
        // The Engine statics outlive a single test, so they are cleared along with the base engine
        // state.
        EngineShadow.reset();
        Engine.paint.clear();
        Engine.drawing = false;
        long layer = EngineShadow.featureClass("lines", "FID", 8, "NAME", 6);
        // Gives the layer's feature class geometry 3, the same value FreehandRendererEnd passes to
        // shape for the drawn line.
        EngineShadow.put(EngineShadow.get(layer, "featureClass", 0L), "geometry", 3);
        MainActivity activity = MapScreen.open("lines").get();
        MapView map = MapScreen.drawn(activity);
        // Set before the add menu opens, because the asserts below expect freehand painting rather
        // than the vertex editor.
        new SettingsManager(activity).setFeatureCreationStraightLineMethod(false);

        View menu = activity.getAddFeatureFragment().getView();
        menu.findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_button).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        LinearLayout line = menu.findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_menu_linear_layout);
        line.getChildAt(1).performClick();
        MapScreen.idle(Duration.ofSeconds(2));
        // The freehand drawer paints an open line; the vertex editor stays idle.
        assertTrue(map.getPaintManager().freehandIsRunning());
        assertFalse(map.getDrawManager().isStarted());
        assertEquals("Begin 0.6 false", Engine.paint.get(0));

        // All three events share one down time; the move and the up land on the same pixel, 50 ms
        // apart.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 300, 0));

        // Polls for the save button, since it may not be in the view tree right after the gesture.
        EngineShadow.until(() -> activity.findViewById(R.id.featureCreationViewButtonSave) != null);
        activity.findViewById(R.id.featureCreationViewButtonSave).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        assertFalse(map.getPaintManager().freehandIsRunning());
        assertEquals("End 2", Engine.paint.get(Engine.paint.size() - 1));
        // The row is written with the hand-drawn line: the stroke's two points, 100, 200 and 200, 300 px.
        String insert = EngineShadow.calls.stream().filter(c -> c.startsWith("TableInsert")).findFirst().orElse(EngineShadow.calls.toString());
        assertTrue(insert, insert.contains("=38.0 53.0,39.0 52.0,"));
    }
}
