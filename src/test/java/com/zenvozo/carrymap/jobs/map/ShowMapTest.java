/*
 * Opens the main screen on the "points" data set through MapScreen and checks that exactly one
 * layer reaches the legend list, the map view and the screen's fragments. The presenter's legend
 * entries give the layer, and the map and legend fragments are looked up by their class names as
 * tags.
 */
package com.zenvozo.carrymap.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowMapTest {

    @Test
    public void libraryOpensLayerOnMapAndLegend() throws Exception {
        MainActivity main = MapScreen.open("points").get();
        Intent intent = main.getIntent();
        assertEquals(MainActivity.KEY_ACTION_ADD_LAYERS, intent.getAction());

        List<LegendLayerImpl> layers = main.presenter.getLegendLayers();
        assertEquals(1, layers.size());
        assertEquals("points", ((GPKGMapLayer) layers.get(0).getMapLayer()).getDataSetName());

        // Both fragments are registered under their class names, so a null here means that
        // fragment was never added.
        MapFragment map = (MapFragment) main.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
        assertNotNull(map);
        // The map view must hold a layer equal to the one the legend entry wraps, not merely one
        // with the same data set name.
        assertTrue(map.getMapView().getLayers().contains(layers.get(0).getMapLayer()));
        LegendFragment legend = (LegendFragment) main.getSupportFragmentManager().findFragmentByTag(LegendFragment.class.getName());
        assertNotNull(legend);
        // The search and graphic-note fragments must have built their views too, so the whole
        // screen came up and not just the map.
        assertNotNull(main.getSearchFragment().getView());
        assertNotNull(main.getGraphicNoteFragment().getView());
    }
}
