package com.zenvozo.carrymap.jobs.info;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Taps on the drawn map of a GeoPackage point layer (NAME field): the info panel for what the
 * engine finds there, or the nothing-found panel, each with the coordinates of the tapped point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class MapTapTest {

    private MainActivity activity;
    private MapView map;
    private long layer;

    /**
     * Each test starts from a fresh engine shadow with an empty "points" layer on a drawn map.
     */
    private void open() throws Exception {
        EngineShadow.reset();
        layer = EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        activity = MapScreen.open("points").get();
        map = MapScreen.drawn(activity);
        assertTrue(map.isDrawLayers());
    }

    /** A tap at 100, 200 px, which the engine shadow places at 38 E, 53 N. */
    static void tap(MapView map) {
        // Down and up at the same spot 50 ms apart make a tap, not a long press or a drag.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        // Lets the tap's handlers run before the caller looks at the panel.
        MapScreen.idle(Duration.ofSeconds(1));
    }

    /** The shown view under root whose text is the label, or null. */
    static View find(View root, String label) {
        // Invisible and gone views prune their whole subtree, so text inside a hidden panel is
        // never found.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            // The first match in depth-first child order wins.
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Texts of the shown text views under the view, in layout order. */
    static List<String> texts(View view, List<String> into) {
        // Same pruning as find: only shown views add their text.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void tapOnEmptyMapShowsNothingFoundWithCoordinates() throws Exception {
        open();
        tap(map);
        // The panel's view can exist before it is shown, so the wait checks both.
        EngineShadow.until(() -> activity.findViewById(R.id.frg_pager_nothing_found) != null
                && activity.findViewById(R.id.frg_pager_nothing_found).isShown());
        View panel = activity.findViewById(R.id.act_main_frm_content_panel);
        List<String> shown = texts(panel, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Nothing found"));
        assertTrue(shown.toString(), shown.contains("Create here"));
        TextView coordinates = activity.findViewById(R.id.frg_panel_pager_txt_cord);
        // The tapped point in the bar's current format (DMS or DD; another test may have cycled it).
        assertTrue(coordinates.getText().toString(), coordinates.getText().toString().matches("53\\D.*38\\D.*"));
    }

    @Test
    public void tapOnFeatureShowsItsInfoAndMenu() throws Exception {
        open();
        // The row is added after the map is drawn, so the tap's search finds feature 7 under the
        // point.
        EngineShadow.rows(layer, new Object[]{7L, "Well"});
        tap(map);
        EngineShadow.until(() -> activity.findViewById(R.id.callout_object_title) != null);
        View panel = activity.findViewById(R.id.act_main_frm_content_panel);
        List<String> shown = texts(panel, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "Well", "Edit", "Add attach", "Share", "Delete")));
        TextView coordinates = activity.findViewById(R.id.contentFeatureViewCoordinates);
        assertTrue(coordinates.getText().toString(), coordinates.getText().toString().matches("53\\D.*38\\D.*"));
    }
}
