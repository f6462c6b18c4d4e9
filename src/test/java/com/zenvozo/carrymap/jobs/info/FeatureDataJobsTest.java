/*
 * Builds feature classes through EngineShadow, opens the main screen on one, taps it and reads
 * what the info panel shows. setUp resets the shadow before each test, and the second test resets
 * it again to build its second layer. openAndTap fills the activity field that shown and the
 * assertions read, so it must run first.
 */
package com.zenvozo.carrymap.jobs.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.core.manager.settings.model.MeasureUnits;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.gallery.GalleryActivity;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the info panel shows of a tapped GeoPackage feature: its images, and its length and area
 * in the units of the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class FeatureDataJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        EngineShadow.reset();
    }

    private void openAndTap(String layer) throws Exception {
        activity = MapScreen.open(layer).get();
        MapView map = MapScreen.drawn(activity);
        // A down and an up at the same pixel 50 ms apart form a tap. The idle lets posted work
        // run, and the wait ends once the feature's callout title exists.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        MapScreen.idle(Duration.ofSeconds(1));
        EngineShadow.until(() -> activity.findViewById(R.id.callout_object_title) != null);
    }

    private List<String> shown() {
        // Collects only visible text views, in layout order.
        return MapTapTest.texts(activity.findViewById(R.id.act_main_frm_content_panel), new ArrayList<>());
    }

    @Test
    public void imageOfAFeatureOpensInTheGallery() throws Exception {
        long layer = EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        EngineShadow.rows(layer, new Object[]{7L, "Well"});
        long attachments = Native.AttachmentsCreate(Native.FeatureLayerGetFeatureClass(layer), 0);
        // Attaches three zero bytes to the row with FID 7; the size argument matches the array
        // length.
        Native.AttachmentsAdd(attachments, 7, "well.jpg", "image/jpeg", 3, new ByteArrayInputStream(new byte[3]), null);
        openAndTap("points");

        RecyclerView images = activity.findViewById(R.id.feature_creation_attachments_view);
        // The images load after the panel opens, so the test waits until the adapter holds the one
        // attachment.
        EngineShadow.until(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1);
        assertEquals(1, images.getAdapter().getItemCount());
        // An exact 800 by 200 measure and layout makes the RecyclerView create its item views;
        // without it getChildAt(0) would have nothing to return.
        images.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 800, 200);
        images.getChildAt(0).performClick();

        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra(GalleryActivity.KEY_INTENT_IMAGE_POSITION, -1));
        GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        // The title ends in position over count, here the first of one image.
        assertTrue(String.valueOf(screen.getTitle()), String.valueOf(screen.getTitle()).endsWith(" 1/1"));
    }

    @Test
    public void lengthAndAreaInTheUnitsOfTheSettings() throws Exception {
        // A line of 100 m, shown in feet as the settings ask.
        long roads = EngineShadow.featureClass("roads", "FID", 8, "geom", 9, "NAME", 6);
        // The row values follow the field order: FID, shape, NAME.
        EngineShadow.rows(roads, new Object[]{7L, EngineShadow.shape(3, 100, 0), "Road"});
        // The unit is saved before the screen opens, so the panel reads it.
        new SettingsManager(Host.start()).setMeasureUnits(MeasureUnits.FEET);
        openAndTap("roads");
        List<String> line = shown();
        // 100 m / 0.3048 = 328.084 ft, printed with a comma as the decimal separator.
        assertTrue(line.toString(), line.containsAll(Arrays.asList("Length", "328,084 ft")));

        // A field of 3 ha with a perimeter of 1.5 km, in metric units with hectares.
        EngineShadow.reset();
        long fields = EngineShadow.featureClass("fields", "FID", 8, "geom", 9, "NAME", 6);
        EngineShadow.rows(fields, new Object[]{9L, EngineShadow.shape(4, 1500, 30000), "Field"});
        SettingsManager settings = new SettingsManager(Host.start());
        settings.setMeasureUnits(MeasureUnits.METERS);
        settings.setUseHectaresAreaUnits(true);
        openAndTap("fields");
        List<String> polygon = shown();
        // An area of 30000 m² is 3 ha, since a hectare is 10000 m². The 1500 m perimeter becomes
        // 1,5 km with the same comma separator.
        assertTrue(polygon.toString(), polygon.containsAll(Arrays.asList("Area", "3 ha", "Perimeter", "1,5 km")));
    }
}
