/*
 * Tests the search bar over the main screen in its three modes, which the mode button cycles: text
 * search, degrees-minutes-seconds, and separate x and y fields. Shown sits between the search and
 * the screen, recording each point shown before passing it on, so a refused entry leaves the
 * recorded point unchanged. The text-search test runs with EngineShadow over a drawn map and reads
 * the broadcasts the search sends toward the map fragment.
 */
package com.zenvozo.carrymap.jobs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.base.ui.screen.search.Search;
import com.zenvozo.carrymap.base.ui.screen.search.SearchFragment;
import com.zenvozo.carrymap.base.ui.screen.search.SearchPresenter;
import com.zenvozo.carrymap.base.ui.screen.search.view.MultiInputSearchBar;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.List;

/** The search bar over the map: typed coordinates and a text search over the map's layers. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Keeps what the search hands the map screen, and hands it on. */
    private static final class Shown implements Search.IOutput {
        final MainActivity main;
        /**
         * Null until a point is shown, then the last point shown.
         */
        GeoPoint point;

        Shown(MainActivity main) {
            this.main = main;
        }

        @Override
        public void searchOutputHandleButtonMode(boolean enabled, boolean animationStarting) {
            main.searchOutputHandleButtonMode(enabled, animationStarting);
        }

        @Override
        public void searchOutputPresentFeature(DetectRow feature) {
            main.searchOutputPresentFeature(feature);
        }

        @Override
        public void searchOutputPresentGeoPoint(GeoPoint geoPoint) {
            // Recorded first, then handed to the screen unchanged.
            point = geoPoint;
            main.searchOutputPresentGeoPoint(geoPoint);
        }
    }

    @Test
    public void goToTypedCoordinates() throws Exception {
        MainActivity main = MapScreen.open();
        SearchFragment search = main.getSearchFragment();
        MultiInputSearchBar bar = (MultiInputSearchBar) search.getSearchBar();
        // The local variable keeps Shown strongly reachable, since the presenter holds it only
        // through a WeakReference.
        Shown shown = new Shown(main);
        ((SearchPresenter<?>) search.getHandler()).getState().setOutput(new WeakReference<>(shown));

        // The first press switches from text to degrees-minutes-seconds entry.
        bar.getModeButton().performClick();
        // A latitude of 95°, beyond 90, is refused, so the recorded point stays null.
        bar.getEditText().setText("95 0 0 N 37 30 0 E");
        bar.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        MapScreen.idle(300);
        assertNull(shown.point);

        bar.getEditText().setText("55 45 0 N 37 30 0 E");
        bar.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        MapScreen.idle(300);
        // 55° 45′ 0″ is 55 + 45/60 = 55.75, and 37° 30′ 0″ is 37.5. x holds the longitude and y
        // the latitude.
        GeoPoint dms = shown.point;
        assertEquals(37.5, dms.getX(), 1e-9);
        assertEquals(55.75, dms.getY(), 1e-9);

        // The second press switches to separate x and y fields, and Done on the y field submits
        // them.
        bar.getModeButton().performClick();
        bar.getXEditText().setText("30.5");
        bar.getYEditText().setText("-12.25");
        bar.getYEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        MapScreen.idle(300);
        GeoPoint xy = shown.point;
        assertEquals(30.5, xy.getX(), 1e-9);
        assertEquals(-12.25, xy.getY(), 1e-9);
    }

    @Test
    public void typedCoordinatesRules() throws Exception {
        MainActivity main = MapScreen.open();
        SearchFragment search = main.getSearchFragment();
        MultiInputSearchBar bar = (MultiInputSearchBar) search.getSearchBar();
        Shown shown = new Shown(main);
        ((SearchPresenter<?>) search.getHandler()).getState().setOutput(new WeakReference<>(shown));

        // Degrees, minutes and seconds get their marks as they are typed; a wrong part is refused.
        bar.getModeButton().performClick();
        EditText dms = bar.getEditText();
        // Characters are appended one at a time with the looper idled after each, so the
        // formatting runs per keystroke. The x is dropped.
        for (char c : "55 45 x".toCharArray()) {
            dms.getText().append(String.valueOf(c));
            MapScreen.idle(0);
        }
        // A degree mark and then a minute mark are put after each number, and the trailing space
        // remains.
        assertEquals("55\u00b0 45\u2018 ", dms.getText().toString());
        // S and W make both values negative.
        dms.setText("55 45 0 S 37 30 0 W");
        dms.onEditorAction(EditorInfo.IME_ACTION_DONE);
        MapScreen.idle(300);
        assertEquals(-37.5, shown.point.getX(), 1e-9);
        assertEquals(-55.75, shown.point.getY(), 1e-9);

        // x and y take a comma as decimal separator and refuse letters.
        bar.getModeButton().performClick();
        // Letters are filtered out as they are entered, leaving the field empty.
        bar.getXEditText().setText("abc");
        assertEquals("", bar.getXEditText().getText().toString());
        bar.getXEditText().setText("30,5");
        bar.getYEditText().setText("-12");
        bar.getYEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        MapScreen.idle(300);
        assertEquals(30.5, shown.point.getX(), 1e-9);
        assertEquals(-12, shown.point.getY(), 1e-9);

        // The third switch is back to text search, which filters nothing.
        bar.getModeButton().performClick();
        // In text mode no input filters are installed.
        assertEquals(0, bar.getEditText().getFilters().length);
    }

    /**
     * A text search over the drawn map's layer runs and finds nothing: the list says so, and the
     * map is told of the query; closing the search clears the map.
     */
    @Test
    @Config(shadows = EngineShadow.class)
    public void textSearchFindingNothingSaysSoAndClearsTheMap() throws Exception {
        EngineShadow.reset();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        MainActivity main = com.zenvozo.carrymap.jobs.map.MapScreen.open("points").get();
        com.zenvozo.carrymap.jobs.map.MapScreen.drawn(main);
        SearchFragment search = main.getSearchFragment();
        MultiInputSearchBar bar = (MultiInputSearchBar) search.getSearchBar();

        bar.getEditText().setText("zebra crossing");
        bar.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Up to 40 rounds of 50 ms idling plus a real 25 ms sleep wait for the first broadcast.
        for (int i = 0; i < 40 && shadowOf(main.getApplication()).getBroadcastIntents().isEmpty(); i++) {
            MapScreen.idle(50);
            Thread.sleep(25);
        }
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // The last broadcast must ask the map fragment to show features for the query, which
        // travels as an extra.
        assertEquals(MapFragment.ACTION_SHOW_SEARCH_FEATURES, sent.get(sent.size() - 1).getAction());
        assertEquals("zebra crossing", sent.get(sent.size() - 1).getStringExtra(MapFragment.KEY_INTENT_SEARCH_QUERY));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frg_search_nothing_found).getVisibility());

        bar.getCloseButton().performClick();
        MapScreen.idle(0);
        sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // Closing sends a clear-results broadcast and hides the results list.
        assertEquals(MapFragment.ACTION_CLEAR_SEARCH_RESULTS, sent.get(sent.size() - 1).getAction());
        assertEquals(View.GONE, main.findViewById(R.id.frg_search_list_parent).getVisibility());
    }
}
