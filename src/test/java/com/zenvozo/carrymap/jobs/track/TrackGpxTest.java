/*
 * Drives the export as a user would, from a GeoPackage line layer, through the legend row's Share
 * menu, to the GPX format. GpxEngine stands in for the GPS writer and records each writer call, so
 * the test can assert on the file name, the metadata name and the point sequence. Each wait goes
 * through EngineShadow.until, because loading layers, opening dialogs and exporting complete after
 * the click that starts them.
 */
package com.zenvozo.carrymap.jobs.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A track layer on the map is shared as GPX from its legend row: the GPS writer gets its points,
 * and the file name carries the author of the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpxEngine.class)
public class TrackGpxTest {

    /** FileProvider keeps the folders of the first test's app that shared a file; each test has its own. */
    @org.junit.Before
    public void forgetSharedFolders() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * The steps run in order: seed the layer, set the author, open the map, share as GPX, then
     * check the writer's record.
     */
    @Test
    public void trackLayerIsExportedAsGpx() throws Exception {
        // All three shadows keep static state, so everything is cleared first; written must start
        // empty for index 0 to be this test's create call.
        EngineShadow.reset();
        TrackEngine.reset();
        GpxEngine.written.clear();
        // Two points whose coordinates reappear unchanged in the expected point lines below.
        Geometry track = new Geometry(Geometry.Type.POLYLINE, SpatialReference.wgs84());
        track.addPoint(37.0, 55.0);
        track.addPoint(37.5, 55.25);
        long layer = EngineShadow.featureClass("Hike", "FID", 8, "SHAPE", 9, "Name", 6);
        // The row's name is the one the writer later receives as track metadata.
        EngineShadow.rows(layer, new Object[]{1L, track.getHandle(), "Morning hike"});
        OpenActivity library = com.zenvozo.carrymap.jobs.map.MapScreen.library();
        // Set before the export, since the file name must end in "_Ann.gpx".
        new SettingsManager(library).setAuthor("Ann");
        Intent intent = com.zenvozo.carrymap.jobs.map.MapScreen.openFromLibrary(library,
                com.zenvozo.carrymap.jobs.map.MapScreen.gpkgLayer(library, "Hike"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.surfaces(main.getWindow().getDecorView());
        // The legend row has no menu to work with until every layer has loaded.
        EngineShadow.until(() -> main.presenter.getLegendLayers().stream().allMatch(l -> l.getMapLayer().isLoad()));

        // The legend row's menu: Share, then GPX among the formats a line layer allows.
        LegendFragment legend = (LegendFragment) main.getSupportFragmentManager().findFragmentByTag(LegendFragment.class.getName());
        ListView rows = legend.getView().findViewById(R.id.frg_legend_lst_layers);
        // Row 0 is the Hike layer, the only layer on the map.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.lst_legend_btn_action).performClick();
        com.zenvozo.carrymap.jobs.map.MapScreen.pick(main.getString(R.string.action_share));
        // The formats dialog appears after the click returns, so the test waits until it shows
        // items.
        EngineShadow.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog formats = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The position of "GPX" among the item labels.
        int gpx = Arrays.asList(formats.getItems().stream().map(String::valueOf).toArray()).indexOf("GPX");
        RecyclerView list = formats.getRecyclerView();
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(gpx).itemView.performClick();
        // The share intent starts only once the export has finished, so once it appears the
        // writer's record is complete.
        EngineShadow.until(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The creator name comes from the app's branding data and is passed to GPXWriterCreate.
        String creator = ((Application) RuntimeEnvironment.getApplication()).getBrendData().getGpxCreatorName();
        // Pattern.quote keeps any regex characters in the creator literal; the path itself only
        // has to end in _Ann.gpx.
        assertTrue(GpxEngine.written.get(0), GpxEngine.written.get(0).matches("create .*_Ann\\.gpx by " + java.util.regex.Pattern.quote(creator)));
        // The track opens, the metadata name follows, then the segment with both points; the first
        // "end" closes the segment and the second closes the track.
        assertEquals(Arrays.asList("track", "name Morning hike", "segment", "point 37.0 55.0", "point 37.5 55.25", "end", "end"),
                GpxEngine.written.subList(1, GpxEngine.written.size()));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertNotNull(share);
    }

}
