package com.zenvozo.carrymap.jobs.editing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.ui.screen.gpkg.fields.FieldsActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.LayerPropertiesActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.ResetActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.labeling.LabelsActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.SymbologyActivity;
import com.zenvozo.carrymap.base.ui.screen.objects.ObjectsActivity;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.core.search.model.DetectData;
import com.zenvozo.carrymap.sdk.detected.Pager;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmokeJ10 {

    private void run(Class<? extends Activity> c, Intent i) {
        try {
            Robolectric.buildActivity(c, i).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("SMOKE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + c.getSimpleName());
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void smoke() {
        android.content.Context ctx = Host.start();
        GPKGMapLayer layer = new GPKGMapLayer("/tmp/x.gpkg/points");
        run(LayerPropertiesActivity.class, new Intent(ctx, LayerPropertiesActivity.class)
                .putExtra(LayerPropertiesActivity.KEY_INTENT_CAPTION, "points")
                .putExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER, layer));
        run(LabelsActivity.class, new Intent(ctx, LabelsActivity.class).putExtra(LabelsActivity.KEY_INTENT_GPKG_LAYER, layer));
        run(FieldsActivity.class, new Intent(ctx, FieldsActivity.class).putExtra(FieldsActivity.KEY_INTENT_CAPTION, "points").putExtra(FieldsActivity.KEY_INTENT_MAP_LAYER, layer));
        run(SymbologyActivity.class, new Intent(ctx, SymbologyActivity.class).putExtra(SymbologyActivity.KEY_INTENT_CAPTION, "points").putExtra(SymbologyActivity.KEY_INTENT_MAP_LAYER, layer));
        run(ResetActivity.class, new Intent(ctx, ResetActivity.class).putExtra(ResetActivity.KEY_INTENT_CAPTION, "points").putExtra(ResetActivity.KEY_INTENT_MAP_LAYER, layer));
        run(ObjectsActivity.class, new Intent(ctx, ObjectsActivity.class).putExtra(ObjectsActivity.KEY_INTENT_KEEPER_DETECT_DATA,
                new Keeper<>(new DetectData(new Pager(new ArrayList<com.zenvozo.carrymap.sdk.detected.DetectRow>(), 100), true))));
    }
}
