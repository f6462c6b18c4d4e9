/*
 * Drives AttachmentActivity against the EngineShadow engine for feature 7 of a "points" feature
 * class. open seeds stored files through the native attachment calls, loads a GPKGMapLayer, starts
 * the screen with a StoreRow for that feature and waits until the list has three groups. Each test
 * then acts as the user by granting permissions, choosing a menu entry or action and answering the
 * started activity with a result. It checks both the list and the calls the shadow recorded. Group
 * 0 holds pictures followed by an add-new entry, and group 2 holds other files.
 */
package com.zenvozo.carrymap.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachGroup;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow;
import com.zenvozo.carrymap.base.ui.screen.attachment.AttachmentActivity;
import com.zenvozo.carrymap.controls.core.action.model.DeleteAction;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The attachment list of a stored GeoPackage feature (id 7): what it shows, a taken photo turned
 * upright and saved, a gallery image and a picked file saved, and open, share and delete of a stored file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EngineShadow.class)
public class AttachmentListJobsTest {

    /**
     * Adapter of the screen opened last; only open sets it, so group and size work only after open
     * has run.
     */
    private ExpandableListAdapter list;

    /** The screen FeatureInfoPresenter.presentAttachments opens for feature 7 with stored files. */
    private AttachmentActivity open(Application app, String... stored) throws Exception {
        // The shadow engine and its calls list are static and shared by every test, so they are
        // reset before each screen is built.
        EngineShadow.reset();
        // FileProvider keeps the folders of the first test's app; each test has its own.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        long layer = EngineShadow.featureClass("points", "FID", 8);
        // Files are added through the same native calls the program uses, so the screen reads them
        // back as stored attachments.
        long attachments = Native.AttachmentsCreate(Native.FeatureLayerGetFeatureClass(layer), 0);
        // stored is read in pairs of name then MIME type, so it must hold an even count; each file
        // gets a body of three zero bytes, matching the size argument 3.
        for (int i = 0; i < stored.length; i += 2) {
            Native.AttachmentsAdd(attachments, 7, stored[i], stored[i + 1], 3, new ByteArrayInputStream(new byte[3]), null);
        }
        // The seeding calls are dropped so the later asserts on calls see only what the screen
        // did.
        EngineShadow.calls.clear();
        GPKGMapLayer mapLayer = new GPKGMapLayer(new File(app.getFilesDir(), "data.gpkg/points").getPath());
        // A card's row belongs to a layer the map screen has loaded.
        mapLayer.load();
        // until keeps waiting until isLoad reports the layer loaded, so the row is built on a
        // loaded layer.
        EngineShadow.until(mapLayer::isLoad);
        Intent intent = new Intent(app, AttachmentActivity.class);
        intent.putExtra(AttachmentActivity.KEY_INTENT_USER_ROW, new StoreRow(new StoreRow.InitData.WithFeatureRef(mapLayer, 7L)));
        intent.putExtra(AttachmentActivity.KEY_INTENT_IS_EDITABLE, true);
        AttachmentActivity activity = Robolectric.buildActivity(AttachmentActivity.class, intent).setup().get();
        ExpandableListView view = activity.findViewById(R.id.act_attachment_lst_content);
        // Group 0 always has at least the add-new entry, so this wait also ends for a feature with
        // no stored files.
        EngineShadow.until(() -> view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() == 3
                && view.getExpandableListAdapter().getChildrenCount(0) > 0);
        list = view.getExpandableListAdapter();
        return activity;
    }

    private AttachGroup group(int group) {
        return (AttachGroup) list.getGroup(group);
    }

    private int size(int group) {
        return group(group).size();
    }

    @Test
    public void takenPhotoIsTurnedUprightAndSaved() throws Exception {
        Application app = Host.start();
        AttachmentActivity activity = open(app, "old.jpg", "image/jpeg", "notes.pdf", "application/pdf");
        // The stored picture, then the add-new entry; the pdf among the files.
        assertEquals(2, size(0));
        assertEquals("old.jpg", ((AttachItem) group(0).get(0)).getName());
        assertEquals(1, size(2));

        // With both permissions granted first, the menu entry starts the camera at once instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_btn_add_photo_to_camera));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The camera writes a 40x20 picture that its Exif says to turn by 90 degrees.
        File photo = ReflectionHelpers.getField(activity, "photoFile");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The OK result carries no data, so the activity has to take the picture from photoFile.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // Three entries in group 0 are old.jpg, the new photo and the add-new entry.
        EngineShadow.until(() -> size(0) == 3);

        // The calls list is the failure message, so a failing run prints every call heard; the
        // photo must be added to feature 7 under its own file name as image/jpeg.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.contains("AttachmentsAdd 7 " + photo.getName() + " image/jpeg"));
        // The upright copy is what was stored.
        Bitmap upright = BitmapFactory.decodeFile(new File(app.getCacheDir(), photo.getName()).getPath());
        // Width and height swap: 40x20 turned by 90 degrees decodes as 20 wide and 40 high.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // The new photo sits at index 1, after the stored old.jpg.
        assertEquals(photo.getName(), ((AttachItem) group(0).get(1)).getName());
    }

    @Test
    public void galleryImageIsSavedAmongThePictures() throws Exception {
        Application app = Host.start();
        AttachmentActivity activity = open(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_btn_add_of_galery));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        File shot = new File(app.getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery answers with the image's file URI as the result data, and its name and JPEG
        // type reach the AttachmentsAdd call.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // With nothing stored, group 0 held only the add-new entry, so one image makes two.
        EngineShadow.until(() -> size(0) == 2);
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.contains("AttachmentsAdd 7 shot.jpg image/jpeg"));
        // The image is placed at index 0, ahead of the add-new entry.
        assertEquals("shot.jpg", ((AttachItem) group(0).get(0)).getName());
    }

    @Test
    public void pickedFileIsSavedAmongTheFiles() throws Exception {
        Application app = Host.start();
        AttachmentActivity activity = open(app);
        assertEquals(1, size(0));
        // No permission is granted here, yet the file entry still starts its picker.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_btn_add_file));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File doc = new File(app.getFilesDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The four bytes carry no type of their own, and the call must show application/pdf for
        // the .pdf name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The files group has no add-new entry, so it grows from zero to one.
        EngineShadow.until(() -> size(2) == 1);
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.contains("AttachmentsAdd 7 plan.pdf application/pdf"));
        assertEquals("plan.pdf", ((AttachItem) group(2).get(0)).getName());
    }

    @Test
    public void storedFileOpensSharesAndIsDeleted() throws Exception {
        Application app = Host.start();
        AttachmentActivity activity = open(app, "notes.pdf", "application/pdf");
        // notes.pdf is the only stored file, so it is index 0 of group 2.
        AttachItem item = (AttachItem) group(2).get(0);
        // Open (a tap on the file's row) hands a copy of its bytes to another application.
        activity.onActionClick(item, new com.zenvozo.carrymap.base.core.manager.attachment.action.OpenAction());
        // The start can follow background work, so until waits for a started activity instead of
        // checking at once.
        EngineShadow.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A chooser is started, and the VIEW intent inside its EXTRA_INTENT carries the pdf type
        // and a content URI under the app's FileProvider authority.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.zenvozo.carrymap.provider", view.getData().getAuthority());

        // getNextStartedActivity above consumed the open's intent, so the peek now sees only the
        // share's chooser.
        activity.onActionClick(item, new ShareAction(0, R.string.action_share));
        EngineShadow.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        activity.onActionClick(item, new DeleteAction(0, R.string.action_delete));
        // Deleting empties group 2 and asks the engine to remove that item's oid from feature 7.
        EngineShadow.until(() -> size(2) == 0);
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.contains("AttachmentsRemove 7 " + item.getOid()));
    }
}
