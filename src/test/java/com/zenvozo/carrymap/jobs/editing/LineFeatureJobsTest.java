package com.zenvozo.carrymap.jobs.editing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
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

/** A line feature from the add feature menu of a GeoPackage line layer, drawn and written. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LineFeatureJobsTest.Engine.class)
public class LineFeatureJobsTest {

    /** The engine's multi-layer symbols keep their layers (a line layer's default bordered line). */
    @Implements(Native.class)
    public static class Engine extends EngineShadow {
        @Implementation
        public static long MultiLayerSymbolCreate() {
            return create(7);
        }

        @Implementation
        public static long SimpleLineSymbolCreate() {
            return create(5);
        }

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

        private static List<Long> layers(long handle) {
            List<Long> layers = get(handle, "layers", null);
            if (layers == null) {
                put(handle, "layers", layers = new ArrayList<>());
            }
            return layers;
        }
    }

    @Test
    public void addLineFeatureFromMenuDrawsAndWritesIt() throws Exception {
        EngineShadow.reset();
        long layer = EngineShadow.featureClass("lines", "FID", 8, "NAME", 6);
        EngineShadow.put(EngineShadow.get(layer, "featureClass", 0L), "geometry", 3);
        MainActivity activity = MapScreen.open("lines").get();
        Host.surfaces(activity.getWindow().getDecorView());
        MapView map = activity.findViewById(R.id.frg_map_map_view);
        EngineShadow.until(map::isDrawLayers);
        EngineShadow.keepEdits = true;

        activity.getAddFeatureFragment().onButtonClick();
        MapScreen.idle(Duration.ofSeconds(1));
        LinearLayout line = activity.getAddFeatureFragment().getView()
                .findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_menu_linear_layout);
        line.getChildAt(1).performClick();
        MapScreen.idle(Duration.ofSeconds(2));
        // The line layer of the map takes the feature; its drawing runs on the map.
        assertTrue(map.getDrawManager().isStarted());

        EngineShadow.until(() -> activity.findViewById(R.id.featureCreationViewButtonSave) != null);
        activity.findViewById(R.id.featureCreationViewButtonSave).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        assertFalse(map.getDrawManager().isStarted());
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("TableInsert")));
    }
}
