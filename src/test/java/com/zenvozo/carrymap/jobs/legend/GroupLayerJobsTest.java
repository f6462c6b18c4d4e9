/*
 * Opens a file from the library as a map package, waits until the first legend layer has loaded,
 * then registers two inner layers, Roads and Rivers, in PackageEngine for that package's map
 * handle. The row menu starts the inner legend screen, where switching Rivers off is checked in
 * PackageEngine.shown and in the activity result. A tap on the legend row then hides the package,
 * and the reset entry must show the package and both inner layers again. PackageEngine's static
 * state is cleared before and after each test.
 */
package com.zenvozo.carrymap.jobs.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.legend.LegendInnerActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.cmf.CMMapLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The legend row of a map package whose map holds inner layers: its inner legend switches them in
 * the engine, and resetting shows the package and all its inner layers again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageEngine.class)
public class GroupLayerJobsTest {

    /**
     * Set inside the test; rowAction reads rows, so it may only run after rows is assigned.
     */
    private MainActivity main;
    private ListView rows;

    @Before
    public void setUp() {
        // PackageEngine keeps static packages and inner layers, so both are cleared before the
        // test.
        PackageEngine.resetPackages();
        PackageEngine.clearInner();
    }

    @After
    public void tearDown() {
        // Clears the inner layers again so a later test does not start with this map's Roads and
        // Rivers.
        PackageEngine.clearInner();
    }

    @Test
    public void innerLegendSwitchesInnerLayersAndResetShowsThemAgain() throws Exception {
        OpenActivity library = MapScreen.library();
        File file = new File(library.getFilesDir(), "city.cmf2");
        Files.write(file.toPath(), new byte[]{1});
        Intent intent = MapScreen.openFromLibrary(library, new CMItem.Builder().build(new FileSource(file)));
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        LegendFragment legend = (LegendFragment) main.getSupportFragmentManager().findFragmentByTag(LegendFragment.class.getName());
        rows = legend.getView().findViewById(R.id.frg_legend_lst_layers);
        Host.surfaces(main.getWindow().getDecorView());
        // The map handle is only read once the package layer reports it has loaded.
        EngineShadow.until(() -> main.presenter.getLegendLayers().get(0).getMapLayer().isLoad());
        CMMapLayer pack = (CMMapLayer) main.presenter.getLegendLayers().get(0).getMapLayer();
        // Ids come back in the order given: index 0 is Roads, index 1 is Rivers. This is why the
        // Rivers switch is checked against inner.get(1).
        List<Long> inner = PackageEngine.innerLayers(pack.getMap().getHandle(), "Roads", "Rivers");

        rowAction(R.string.action_show_legend);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LegendInnerActivity.class.getName(), started.getComponent().getClassName());
        LegendInnerActivity innerLegend = Robolectric.buildActivity(LegendInnerActivity.class, started).setup().get();
        ListView list = innerLegend.findViewById(R.id.act_legend_inner_lst_content);
        // One row for each inner layer registered above.
        assertEquals(2, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        // The top of the list is the layer drawn last.
        assertEquals("Rivers", ((TextView) top.findViewById(R.id.lst_legend_inner_group_txt_label)).getText().toString());
        assertEquals("Roads", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.lst_legend_inner_group_txt_label)).getText().toString());
        CompoundButton rivers = top.findViewById(R.id.lst_legend_inner_group_sw_extent);
        assertTrue(rivers.isChecked());
        // Only Rivers, id 1, is switched off in the engine; Roads, id 0, stays shown. The screen
        // reports RESULT_OK with the package layer as its extra.
        rivers.performClick();
        assertFalse(PackageEngine.shown.get(inner.get(1)));
        assertTrue(PackageEngine.shown.get(inner.get(0)));
        assertEquals(Activity.RESULT_OK, shadowOf(innerLegend).getResultCode());
        assertEquals(pack, shadowOf(innerLegend).getResultIntent().getSerializableExtra(LegendInnerActivity.KEY_INTENT_MAP_LAYER));

        // The user hides the package with a tap on its row, then resets it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertFalse(pack.isVisible());
        // Reset shows the package again and also re-shows Rivers, which the inner legend had
        // switched off.
        rowAction(R.string.frg_legend_action_reset_layer_visibility);
        assertTrue(pack.isVisible());
        assertTrue(PackageEngine.shown.get(inner.get(1)));
        assertTrue(PackageEngine.shown.get(inner.get(0)));
    }

    /** Picks the entry with the given title in the menu of the package's legend row. */
    private void rowAction(int title) {
        // A null convertView makes the adapter build a fresh row for position 0; the click goes to
        // that new row's action button.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.lst_legend_btn_action).performClick();
        MapScreen.pick(main.getString(title));
        MapScreen.idle(Duration.ZERO);
    }

}
