package com.zenvozo.carrymap.jobs.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.repo.TargetRepository;
import com.zenvozo.carrymap.base.ui.screen.objects.ObjectsActivity;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.cmf.CMMapLayer;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The feature menu of a map package's feature, reached by a tap on the map opened from the
 * library: zoom to, show all, and with a known spatial reference create here and use as target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageFeatureEngine.class)
public class PackageFeatureMenuTest {

    private MainActivity activity;
    private MapView map;

    /**
     * The panel entry whose text is the label's string, or null while it is hidden or absent.
     */
    private View entry(int label) {
        return MapTapTest.find(activity.findViewById(R.id.act_main_frm_content_panel), activity.getString(label));
    }

    /** Taps the feature and clicks the entry of its menu. */
    private void click(int label) throws Exception {
        MapTapTest.tap(map);
        EngineShadow.until(() -> entry(label) != null);
        View view = entry(label);
        assertNotNull(activity.getString(label), view);
        // The label's text view may not hold the listener, so the click goes to the nearest
        // ancestor that does.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        MapScreen.idle(Duration.ofSeconds(1));
    }

    @Test
    public void featureMenuZoomsShowsAllCreatesHereAndSetsTarget() throws Exception {
        // The shadows keep their state in statics, so all three are cleared before this test
        // builds on them.
        com.zenvozo.carrymap.jobs.legend.PackageEngine.resetPackages();
        PackageFeatureEngine.reference = 0;
        PackageFeatureEngine.points.clear();
        // The shape follows the id: the shadow's searches answer whole rows, and the geometry is
        // asked for by id and shape.
        long sites = EngineShadow.featureClass("sites", "FID", 8, "geom", 9, "NAME", 6);
        // This is the shape handle given to row 7 below. Its point is where zoom to and use as
        // target lead.
        long well = EngineShadow.shape(1, 0, 0);
        PackageFeatureEngine.points.put(well, new double[]{38.5, 53.5});

        OpenActivity library = MapScreen.library();
        // A one-byte .cmf2 file in the app's files, opened through the library.
        File file = new File(library.getFilesDir(), "city.cmf2");
        Files.write(file.toPath(), new byte[]{1});
        Intent intent = MapScreen.openFromLibrary(library, new CMItem.Builder().build(new FileSource(file)));
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        map = MapScreen.drawn(activity);
        // Checks that the map came up with a map package layer, so the menu below is that layer's.
        assertTrue(activity.presenter.getLegendLayers().get(0).getMapLayer() instanceof CMMapLayer);
        EngineShadow.rows(sites, new Object[]{7L, well, "Well"});

        // Unknown spatial reference: zoom to and show all only.
        MapTapTest.tap(map);
        EngineShadow.until(() -> entry(R.string.action_zoom_feature) != null);
        assertNotNull(entry(R.string.action_objects));
        // With reference 0, neither entry is offered.
        assertNull(entry(R.string.action_use_as_target));
        assertNull(entry(R.string.action_create_here));

        // Zoom to: the camera moves to the feature's point.
        EngineShadow.camera.clear();
        click(R.string.action_zoom_feature);
        // The trailing space makes the prefix match 38.5 and 53.5 exactly, not longer numbers that
        // start with them.
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.stream().anyMatch(c -> c.startsWith("MoveTo 38.5 53.5 ")));

        // Show all: the object list of what is at the tapped point.
        click(R.string.action_objects);
        Intent objects = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObjectsActivity.class.getName(), objects.getComponent().getClassName());
        assertTrue(objects.hasExtra(ObjectsActivity.KEY_INTENT_KEEPER_DETECT_DATA));

        // A known spatial reference: create here offers point, line and polygon at the tapped point.
        PackageFeatureEngine.reference = 4326;
        EngineShadow.mapReference = 4326;
        click(R.string.action_create_here);
        LinearLayout line = activity.getAddFeatureFragment().getView()
                .findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_menu_linear_layout);
        // The three entries are point, line and polygon.
        assertEquals(3, line.getChildCount());
        GeoPoint here = activity.getAddFeatureFragment().getAddFeatureItems().get(0).getGeoPoint();
        // Create here uses the tapped point, 38, 53, not the feature's 38.5, 53.5.
        assertEquals(38, here.getX(), 1e-6);
        assertEquals(53, here.getY(), 1e-6);
        activity.getAddFeatureFragment().onButtonClick();
        MapScreen.idle(Duration.ofSeconds(1));

        // Use as target: the feature's point becomes the target.
        click(R.string.action_use_as_target);
        GeoPoint target = new TargetRepository(activity).getTargetPoint();
        assertNotNull(target);
        // Use as target takes the feature's own point, unlike create here.
        assertEquals(38.5, target.getX(), 1e-6);
        assertEquals(53.5, target.getY(), 1e-6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frg_map_target_rel).getVisibility());
    }
}
