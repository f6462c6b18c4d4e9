/*
 * Walks the custom symbology of a GeoPackage point layer whose features are grouped by unique
 * values of NAME. The path runs from the layer properties screen to the category list, into the
 * symbol editor for one category, back with a new size, and through a rename from the category's
 * row menu. EngineShadow.categories gives the layer an assigner with entries Oak/oak and
 * Pine/pine. The later asserts read that assigner through Native to show that the edit landed on
 * entry 1 with its value intact. Each screen is built by hand from the intent its parent started,
 * and results are passed back with receiveResult.
 */
package com.zenvozo.carrymap.jobs.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.CategorySymbol;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.LayerPropertiesActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.CategoryFragment;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.SymbologyActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.symbol.SymbolActivity;
import com.zenvozo.carrymap.sdk.carto.SymbolAssigner;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Custom symbology of a GeoPackage point layer drawn by categories of its NAME field, reached from
 * the layer properties screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class SymbologyJobsTest {

    @Test
    public void categoriesOpenTheSymbolAndItsSizeIsWrittenBack() throws Exception {
        Context context = Host.start();
        EngineShadow.reset();
        long handle = EngineShadow.featureClass("points", "FID", 8, "NAME", 6, "AREA", 5);
        // Label and value pairs in entry order: Oak with oak is entry 0, and Pine with pine is
        // entry 1.
        long assigner = EngineShadow.categories(handle, "NAME", "Oak", "oak", "Pine", "pine");
        GPKGMapLayer layer = new GPKGMapLayer(new File(context.getFilesDir(), "data.gpkg/points").getPath());

        LayerPropertiesActivity properties = Robolectric.buildActivity(LayerPropertiesActivity.class,
                new Intent(context, LayerPropertiesActivity.class)
                        .putExtra(LayerPropertiesActivity.KEY_INTENT_CAPTION, layer.getName())
                        .putExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER, layer)).setup().get();
        EngineShadow.until(layer::isLoad);
        properties.findViewById(R.id.act_layer_properties_lin_customize_symbology).performClick();
        Intent intent = shadowOf(properties).getNextStartedActivity();
        assertEquals(SymbologyActivity.class.getName(), intent.getComponent().getClassName());
        // With an assigner already on the layer, the customize row opens the symbology screen
        // directly with the UNIQUE_VALUE type, unlike the reset screen a layer without a shape
        // renderer gets.
        assertEquals(SymbolAssigner.Type.UNIQUE_VALUE, intent.getSerializableExtra(SymbologyActivity.KEY_INTENT_SYMBOL_TYPE));

        SymbologyActivity symbology = Robolectric.buildActivity(SymbologyActivity.class, intent).setup().get();
        CategoryFragment categories = (CategoryFragment) symbology.getSupportFragmentManager()
                .findFragmentByTag(CategoryFragment.class.getName());
        Button field = symbology.findViewById(R.id.frg_categories_btn_name);
        // Polled until the field button reads NAME.
        EngineShadow.until(() -> "NAME".contentEquals(field.getText()));
        // Two header rows (field, default category) sit above the categories.
        android.widget.ListView list = categories.getListView();
        // Four rows: two headers, then Oak at position 2 and Pine at 3, so list position 3 is
        // assigner entry 1.
        assertEquals(4, list.getCount());
        assertEquals("Pine", ((CategorySymbol) list.getItemAtPosition(3)).getName());

        list.performItemClick(null, 3, 3);
        EngineShadow.until(() -> false);
        // The symbol editor is started for a result, which is fed back below.
        ShadowActivity.IntentForResult forResult = shadowOf(symbology).getNextStartedActivityForResult();
        assertEquals(SymbolActivity.class.getName(), forResult.intent.getComponent().getClassName());

        SymbolActivity symbol = Robolectric.buildActivity(SymbolActivity.class, forResult.intent).setup().get();
        SeekBar size = symbol.findViewById(R.id.frg_symbol_skb_size);
        EngineShadow.until(() -> size.getMax() > 0);
        // The minimum is parsed back from its label so the test can rebuild the size the editor
        // writes.
        float min = Float.parseFloat(((TextView) symbol.findViewById(R.id.frg_symbol_txt_size_min)).getText().toString());
        size.setProgress(size.getMax());
        // The listener is called directly with fromUser true, so it sees a user change at the new
        // progress.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, size.getMax(), true);
        // The size is (int)(min * 100) plus the progress, over 100; min 1.5 with a max of 300, for
        // example, gives (150 + 300) / 100 = 4.5.
        double expected = ((int) (min * 100.0F) + size.getMax()) / 100.0;
        assertTrue(EngineShadow.calls.contains("MarkerSymbolSetSize " + expected));
        symbol.finish();

        // Cleared so that only calls made while the result is handled are searched.
        EngineShadow.calls.clear();
        shadowOf(symbology).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(symbol).getResultIntent());
        // Waits for the layer to be saved after the result arrives.
        EngineShadow.until(() -> EngineShadow.calls.stream().anyMatch(c -> c.startsWith("LayerSerializerSaveFeatureLayer")));
        // The edited category keeps its place, name and value.
        assertTrue(EngineShadow.calls.contains("UniqueValueSymbolAssignerSetItemLabel 1 Pine"));
        // Entry 1 keeps its value pine, and its symbol holds the size written in the editor, to
        // within 1e-9.
        assertEquals("pine", com.zenvozo.carrymap.sdk.Native.UniqueValueSymbolAssignerGetEntryValue(assigner, 1));
        assertEquals(expected, com.zenvozo.carrymap.sdk.Native.MarkerSymbolGetSize(
                com.zenvozo.carrymap.sdk.Native.UniqueValueSymbolAssignerGetValueEntrySymbol(assigner, 1)), 1e-9);

        // A category renamed from its row's menu keeps the default category's label as it was.
        TextView defaultLabel = list.getAdapter().getView(1, null, list).findViewById(R.id.lst_categories_item_txt_label);
        // The default category's label is read before the rename so it can be compared afterwards.
        String label = defaultLabel.getText().toString();
        list.getAdapter().getView(3, null, list).findViewById(R.id.lst_categories_item_btn_action).performClick();
        // Picks the rename action from the row menu; the newest dialog is then the MaterialDialog
        // with the input field.
        com.zenvozo.carrymap.jobs.map.MapScreen.pick(symbology.getString(R.string.action_rename));
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Cedar");
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertEquals("Cedar", ((CategorySymbol) list.getItemAtPosition(3)).getName());
        assertEquals(label, defaultLabel.getText().toString());
    }

}
