/*
 * Tests the legend drawer of a map opened with one GeoPackage layer through MapScreen.open. The
 * legend fragment is found by tag, and its ListView's adapter is asked directly for a row or
 * footer view, which the test then clicks. One test checks that an item click on row 0 flips the
 * first legend layer's visibility. The other clicks the footer's close-map button and checks the
 * library intent and that the map activity finishes.
 */
package com.zenvozo.carrymap.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The drawer legend of the map screen: its rows and its footer. */
@RunWith(RobolectricTestRunner.class)
public class LegendTest {

    /**
     * The fragment is registered under its class name as tag; the lookup gives null if it was not
     * added.
     */
    private static LegendFragment legend(MainActivity main) {
        return (LegendFragment) main.getSupportFragmentManager().findFragmentByTag(LegendFragment.class.getName());
    }

    /** The legend list's own row or footer view at a position (footer past the layer rows). */
    private static View row(MainActivity main, int position) {
        // The view and list ids come from the base module's R.
        ListView list = legend(main).getView().findViewById(R.id.frg_legend_lst_layers);
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    @Test
    public void rowTapTogglesLayerVisibility() throws Exception {
        MainActivity main = MapScreen.open("roads").get();
        // The first legend layer is the one shown at row 0.
        LegendLayerImpl layer = main.presenter.getLegendLayers().get(0);
        boolean visible = layer.isVisible();
        ListView list = legend(main).getView().findViewById(R.id.frg_legend_lst_layers);
        // Runs the list's item click listener for position 0 with id 0, as a tap on the row would.
        list.performItemClick(row(main, 0), 0, 0);
        assertNotEquals(visible, layer.isVisible());
    }

    @Test
    public void closeMapOpensLibraryWithoutRecentPrompt() throws Exception {
        MainActivity main = MapScreen.open("roads").get();
        // The footer follows the layer rows, so with one layer it sits at position 1.
        int footer = main.presenter.getLegendLayers().size();
        row(main, footer).findViewById(R.id.frg_legend_close_map).performClick();
        MapScreen.idle(Duration.ZERO);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so a missing extra fails the check.
        assertTrue(next.getBooleanExtra(OpenActivity.RECENT_PROJECT_NEEDS_IGNORE, false));
        assertTrue(main.isFinishing());
    }
}
