/*
 * Drives the layer properties screen and the fields, reset, symbology and labels screens it
 * starts. EngineShadow answers the Native calls and records them as strings in EngineShadow.calls,
 * which most asserts search. setUp resets the engine, defines a "points" feature class with FID,
 * NAME and AREA fields, and builds a GPKGMapLayer from its path under the files directory.
 * properties() starts the screen with the caption and layer extras and waits until the layer
 * reports loaded. Each started activity is caught as Robolectric's next started intent and built
 * by hand with start().
 */
package com.zenvozo.carrymap.jobs.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils;
import com.zenvozo.carrymap.base.ui.screen.gpkg.fields.FieldsActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.LayerPropertiesActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.ResetActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.labeling.LabelsActivity;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Layer properties, labels and the screens they open, for a GeoPackage point layer with a text
 * field NAME and a double field AREA, started with the intent the editable layers list builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class LayerPropertiesJobsTest {

    /**
     * Host context; its files directory is the root of the GeoPackage path.
     */
    private android.content.Context context;
    /**
     * Rebuilt by setUp before every test, so no test sees a layer loaded by another.
     */
    private GPKGMapLayer layer;

    @Before
    public void setUp() {
        context = Host.start();
        EngineShadow.reset();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6, "AREA", 5);
        // The path is the GeoPackage file followed by the layer name, and the screen caption is
        // taken from layer.getName().
        layer = new GPKGMapLayer(new File(context.getFilesDir(), "data.gpkg/points").getPath());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist by the
        // time this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LayerPropertiesActivity properties() throws InterruptedException {
        Intent intent = new Intent(context, LayerPropertiesActivity.class)
                .putExtra(LayerPropertiesActivity.KEY_INTENT_CAPTION, layer.getName())
                .putExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER, layer);
        LayerPropertiesActivity activity = start(LayerPropertiesActivity.class, intent);
        // Polling isLoad keeps the tests from reading the screen's rows before the layer has
        // loaded.
        EngineShadow.until(layer::isLoad);
        return activity;
    }

    private static View row(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Clicks the row at the given position in the newest dialog, passing the position as the id as
     * well, then runs the main looper so posted work settles before the caller asserts.
     */
    private static void chooseInLatestDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = MapScreen.find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void labelsOnAndFieldInLayerProperties() throws Exception {
        LayerPropertiesActivity activity = properties();
        View labels = row(activity, R.id.act_layer_properties_lin_labels);
        View fieldRow = row(activity, R.id.act_layer_properties_lin_label_field);
        // The label field row stays hidden while labels are off.
        assertEquals(View.GONE, fieldRow.getVisibility());

        labels.performClick();
        assertTrue(((SwitchCompat) labels.findViewById(R.id.lst_layer_properties_item_switch)).isChecked());
        assertEquals(View.VISIBLE, fieldRow.getVisibility());
        Button fieldButton = fieldRow.findViewById(R.id.lst_layer_properties_item_field_label);
        // The first text or number field that is not the id labels the features.
        assertEquals("NAME", fieldButton.getText().toString());
        // Turning labels on adds a renderer to the feature layer.
        assertTrue(EngineShadow.calls.stream().anyMatch(c -> c.startsWith("FeatureLayerAddRenderer")));

        fieldRow.performClick();
        // Row 1 of the field dialog is AREA, and that choice reaches the label renderer's
        // expression.
        chooseInLatestDialog(1);
        assertEquals("AREA", fieldButton.getText().toString());
        assertTrue(EngineShadow.calls.contains("LabelRendererSetExpression AREA"));

        // Labels off takes the renderer off the layer and hides the rows again.
        labels.performClick();
        assertEquals(View.GONE, fieldRow.getVisibility());
        assertTrue(EngineShadow.calls.stream().anyMatch(c -> c.startsWith("FeatureLayerRemoveRenderer")));

        // Back gives RESULT_OK along with the very same layer object, which assertSame checks by
        // identity.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(layer, shadowOf(activity).getResultIntent().getSerializableExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER));
    }

    @Test
    public void propertiesOpenFieldsAndSymbology() throws Exception {
        LayerPropertiesActivity activity = properties();
        row(activity, R.id.act_layer_properties_lin_fields).performClick();
        Intent fields = shadowOf(activity).getNextStartedActivity();
        assertEquals(FieldsActivity.class.getName(), fields.getComponent().getClassName());
        FieldsActivity fieldsActivity = start(FieldsActivity.class, fields);
        // The condition never holds, so this call only lets pending background work run before the
        // list is counted.
        EngineShadow.until(() -> false);
        ListView list = MapScreen.find(fieldsActivity.findViewById(R.id.act_fields_frm_content), ListView.class);
        assertTrue(list.getAdapter().getCount() >= 2);

        // A layer with no shape renderer has no symbology to edit: it is reset first.
        row(activity, R.id.act_layer_properties_lin_customize_symbology).performClick();
        Intent symbology = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), symbology.getComponent().getClassName());
        ResetActivity reset = start(ResetActivity.class, symbology);

        // Reset (taken once the screen's layer has loaded), confirmed, groups the symbols by the
        // chosen field and opens the symbology screen.
        Dialog before = ShadowDialog.getLatestDialog();
        View resetRow = reset.findViewById(R.id.act_reset_symbology_rel_reset);
        // The row is clicked on every poll until a new dialog shows; && skips the dialog check
        // whenever performClick found no listener.
        EngineShadow.until(() -> resetRow.performClick() && ShadowDialog.getLatestDialog() != before);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Index 0 picks the first field offered.
        chooseInLatestDialog(0);
        EngineShadow.until(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.SymbologyActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // The call list is the failure message, so a missing entry shows everything that was
        // recorded.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("UniqueValueSymbolAssignerAddEntry")));
    }

    @Test
    public void labelsScreenFieldColourAndSize() throws Exception {
        LayerPropertiesActivity properties = properties();
        // Labels are switched on first, and the customize row then starts LabelsActivity.
        row(properties, R.id.act_layer_properties_lin_labels).performClick();
        row(properties, R.id.act_layer_properties_lin_customize_labels).performClick();
        Intent intent = shadowOf(properties).getNextStartedActivity();
        assertEquals(LabelsActivity.class.getName(), intent.getComponent().getClassName());
        LabelsActivity activity = start(LabelsActivity.class, intent);
        View fieldRow = activity.findViewById(R.id.act_labels_label_field);
        // Polled until visible, because the field row can still be hidden when the screen first
        // shows.
        EngineShadow.until(() -> fieldRow.getVisibility() == View.VISIBLE);
        Button fieldButton = fieldRow.findViewById(R.id.lst_layer_properties_item_field_label);
        assertEquals("NAME", fieldButton.getText().toString());

        fieldRow.performClick();
        chooseInLatestDialog(1);
        assertEquals("AREA", fieldButton.getText().toString());

        activity.findViewById(R.id.act_labels_font_color).performClick();
        // Takes the third button (index 2) of the colour dialog's first TableRow; the expected
        // call uses SymbologyUtils.getColor(2) in hex, so button position and palette index line
        // up.
        ImageButton third = (ImageButton) ((ViewGroup) MapScreen.find(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), android.widget.TableRow.class)).getChildAt(2);
        third.performClick();
        assertTrue(EngineShadow.calls.contains("FontDefSetColor " + Integer.toHexString(SymbologyUtils.getColor(2))));

        SeekBar seekBar = activity.findViewById(R.id.act_labels_seek_bar_font_size);
        // setProgress alone does not call onStopTrackingTouch, so the listener is invoked by hand.
        seekBar.setProgress(4);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // With progress 4 the size is the minimum font from resources plus 4 points, converted by
        // SDKUtils.ptToMm; a minimum of 8, for example, gives ptToMm(12). That size call must be
        // the last one recorded.
        int min = activity.getResources().getInteger(R.integer.act_labels_min_font);
        assertEquals("TextSymbolSetSize " + SDKUtils.ptToMm(min + 4),
                EngineShadow.calls.get(EngineShadow.calls.size() - 1));
    }
}
