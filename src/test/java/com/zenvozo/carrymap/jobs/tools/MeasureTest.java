package com.zenvozo.carrymap.jobs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Measuring on the map screen: the measure button, the line/area switch, copying the value. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeometryTypes.class)
public class MeasureTest {

    @Test
    public void measureLengthAreaAndCopyValue() throws Exception {
        MainActivity main = MapScreen.open();
        MapFragment map = MapScreen.map(main);
        MeasureManager measure = map.getMeasureManager();
        View toolbar = map.getView().findViewById(R.id.tool_bar);
        TextView info = main.findViewById(R.id.toolbar_info_text_view);
        TextView value = main.findViewById(R.id.toolbar_value_text_view);

        main.findViewById(R.id.frg_map_measure_button).performClick();
        MapScreen.idle(0);
        assertTrue(measure.isStarted());
        assertEquals(MeasureManager.Mode.LENGTH, measure.getMode());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(main.getString(R.string.length), info.getText().toString());
        assertEquals("0 m", value.getText().toString());

        main.findViewById(R.id.frg_map_change_measure_type).performClick();
        assertEquals(MeasureManager.Mode.SQUARE, measure.getMode());
        assertEquals(main.getString(R.string.area), info.getText().toString());
        assertEquals("0 m²", value.getText().toString());

        value.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0 m²", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        main.findViewById(R.id.frg_map_measure_button).performClick();
        assertFalse(measure.isStarted());
        assertEquals(View.GONE, toolbar.getVisibility());
    }
}
