/*
 * Checks the measure tool from button to clipboard against a scripted geometry editor. Engine
 * keeps one edited geometry and a tap counter, and beginning an edit resets both. Each pointer-up
 * rebuilds the geometry with a length and area taken from the count, then calls the registered
 * listener's onGeometryChanged. A type reset rebuilds the geometry but keeps its length and area.
 * The test taps three times in length mode, switches to area, long-presses the value and stops
 * measuring.
 */
package com.zenvozo.carrymap.jobs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/** Measuring on the map screen: the measure button, the line/area switch, copying the value. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasureTest.Engine.class)
public class MeasureTest {

    /**
     * The engine's geometry editor: each tap on the map is a vertex, 750 m from the last; from
     * three vertices on, the shape encloses 5000 m². It reports each change to the editor's listener.
     */
    @Implements(Native.class)
    public static class Engine extends EngineShadow {
        /**
         * The listener passed in when the editor was set up; every tap reports back to it by
         * reflection.
         */
        static Object editor;
        static long edited;
        /**
         * Reset to 0 when editing begins, so each measuring session counts taps from its first
         * vertex.
         */
        static int taps;

        @Implementation
        public static long GeometryEditRendererAddListener(long handle, Object listener) {
            editor = listener;
            return 1;
        }

        @Implementation
        public static void GeometryEditRendererBeginEditGeometry(long handle, long geometry, int part, int point) {
            taps = 0;
            // The new geometry keeps the type of the one handed in to edit, with zero length and
            // area.
            edited = shape(GeometryGetType(geometry), 0, 0);
        }

        @Implementation
        public static long GeometryEditRendererGetCurrentGeometry(long handle) {
            return edited;
        }

        @Implementation
        public static long GeometryEditRendererGetRawGeometry(long handle) {
            return edited;
        }

        @Implementation
        public static void GeometryEditRendererResetGeometryType(long handle, int type) {
            // Length and area are read back from the current geometry with unit code 1. Switching
            // between line and area therefore keeps the measured values, so after three taps the
            // area shape still carries 5000 m².
            edited = shape(type, TopologicalOperatorGeodesicLength(edited, 0, 1), TopologicalOperatorGeodesicArea(edited, 0, 1));
        }

        @Implementation
        public static long GeometryCreate(int type, boolean hasZs, boolean hasMs) {
            return shape(type, 0, 0);
        }

        @Implementation
        public static void TouchRecognizerOnPointerUp(long handle, long pointerId) throws Exception {
            taps++;
            // Tap 1 gives 0 m, tap 2 gives 750 m, and tap 3 gives 1500 m with 5000 m² of area,
            // matching the readings the test expects.
            edited = shape(GeometryGetType(edited), 750.0 * (taps - 1), taps > 2 ? 5000 : 0);
            Method changed = editor.getClass().getMethod("onGeometryChanged", long.class);
            // setAccessible lets invoke reach the public method even when the listener's class
            // itself is not public.
            changed.setAccessible(true);
            changed.invoke(editor, edited);
        }
    }

    /**
     * A down and an up at the same spot, 50 ms apart, make one tap. The 500 ms idle lets the
     * resulting updates reach the toolbar before the caller reads it.
     */
    private static void tap(MapView map, float x, float y) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        MapScreen.idle(500);
    }

    @Test
    public void measureLengthAreaAndCopyValue() throws Exception {
        EngineShadow.reset();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        MainActivity main = MapScreen.open();
        MapView mapView = com.zenvozo.carrymap.jobs.map.MapScreen.drawn(main);
        MapFragment map = MapScreen.map(main);
        MeasureManager measure = map.getMeasureManager();
        View toolbar = map.getView().findViewById(R.id.tool_bar);
        TextView info = main.findViewById(R.id.toolbar_info_text_view);
        TextView value = main.findViewById(R.id.toolbar_value_text_view);

        main.findViewById(R.id.frg_map_measure_button).performClick();
        MapScreen.idle(0);
        assertTrue(measure.isStarted());
        assertEquals(MeasureManager.Mode.LENGTH, measure.getMode());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(main.getString(R.string.length), info.getText().toString());
        tap(mapView, 100, 200);
        tap(mapView, 300, 200);
        assertEquals("750 m", value.getText().toString());
        tap(mapView, 300, 400);
        assertEquals("1.5 km", value.getText().toString());

        // The switch keeps the three vertices, and the reading becomes the area carried over by
        // the type reset.
        main.findViewById(R.id.frg_map_change_measure_type).performClick();
        assertEquals(MeasureManager.Mode.SQUARE, measure.getMode());
        assertEquals(main.getString(R.string.area), info.getText().toString());
        assertEquals("5,000 m²", value.getText().toString());

        // A long press copies the value exactly as shown, grouping separator and unit included, to
        // the clipboard.
        value.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5,000 m²", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A second press on the same button stops measuring and hides the toolbar.
        main.findViewById(R.id.frg_map_measure_button).performClick();
        assertFalse(measure.isStarted());
        assertEquals(View.GONE, toolbar.getVisibility());
    }
}
