/*
 * Reaches the attachment, photo, media picker, gallery and add-data screens the way the program
 * does, and checks the intents they start. attachments builds an AttachmentActivity for a row made
 * from a geometry type and a layer, and runs without the shadow engine. The add-data test follows
 * the launcher's splash to the library screen. The gallery test uses EngineShadow with three
 * stored pictures on feature 7, opens the gallery from the point's card and checks that a deletion
 * there comes back to the card and the engine. Robolectric's fake menus and looper let each test
 * act as the user.
 */
package com.zenvozo.carrymap.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow;
import com.zenvozo.carrymap.base.ui.screen.attachment.AttachmentActivity;
import com.zenvozo.carrymap.gallery.GalleryActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * Attachments, photo, media picker and gallery (jobs 6.F), as the program reaches them; the audio
 * note (F5) is recorded from a new point's menu in AudioNoteJobsTest and NewFeatureAttachmentTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    /**
     * Runs the main looper for two seconds of fake time, so posted and delayed work is done before
     * the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The attachments screen as FeatureInfoPresenter.presentAttachments opens it for a feature. */
    private static AttachmentActivity attachments(Application app) {
        GPKGMapLayer layer = new GPKGMapLayer(new File(app.getFilesDir(), "data.gpkg/points").getPath());
        // The row comes from a geometry type and a layer rather than a feature reference, so no
        // stored feature is behind it.
        StoreRow row = new StoreRow(new StoreRow.InitData.WithGeometryType.Default(Geometry.Type.POINT, layer));
        Intent intent = new Intent(app, AttachmentActivity.class);
        intent.putExtra(AttachmentActivity.KEY_INTENT_USER_ROW, row);
        intent.putExtra(AttachmentActivity.KEY_INTENT_IS_EDITABLE, true);
        AttachmentActivity activity = Robolectric.buildActivity(AttachmentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** F1-F3: the editable screen offers photo, video, gallery and file; each starts its app. */
    @Test
    public void attachmentScreenStartsCameraGalleryAndFilePicker() {
        Application app = Host.start();
        AttachmentActivity activity = attachments(app);
        RoboMenu menu = new RoboMenu(activity);
        // onCreateOptionsMenu fills a fake menu so the visibility of each entry can be read.
        activity.onCreateOptionsMenu(menu);
        for (int id : new int[]{R.id.menu_btn_add_photo_to_camera, R.id.menu_btn_add_video_to_camera,
                R.id.menu_btn_add_of_galery, R.id.menu_btn_add_file}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        // Without the camera permission the photo waits for the system's answer.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_btn_add_photo_to_camera));
        // Both permissions go in one request, camera first, and Robolectric records the request as
        // a started REQUEST_PERMISSIONS activity.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_btn_add_photo_to_camera));
        // Once granted, the same entry starts the capture, with EXTRA_OUTPUT a content URI under
        // the app's own FileProvider authority.
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        assertEquals("com.zenvozo.carrymap.provider",
                ((android.net.Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        // The video entry starts its capture at once under the permissions granted above.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_btn_add_video_to_camera));
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_btn_add_of_galery));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/* video/*", gallery.getType());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_btn_add_file));
        Intent file = shadowOf(activity).getNextStartedActivity();
        // Files go to the bundled file picker in file mode; -1 is only the default read back if
        // the mode extra is missing.
        assertEquals(FilePickerActivity.class.getName(), file.getComponent().getClassName());
        assertEquals(FilePickerActivity.MODE_FILE, file.getIntExtra(FilePickerActivity.EXTRA_MODE, -1));

        // Leaving the screen tells every listener that the attachments may have changed.
        activity.finish();
        // Only the last broadcast is checked, since other broadcasts may come before it.
        assertEquals(AttachmentActivity.ACTION_ATTACHMENT,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    /** F6: the library's add-data button opens the system document picker for any file. */
    @Test
    public void libraryAddDataOpensTheDocumentPicker() throws Exception {
        Application app = Host.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is found through the package manager, so the test follows
        // whichever activity the manifest declares.
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        Intent next = null;
        // The splash copies the shipped data off the main thread before it hands on.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity library = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        // The first page, the gallery, takes no files: the user turns to the maps tab.
        ((TabLayout) library.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // Only shown views are searched, so a button hidden behind the gallery tab does not count.
        View add = visible(library.getWindow().getDecorView(), R.id.frg_explorer_add_data);
        assertNotNull("no add-data button shown", add);
        add.performClick();
        idle();
        Intent chooser = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("*/*", picker.getType());
    }

    /**
     * Depth-first search for a visible view with the given id; a view that is not VISIBLE hides
     * its subtree, and the first match in child order wins.
     */
    private static View visible(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** F7: the gallery, opened from a feature's pictures, deletes one of them from the feature. */
    @Test
    @org.robolectric.annotation.Config(shadows = EngineShadow.class)
    public void galleryDeletesAndReturnsImages() throws Exception {
        // Reset first so the engine holds only this test's layer, rows and attachments.
        EngineShadow.reset();
        long layer = EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        // A single row, oid 7 named Well, is the only feature on the map.
        EngineShadow.rows(layer, new Object[]{7L, "Well"});
        long attachments = Native.AttachmentsCreate(Native.FeatureLayerGetFeatureClass(layer), 0);
        // Three pictures on feature 7 give the card three items, which the gallery later counts as
        // 3.
        for (String name : new String[]{"north.jpg", "south.jpg", "east.jpg"}) {
            Native.AttachmentsAdd(attachments, 7, name, "image/jpeg", 3, new ByteArrayInputStream(new byte[3]), null);
        }
        MainActivity main = MapScreen.open("points").get();
        MapView map = MapScreen.drawn(main);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the map.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        MapScreen.idle(Duration.ofSeconds(1));
        // The card's title view exists once the tapped feature's card is shown.
        EngineShadow.until(() -> main.findViewById(R.id.callout_object_title) != null);
        RecyclerView pictures = main.findViewById(R.id.feature_creation_attachments_view);
        EngineShadow.until(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 3);
        // A RecyclerView has no children until measured and laid out, so it is given an 800x200
        // box by hand before a child is clicked.
        pictures.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 800, 200);
        // Index 1 is the second picture, which the gallery title reports as 2/3.
        pictures.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        String caption = main.getString(R.string.act_gallery_txt_caption);
        assertEquals(caption + " 2/3", gallery.getTitle().toString());
        RoboMenu menu = new RoboMenu(gallery);
        gallery.onCreateOptionsMenu(menu);
        // The gallery offers one menu entry, and selecting it drops the count to 2 while the
        // position stays at 2.
        assertEquals(1, menu.size());
        gallery.onOptionsItemSelected(menu.getItem(0));
        assertEquals(caption + " 2/2", gallery.getTitle().toString());
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(gallery.isFinishing());
        // Robolectric does not pass a result between built activities, so the gallery's code and
        // intent are handed back to the main screen by hand.
        shadowOf(main).receiveResult(intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The picture leaves the layer, which holds the other two, and the card shows them.
        EngineShadow.until(() -> pictures.getAdapter().getItemCount() == 2);
        assertEquals(2, pictures.getAdapter().getItemCount());
        long left = Native.AttachmentsGetAttachments(attachments, 7, false);
        // The cursor advances exactly twice, so two pictures of feature 7 are left in the engine.
        assertTrue(Native.CursorMoveNext(left) && Native.CursorMoveNext(left) && !Native.CursorMoveNext(left));
    }
}
