/*
 * Walks the same path a user takes to give a category's point symbol a photo taken with the app's
 * own CameraActivity. The path runs from layer properties, through symbology and the category
 * list, to the symbol screen. Robolectric only records the activities an app starts, so each next
 * screen is built from the recorded intent with Robolectric.buildActivity. EngineShadow.until
 * waits for asynchronous work, and EngineShadow.calls records the engine calls made. The test
 * writes a sideways JPEG where the camera would save its photo, accepts the shot, and hands the
 * result back to the symbol screen. It then checks that the bitmap given to the marker comes out
 * upright.
 */
package com.zenvozo.carrymap.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;

import com.zenvozo.camera.presentation.CameraActivity;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.PhotoGridAction;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.LayerPropertiesActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.CategoryFragment;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.SymbologyActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.symbol.SymbolActivity;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The media picker (DEMediaPicker) as the symbol screen of a category uses it: the app's own
 * camera (CameraActivity) takes the picture, which comes back upright as the marker's bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EngineShadow.class)
public class MediaPickerJobsTest {

    /** The symbol screen of category Oak, reached from the layer properties as a user does. */
    private static SymbolActivity symbolOfCategory(Application app) throws Exception {
        // Clears the shadow engine before describing the fake data: a "points" feature class with
        // FID and NAME fields, and NAME categories giving Oak.
        EngineShadow.reset();
        long handle = EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        EngineShadow.categories(handle, "NAME", "Oak", "oak");
        GPKGMapLayer layer = new GPKGMapLayer(new File(app.getFilesDir(), "data.gpkg/points").getPath());
        LayerPropertiesActivity properties = Robolectric.buildActivity(LayerPropertiesActivity.class,
                new Intent(app, LayerPropertiesActivity.class)
                        .putExtra(LayerPropertiesActivity.KEY_INTENT_CAPTION, layer.getName())
                        .putExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER, layer)).setup().get();
        // Symbology can only be opened once the layer reports it has loaded.
        EngineShadow.until(layer::isLoad);
        properties.findViewById(R.id.act_layer_properties_lin_customize_symbology).performClick();
        SymbologyActivity symbology = Robolectric.buildActivity(SymbologyActivity.class,
                shadowOf(properties).getNextStartedActivityForResult().intent).setup().get();
        CategoryFragment categories = (CategoryFragment) symbology.getSupportFragmentManager()
                .findFragmentByTag(CategoryFragment.class.getName());
        android.widget.Button field = symbology.findViewById(R.id.frg_categories_btn_name);
        // Waits until the category field button shows NAME, which means the categories have been
        // read in.
        EngineShadow.until(() -> "NAME".contentEquals(field.getText()));
        // Two header rows (field, default category) sit above the category.
        assertEquals(3, categories.getListView().getCount());
        // Position 2 is the Oak row, just below the two header rows.
        categories.getListView().performItemClick(null, 2, 2);
        // The next screen is first peeked to check its class, then taken with
        // getNextStartedActivityForResult so that it gets built.
        EngineShadow.until(() -> shadowOf(symbology).peekNextStartedActivityForResult() != null);
        assertEquals(SymbolActivity.class.getName(),
                shadowOf(symbology).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        return Robolectric.buildActivity(SymbolActivity.class,
                shadowOf(symbology).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Searches depth first for the first view whose tag is an instance of tag, checking the view
     * itself before its children. It returns null when no view matches. This lets the test find
     * the photo entry in the type dialog by its action class instead of by an id.
     */
    private static View tagged(View view, Class<?> tag) {
        if (tag.isInstance(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void symbolPictureIsTakenWithTheAppCamera() throws Exception {
        Application app = Host.start();
        // Reports a camera and registers camera 0, so the picker treats the device as having one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Grants the camera permission in advance, so that starting the camera does not wait on a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SymbolActivity symbol = symbolOfCategory(app);
        android.widget.SeekBar size = symbol.findViewById(R.id.frg_symbol_skb_size);
        // A nonzero size range shows the symbol screen has finished loading the symbol.
        EngineShadow.until(() -> size.getMax() > 0);

        // The type of a point symbol offers the shapes and a picture.
        symbol.findViewById(R.id.frg_symbol_rel_type).performClick();
        tagged(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PhotoGridAction.class).performClick();
        EngineShadow.until(() -> shadowOf(symbol).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(symbol).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // The camera is told where to save through the extra named by Photo mode's intent key.
        // That path must lie in the cache's "camera" folder.
        File photo = new File(started.intent.getStringExtra(CameraActivity.Mode.Photo.getIntentKey()));
        assertEquals(new File(app.getCacheDir(), "camera"), photo.getParentFile());

        ActivityController<CameraActivity> cameraScreen = Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
        CameraActivity camera = cameraScreen.get();
        // The shutter button and photo bar are private fields, so reflection is used to reach
        // them.
        View shutter = ReflectionHelpers.getField(camera, "shutterButton");
        ViewGroup photoBar = ReflectionHelpers.getField(camera, "photoBar");
        shutter.performClick();
        assertEquals(View.VISIBLE, photoBar.getVisibility());
        // A pause and resume happens before the discard, so the discard and the next shot are also
        // tested after a lifecycle round trip.
        cameraScreen.pause().resume();
        // Child 0 of the photo bar discards the shot and hides the bar. The shutter must then work
        // again, as the next assertion checks.
        photoBar.getChildAt(0).performClick();
        assertEquals(View.GONE, photoBar.getVisibility());
        shutter.performClick();
        assertEquals("the shutter after a discard made no photo", View.VISIBLE, photoBar.getVisibility());
        // The sensor is a device: what it would have taken, 40x20 and to be turned by 90 degrees.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Child 1 accepts the photo, which should finish the camera with RESULT_OK.
        photoBar.getChildAt(1).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // Clearing the recorded calls means only engine calls made after the result arrives are
        // searched.
        EngineShadow.calls.clear();
        // Hands the camera's result back to the symbol screen, together with the request intent
        // that started the camera.
        shadowOf(symbol).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        EngineShadow.until(() -> EngineShadow.calls.stream().anyMatch(c -> c.startsWith("PictureMarkerSymbolSetBitmap")));
        // Upright: the marker's picture is twice as high as wide (decoded at most marker size).
        String set = EngineShadow.calls.stream().filter(c -> c.startsWith("PictureMarkerSymbolSetBitmap")).findFirst().get();
        // The recorded call is expected to be "PictureMarkerSymbolSetBitmap WxH", so the text
        // after the first space is split at "x" into width and height.
        String[] wh = set.substring(set.indexOf(' ') + 1).split("x");
        // The aspect ratio survives any downscaling. For the 20x40 upright image, 2 * 20 equals
        // 40, while an unturned 40x20 would fail the check.
        assertEquals(set, 2 * Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
    }
}
