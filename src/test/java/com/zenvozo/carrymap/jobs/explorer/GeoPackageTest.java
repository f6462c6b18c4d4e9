/*
 * Checks how the data tab handles GeoPackage layers against the Layers shadow of the native
 * engine, under which any GeoPackage file lists the layers Rivers and Roads. The shared helper
 * data writes a one-byte trails.gpkg into the library, opens the requested tab and waits until
 * Roads is listed. One test shares a layer through the row's action menu and reads the format
 * dialog. The other drives AddActivity's selection menu and reads the check boxes of the rows.
 */
package com.zenvozo.carrymap.jobs.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.explorer.AddActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The layers of a GeoPackage in the library: shared in a chosen format, picked several at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Layers.class)
public class GeoPackageTest {

    /**
     * Must run after the activity is built, because the tab is looked up in that activity; it
     * fails the test if Roads is not listed within 3 seconds.
     */
    private static ExplorerFragment data(androidx.fragment.app.FragmentActivity activity, int tab) throws Exception {
        // One byte is enough, because the shadow's workspace open ignores the file and returns a
        // handle for any path.
        Library.put("trails.gpkg", new byte[]{1});
        ExplorerFragment data = Library.tab(activity, tab);
        assertTrue(Library.settle(() -> Library.find(data, "Roads") != null, 3000));
        return data;
    }

    @Test
    public void layerIsSharedInTheFormatsItsGeometryAllows() throws Exception {
        // Position 2 is the data tab, the same value as LibraryJobsTest's DATA constant.
        ExplorerFragment data = data(Library.open(), 2);
        Library.action(data, "Roads", Library.string(R.string.action_share));
        // The wait ends only once the latest dialog is a MaterialDialog with items, so the cast
        // and the getItems call below cannot fail.
        assertTrue(Library.settle(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null, 3000));
        MaterialDialog formats = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Library.string(R.string.header_share_format), formats.getTitleView().getText().toString());
        // The four formats are expected in exactly this order for a layer whose geometry type the
        // shadow reports as 1, a point layer.
        assertEquals(Arrays.asList("GPKG", "KMZ", "SHAPE", "GPX"), Arrays.asList(formats.getItems().stream()
                .map(String::valueOf).toArray()));
    }

    @Test
    public void layersAreSelectedAllAtOnceAndTheSelectionCancelled() throws Exception {
        // AddActivity is built directly from an explicit intent rather than through the splash
        // screen; its options menu carries the selection entries.
        AddActivity add = Robolectric.buildActivity(AddActivity.class,
                new Intent(Host.start(), AddActivity.class)).setup().get();
        ExplorerFragment data = data(add, 2);
        Menu menu = shadowOf(add).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_btn_select).isVisible());

        // Entering selection mode must show select-all and cancel, and must give each row an
        // unchecked box.
        shadowOf(add).clickMenuItem(R.id.menu_btn_select);
        assertTrue(menu.findItem(R.id.menu_btn_select_all).isVisible());
        assertTrue(menu.findItem(R.id.menu_btn_cancel).isVisible());
        CheckBox roads = Library.row(data, "Roads").findViewById(R.id.lst_explorer_item_check_box);
        assertEquals(View.VISIBLE, roads.getVisibility());
        assertFalse(roads.isChecked());

        // Select-all must check the boxes of both layers the shadow lists.
        shadowOf(add).clickMenuItem(R.id.menu_btn_select_all);
        for (String name : new String[]{"Roads", "Rivers"}) {
            assertTrue(name, ((CheckBox) Library.row(data, name).findViewById(R.id.lst_explorer_item_check_box)).isChecked());
        }

        shadowOf(add).clickMenuItem(R.id.menu_btn_cancel);
        assertFalse(menu.findItem(R.id.menu_btn_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_btn_select).isVisible());
        // The row is fetched again through Library.row, so its box reflects the adapter's state
        // after the cancel. It must be GONE, not merely hidden.
        CheckBox after = Library.row(data, "Roads").findViewById(R.id.lst_explorer_item_check_box);
        assertEquals(View.GONE, after.getVisibility());
    }
}
