/*
 * Opens the map on a GeoPackage "points" layer with rows 1 "Well" and 2 "Gate" and reaches its
 * object list through the legend. It then checks that a tap asks the main screen to show a row,
 * and that removing a long-pressed row deletes it by FID. EngineShadow supplies the rows and
 * records the delete as a call string, and each step that waits on background work polls with
 * EngineShadow.until.
 */
package com.zenvozo.carrymap.jobs.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.widget.ListView;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;
import com.zenvozo.carrymap.base.ui.screen.objects.ObjectsActivity;
import com.zenvozo.carrymap.base.ui.screen.objects.ObjectsFragment;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The object list of a GeoPackage layer opened on the map: its rows, one opened on the map, one
 * removed from the layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class ObjectsJobsTest {

    @Test
    public void objectListOpensARowAndRemovesAnother() throws Exception {
        EngineShadow.reset();
        long handle = EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        EngineShadow.rows(handle, new Object[]{1L, "Well"}, new Object[]{2L, "Gate"});
        MainActivity main = MapScreen.open("points").get();
        // The only legend layer is the GeoPackage layer opened above.
        GPKGMapLayer layer = (GPKGMapLayer) main.presenter.getLegendLayers().get(0).getMapLayer();
        LegendFragment legend = (LegendFragment) main.getSupportFragmentManager()
                .findFragmentByTag(LegendFragment.class.getName());

        // The map view loads its layers as it draws; the stand-in engine draws nothing.
        layer.load();
        // openObjects is called only once the layer reports loaded.
        EngineShadow.until(layer::isLoad);
        legend.openObjects(layer);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ObjectsActivity.class.getName(), intent.getComponent().getClassName());
        ObjectsActivity objects = Robolectric.buildActivity(ObjectsActivity.class, intent).setup().get();
        ListView list = objects.findViewById(R.id.frg_objects_lst_content);
        // Polled until both engine rows are in the adapter.
        EngineShadow.until(() -> list.getAdapter().getCount() == 2);

        // A tap on row 0 starts MainActivity's show-info action, carrying a row keeper extra.
        list.performItemClick(null, 0, 0);
        Intent show = shadowOf(objects).getNextStartedActivity();
        assertEquals(MainActivity.KEY_ACTION_SHOW_INFO, show.getAction());
        assertTrue(show.hasExtra(MainActivity.KEY_INTENT_DETECT_ROW_KEEPER));

        // A long press starts the selection; remove deletes the selected feature by its id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ObjectsFragment fragment = (ObjectsFragment) objects.getSupportFragmentManager()
                .findFragmentByTag(ObjectsFragment.class.getName());
        // The action mode that the long press on position 1 started is read from the fragment's
        // private field.
        ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_btn_remove, 0);
        EngineShadow.until(() -> false);
        // The delete filters on FID through a bound parameter.
        assertTrue(EngineShadow.calls.contains("TableDelete \"FID\" = :p0"));
        // One row is left and its oid is 1, so the removed row is Gate, id 2, the one that was
        // long-pressed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1L, ((com.zenvozo.carrymap.sdk.detected.DetectRow) list.getAdapter().getItem(0)).getOid());
    }
}
