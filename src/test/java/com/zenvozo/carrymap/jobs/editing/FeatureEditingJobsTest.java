/*
 * Robolectric tests that drive the map screen's feature creation, editing and deletion with the
 * native engine replaced by EngineShadow, which logs engine calls in EngineShadow.calls and added
 * points in EngineShadow.addedPoints. Each test must call open() first, since it resets the shadow
 * and sets the activity, map and layer fields the helpers use. A test acts through taps, clicks,
 * menu picks and simulated activity results, waiting with MapScreen.idle or EngineShadow.until
 * after each step. It then checks the logged TableInsert, TableUpdate, TableDelete or
 * AttachmentsAdd call text or the added points. Tests configured with Drawn also record tapped
 * vertices as "x y," text, so the written geometry can be matched as a string.
 */
package com.zenvozo.carrymap.jobs.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.explorer.GpkgActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.FeatureInfoEditText;
import com.zenvozo.qr_scanner.QRIntegrator;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Feature editing on the map screen of a GeoPackage point layer (NAME field): a new feature from
 * the add feature menu, the nothing-found panel, a photo or the target mode's feature button, its
 * points typed or from GPS, a new layer for it from the editable layers list; editing the
 * geometry and attributes of a tapped feature (QR code, date dialog) and deleting it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class FeatureEditingJobsTest {

    /**
     * Set by open(): the main screen under test and its drawn map view.
     */
    private MainActivity activity;
    private MapView map;
    /**
     * Handle that EngineShadow.featureClass returned for the "points" layer; later passed to rows
     * and categories to give that layer data.
     */
    private long layer;

    /**
     * Fields come as alternating name and number pairs passed straight to featureClass; with none
     * given, the layer gets FID and NAME. The shadow is reset first so calls, points and rows from
     * an earlier test cannot leak in, and keepEdits is set only after the screen is open and
     * drawn.
     */
    private void open(Object... fields) throws Exception {
        EngineShadow.reset();
        layer = EngineShadow.featureClass("points", fields.length > 0 ? fields : new Object[]{"FID", 8, "NAME", 6});
        activity = MapScreen.open("points").get();
        map = MapScreen.drawn(activity);
        EngineShadow.keepEdits = true;
    }

    /** A tap at 100, 200 px, which the engine shadow places at 38 E, 53 N. */
    private void tap() {
        // With the mapping below, 100, 200 px gives 37 + 1 = 38 E and 55 - 2 = 53 N, the spot
        // where tests place their existing row.
        tap(100, 200);
    }

    /** A tap at x, y px, which the engine shadow places at 37 + x / 100 E, 55 - y / 100 N. */
    private void tap(float x, float y) {
        // Down and up share one down time and are 50 ms apart at the same pixel, so the map sees a
        // single short press; for example 300, 400 maps to 40 E, 51 N. The one second idle lets
        // the map's handlers and any panel change finish before the caller checks.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        MapScreen.idle(Duration.ofSeconds(1));
    }

    /** The shown view under root whose text is the given one. */
    private static View withText(View root, String text) {
        // Depth-first search in child order: a hidden view cuts off its whole subtree, and the
        // first visible match wins. contentEquals compares the text as a CharSequence, so styled
        // text still matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String text) throws InterruptedException {
        // Only the content panel is searched, so same-named texts elsewhere on screen are ignored.
        View panel = activity.findViewById(R.id.act_main_frm_content_panel);
        // Panel contents appear asynchronously, so this waits for the text before looking it up;
        // assertNotNull then fails with the missing text as its message.
        EngineShadow.until(() -> withText(panel, text) != null);
        View view = withText(panel, text);
        assertNotNull(text, view);
        // Menu items take the click on their row.
        (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
    }

    /** The value view of the field of the given name in the shown card's list. */
    private FeatureInfoEditText value(String field) {
        // Walks every group and child of the card's adapter and matches FieldContent children by
        // field name. The match's value widget comes from the view the adapter builds for that
        // position. An unknown name fails the test with an AssertionError instead of returning
        // null.
        ExpandableListView list = activity.findViewById(R.id.contentFeatureViewList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object child = adapter.getChild(g, c);
                if (child instanceof FieldContent && field.equals(((FieldContent) child).getField().getName())) {
                    return adapter.getChildView(g, c, false, null, list).findViewById(R.id.feature_creation_item_value);
                }
            }
        }
        throw new AssertionError("No field " + field);
    }

    /**
     * Unlike saveCreation, no wait: the save button must already be on screen, or findViewById
     * returns null and the click throws.
     */
    private void save() {
        activity.findViewById(R.id.featureCreationViewButtonSave).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
    }

    /** Picks the item of the add feature line menu (point, line, polygon, camera). */
    private void addFeatureItem(int index) {
        // The index counts the menu line's children; tests use 0 for a point, 2 for a polygon and
        // 3 for the camera. The line's id comes from the app module's R, not the base module's.
        LinearLayout line = activity.getAddFeatureFragment().getView()
                .findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_menu_linear_layout);
        line.getChildAt(index).performClick();
        MapScreen.idle(Duration.ofSeconds(2));
    }

    /**
     * The creation card appears some time after drawing starts, so this waits for its save button
     * before clicking it.
     */
    private void saveCreation() throws InterruptedException {
        EngineShadow.until(() -> activity.findViewById(R.id.featureCreationViewButtonSave) != null);
        activity.findViewById(R.id.featureCreationViewButtonSave).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
    }

    /**
     * The engine's geometry editor: a tap on the map while it edits is a vertex there, kept with
     * the edited geometry and its copies; a geometry's WKB stands for its points as "x y," text.
     */
    @org.robolectric.annotation.Implements(com.zenvozo.carrymap.sdk.Native.class)
    public static class Drawn extends EngineShadow {
        /**
         * Handle of the geometry being edited, read from the handle's "edited" value when editing
         * begins; taps are appended to it.
         */
        static long edited;
        /**
         * Map coordinates of the last pointer seen; only one is kept, so a tap adds one vertex.
         */
        static double[] pointer;

        @org.robolectric.annotation.Implementation
        public static void GeometryEditRendererBeginEditGeometry(long handle, long geometry, int part, int point) {
            EngineShadow.GeometryEditRendererBeginEditGeometry(handle, geometry, part, point);
            edited = get(handle, "edited", 0L);
        }

        @org.robolectric.annotation.Implementation
        public static void TouchRecognizerOnPointer(long handle, long pointerId, double x, double y) {
            // Converts the pointer's device pixels to map coordinates with the shadow's own
            // transformation, which gives 40, 51 for 300, 400 px.
            pointer = DisplayTransformationDeviceToMapPoints(0, new double[]{x, y});
        }

        @org.robolectric.annotation.Implementation
        public static void TouchRecognizerOnPointerUp(long handle, long pointerId) {
            // On release, the last pointer is appended as "x y," to the edited geometry; a tap at
            // 300, 400 appends "40.0 51.0,".
            put(edited, "points", get(edited, "points", "") + pointer[0] + " " + pointer[1] + ",");
        }

        @org.robolectric.annotation.Implementation
        public static long GeometryClone(long handle) {
            // A copy carries the points text over, so vertices survive when the app clones the
            // edited geometry before writing it.
            long copy = create(0);
            put(copy, "points", get(handle, "points", ""));
            return copy;
        }

        @org.robolectric.annotation.Implementation
        public static byte[] GeometryToWkb(long handle) {
            // The points text stands in for WKB, so the written geometry shows up as readable text
            // in the logged call.
            return get(handle, "points", "").getBytes();
        }
    }

    @Test
    @Config(shadows = Drawn.class)
    public void addPointFeatureFromMenuDrawsAndWritesIt() throws Exception {
        // Opens the add feature menu with its button and picks the point item, so the map's point
        // layer is the target.
        open();
        activity.getAddFeatureFragment().getView().findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_button).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        addFeatureItem(0);
        // The point layer of the map takes the feature; its drawing runs on the map.
        assertTrue(map.getDrawManager().isStarted());
        EngineShadow.until(() -> activity.findViewById(R.id.featureCreationViewList) != null);
        assertNotNull(activity.findViewById(R.id.featureCreationViewList));
        // A tap places the point at 40 E, 51 N.
        tap(300, 400);

        saveCreation();
        assertFalse(map.getDrawManager().isStarted());
        // First logged insert, or the whole call log when none exists, so a failed check prints
        // every call. The tap's points text must be in it.
        String insert = EngineShadow.calls.stream().filter(c -> c.startsWith("TableInsert")).findFirst().orElse(EngineShadow.calls.toString());
        assertTrue(insert, insert.contains("=40.0 51.0,"));
    }

    /** A new feature starts in the category picked on the last new feature's card, not in the field's default. */
    @Test
    @Config(shadows = Drawn.class)
    public void newFeatureStartsInTheCategoryPickedForTheLastOne() throws Exception {
        // KIND gets categories and a default of "oak" in the next two lines; the loop then creates
        // two features and picks a category only on the first one's card.
        open("FID", 8, "NAME", 6, "KIND", 6);
        EngineShadow.categories(layer, "KIND", "Oak", "oak", "Pine", "pine");
        EngineShadow.put(EngineShadow.TableGetFieldByName(EngineShadow.get(layer, "featureClass", 0L), "KIND"), "default", "oak");
        // Two features in a row; the first card's category dialog picks "pine" and the second is
        // saved without a pick.
        for (int feature = 0; feature < 2; feature++) {
            activity.getAddFeatureFragment().getView().findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_button).performClick();
            MapScreen.idle(Duration.ofSeconds(1));
            addFeatureItem(0);
            EngineShadow.until(() -> activity.findViewById(R.id.featureCreationViewList) != null);
            tap(300, 400);
            if (feature == 0) {
                activity.findViewById(R.id.featureCreationViewList).findViewById(R.id.callout_object_symbol).performClick();
                MaterialDialog categories = (MaterialDialog) ShadowDialog.getLatestDialog();
                android.support.v7.widget.RecyclerView items = categories.getRecyclerView();
                // The dialog's RecyclerView is measured and laid out by hand so view holders
                // exist; without layout findViewHolderForAdapterPosition returns null.
                items.measure(1080, 1920);
                items.layout(0, 0, 1080, 1920);
                items.findViewHolderForAdapterPosition(categories.getItems().indexOf("pine")).itemView.performClick();
                MapScreen.idle(Duration.ofSeconds(1));
            }
            saveCreation();
        }
        java.util.List<String> inserts = EngineShadow.calls.stream().filter(c -> c.startsWith("TableInsert")).collect(java.util.stream.Collectors.toList());
        // Both inserts must carry KIND=pine: the second one proves the pick outlived the first
        // feature instead of falling back to "oak".
        assertEquals(EngineShadow.calls.toString(), 2, inserts.size());
        assertTrue(inserts.get(0), inserts.get(0).contains("KIND=pine"));
        assertTrue(inserts.get(1), inserts.get(1).contains("KIND=pine"));
    }

    @Test
    public void cancelledNewFeatureEndsItsDrawing() throws Exception {
        // Row 7 sits at the default tap point, so after cancelling, a tap there must still find
        // the existing feature.
        open();
        EngineShadow.rows(layer, new Object[]{7L, "Well"});
        activity.getAddFeatureFragment().onButtonClick();
        MapScreen.idle(Duration.ofSeconds(1));
        addFeatureItem(0);
        EngineShadow.until(() -> activity.findViewById(R.id.featureCreationViewList) != null);
        // Cancel asks for confirmation; the latest dialog's positive button is the Yes answer.
        activity.findViewById(R.id.featureCreationViewButtonCancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // Yes ends the drawing unwritten: a tap on the feature shows its card again.
        assertFalse(map.getDrawManager().isStarted());
        // click asserts that Edit is shown, which proves a tap at 38 E, 53 N shows the row's card
        // again.
        tap();
        click("Edit");
        assertFalse(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("TableInsert")));
    }

    @Test
    public void createHereOffersTheMenuAtTheTappedPoint() throws Exception {
        // No rows exist, so a tap at 40 E, 51 N finds nothing and the panel offers Create here.
        open();
        tap(300, 400);
        click("Create here");
        LinearLayout line = activity.getAddFeatureFragment().getView()
                .findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_menu_linear_layout);
        // Point, line and polygon at the point; no camera.
        assertEquals(3, line.getChildCount());
        // Cleared right before the pick so entry 0 is the first point the drawing adds.
        EngineShadow.addedPoints.clear();
        addFeatureItem(0);
        // The point being drawn is the tapped one, 40 E, 51 N.
        assertTrue(map.getDrawManager().isStarted());
        assertEquals(40, EngineShadow.addedPoints.get(0)[0], 1e-9);
        assertEquals(51, EngineShadow.addedPoints.get(0)[1], 1e-9);
    }

    @Test
    public void editAndDeleteTappedFeature() throws Exception {
        // Row 7 lies under the default tap, so tap and Edit open its card and start drawing its
        // geometry.
        open();
        EngineShadow.rows(layer, new Object[]{7L, "Well"});
        tap();
        click("Edit");
        // Edit starts drawing the feature's geometry; Save writes it back to row 7.
        assertTrue(map.getDrawManager().isStarted());
        // Clear geometry starts the drawing again on an empty geometry.
        EngineShadow.calls.clear();
        click(activity.getString(R.string.action_renew_geometry));
        assertEquals(java.util.Arrays.asList("GeometryEditRendererStopEdit", "GeometryEditRendererBeginEditGeometry"),
                EngineShadow.calls.stream().filter(c -> c.startsWith("GeometryEditRenderer")).collect(java.util.stream.Collectors.toList()));
        assertTrue(map.getDrawManager().isStarted());
        save();
        assertFalse(map.getDrawManager().isStarted());
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("TableUpdate 7 ")));

        // Delete asks for confirmation; the positive button confirms and must log a TableDelete.
        click("Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("TableDelete")));
    }

    @Test
    public void editAttributesTypedScannedAndDated() throws Exception {
        // Row 7 starts with an empty CODE and a null WHEN, so any value in the update comes from
        // the card.
        open("FID", 8, "NAME", 6, "CODE", 6, "WHEN", 7);
        EngineShadow.rows(layer, new Object[]{7L, "Well", "", null});
        tap();
        click("Edit");

        // Typing, then the QR button of the focused text field: the scan's text fills it.
        FeatureInfoEditText code = value("CODE");
        // The field is clicked and typed into first; the scan result must then replace the typed
        // "A1".
        code.performClick();
        code.setText("A1");
        code.getQrBlock().invoke();
        // The QR button must start a scan for a result; the shadow then hands back "QR-42" as that
        // intent's result.
        Intent scan = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRIntegrator.ACTION_SCAN, scan.getAction());
        org.robolectric.Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(QRIntegrator.EXTRA_RESULT, "QR-42"));
        MapScreen.idle(Duration.ofSeconds(1));

        // A date field is picked in the date dialog.
        value("WHEN").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MapScreen.idle(Duration.ofSeconds(1));

        save();
        String update = EngineShadow.calls.stream().filter(c -> c.startsWith("TableUpdate 7 ")).findFirst().orElse(EngineShadow.calls.toString());
        assertTrue(update, update.contains("CODE=QR-42"));
        assertTrue(update, update.contains("WHEN="));
    }

    @Test
    public void bigIntegerFieldKeepsATypedValueAboveTheIntRange() throws Exception {
        // COUNT gets the number 3 in its name and number pair, unlike the other fields.
        open("FID", 8, "NAME", 6, "COUNT", 3);
        EngineShadow.rows(layer, new Object[]{7L, "Well", null});
        tap();
        click("Edit");
        FeatureInfoEditText count = value("COUNT");
        count.performClick();
        // 3000000000 is above Integer.MAX_VALUE, 2147483647, so it only fits a long.
        count.setText("3000000000");
        save();
        String update = EngineShadow.calls.stream().filter(c -> c.startsWith("TableUpdate 7 ")).findFirst().orElse(EngineShadow.calls.toString());
        // The engine shadow writes a number as its class name: the typed value is stored as a Long.
        assertTrue(update, update.contains("COUNT=Long"));
    }

    @Test
    public void typedCoordinatesAddThePointBeingDrawn() throws Exception {
        // Degrees, minutes and seconds typed in the search bar: 55 45 0 N is 55 + 45 / 60 = 55.75
        // and 37 30 0 E is 37 + 30 / 60 = 37.5.
        open();
        activity.getAddFeatureFragment().onButtonClick();
        MapScreen.idle(Duration.ofSeconds(1));
        addFeatureItem(0);
        EngineShadow.until(() -> activity.findViewById(R.id.frg_search_bar_edit_text) != null);
        EngineShadow.addedPoints.clear();
        android.widget.EditText input = activity.findViewById(R.id.frg_search_bar_edit_text);
        input.setText("55 45 0 N 37 30 0 E");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        MapScreen.idle(Duration.ofSeconds(1));
        // The last added point is the one typed; entries before it may come from the drawing's
        // start.
        double[] point = EngineShadow.addedPoints.get(EngineShadow.addedPoints.size() - 1);
        assertEquals(37.5, point[0], 1e-9);
        assertEquals(55.75, point[1], 1e-9);
    }

    @Test
    public void cameraItemOpensTheCameraForAPhotoFeature() throws Exception {
        // Item 3 must start CameraActivity for a result under the camera feature creation request
        // code.
        open();
        activity.getAddFeatureFragment().onButtonClick();
        MapScreen.idle(Duration.ofSeconds(1));
        addFeatureItem(3);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment.REQUEST_CODE_CAMERA_FEATURE_CREATION, camera.requestCode);
        assertEquals(com.zenvozo.camera.presentation.CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // The photo taken at 37.5 E, 55.75 N becomes a point feature drawn there.
        android.location.Location where = new android.location.Location("gps");
        where.setLongitude(37.5);
        where.setLatitude(55.75);
        // The photo file is created on disk before the result is delivered, and its name is
        // matched later in the attachment call.
        java.io.File photo = new java.io.File(activity.getCacheDir(), "photo.jpg");
        photo.createNewFile();
        com.zenvozo.camera.domain.DEMediaResult.Success result = new com.zenvozo.camera.domain.DEMediaResult.Success(
                java.util.Collections.singletonList(new com.zenvozo.camera.domain.DEMediaResult.Success.Item(photo)), 0);
        EngineShadow.addedPoints.clear();
        // The result carries the taken photo and the location where it was taken; the two second
        // idle gives the app time to start drawing a point there.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent()
                .putExtra(com.zenvozo.camera.presentation.CameraActivity.INTENT_KEY_RESULT, result)
                .putExtra(com.zenvozo.camera.presentation.CameraActivity.INTENT_KEY_LOCATION, where));
        MapScreen.idle(Duration.ofSeconds(2));
        assertTrue(map.getDrawManager().isStarted());
        double[] point = EngineShadow.addedPoints.get(0);
        assertEquals(37.5, point[0], 1e-9);
        assertEquals(55.75, point[1], 1e-9);
        savedWithPhoto("photo.jpg");
    }

    /** The feature, saved, gets the photo as its attachment. */
    private void savedWithPhoto(String name) throws InterruptedException {
        // The attachment is added after the save, possibly later, so this waits until an
        // AttachmentsAdd call is logged. The call must end with the file name and image/jpeg.
        save();
        EngineShadow.until(() -> EngineShadow.calls.stream().anyMatch(c -> c.startsWith("AttachmentsAdd")));
        String add = EngineShadow.calls.stream().filter(c -> c.startsWith("AttachmentsAdd")).findFirst().orElse("none");
        assertTrue(add, add.endsWith(" " + name + " image/jpeg"));
    }

    /** Before Android 6 the camera item picks an image; the picked one is the feature's photo, its point drawn. */
    @Test
    public void cameraItemBeforeAndroid6PicksAnImageForAPhotoFeature() throws Exception {
        open();
        activity.getAddFeatureFragment().onButtonClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // SDK_INT is set to 21 only around the menu pick and restored in finally, so a throwing
        // click cannot leave later code on the wrong version.
        int sdk = android.os.Build.VERSION.SDK_INT;
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 21);
        try {
            addFeatureItem(3);
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        java.io.File image = new java.io.File(activity.getCacheDir(), "picked.jpg");
        image.createNewFile();
        // The picked image comes back as a file Uri; drawing must start once the result is
        // handled, which can take a while, hence the wait.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(image)));
        EngineShadow.until(() -> map.getDrawManager().isStarted());
        assertTrue(map.getDrawManager().isStarted());
        // A tap at 38 E, 53 N comes before the save, which then must attach the picked image.
        tap();
        savedWithPhoto("picked.jpg");
    }

    @Test
    public void polygonWithoutPolygonLayerOffersANewLayerFromData() throws Exception {
        // The map has only the point layer, so the polygon item cannot draw directly.
        open();
        activity.getAddFeatureFragment().onButtonClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // The map has only a point layer: the panel opens on the editable layers list.
        addFeatureItem(2);
        EngineShadow.until(() -> activity.findViewById(R.id.editable_layers_list_table) != null);
        View table = activity.findViewById(R.id.editable_layers_list_table);
        assertNotNull(table);
        // The table is measured and laid out at 1080 by 1920 so its rows exist before the add row
        // is looked up.
        table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 1080, 1920);
        View add = table.findViewById(R.id.editable_layers_list_add);
        assertNotNull("no add from data row", add);
        add.performClick();
        Intent gpkg = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GpkgActivity.class.getName(), gpkg.getComponent().getClassName());
        // The started layer screen must be told to draw a feature, and of polygon type, after the
        // layer is created.
        assertTrue(gpkg.getBooleanExtra(GpkgActivity.KEY_INTENT_IS_NEED_DRAW_FEATURE, false));
        assertEquals(Geometry.Type.POLYGON, gpkg.getSerializableExtra(GpkgActivity.KEY_INTENT_GEOMETRY_TYPE));
    }

    /** A GPS fix at 37.5 E, 55.75 N after the location button started the location provider. */
    private void fix() {
        // Fine location is granted before the location button is clicked, so the button can start
        // the provider. The simulated GPS fix has 5 m accuracy and the current time.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(com.zenvozo.carrymap.R.id.frg_map_btn_location).performClick();
        MapScreen.idle(Duration.ZERO);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(37.5);
        fix.setLatitude(55.75);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        MapScreen.idle(Duration.ofMillis(500));
    }

    @Test
    public void gpsButtonOfTheCreationPanelAddsThePosition() throws Exception {
        // The fix comes before the creation panel opens; the panel's left search bar button then
        // must add that position as the drawn point.
        open();
        fix();
        activity.getAddFeatureFragment().onButtonClick();
        MapScreen.idle(Duration.ofSeconds(1));
        addFeatureItem(0);
        EngineShadow.until(() -> activity.findViewById(R.id.frg_search_bar_left_button) != null);
        EngineShadow.addedPoints.clear();
        activity.findViewById(R.id.frg_search_bar_left_button).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        double[] point = EngineShadow.addedPoints.get(EngineShadow.addedPoints.size() - 1);
        assertEquals(37.5, point[0], 1e-6);
        assertEquals(55.75, point[1], 1e-6);
    }

    @Test
    public void targetFeatureButtonStartsAPointWhereTheUserStands() throws Exception {
        // With a fix in place, the target mode's feature button must start a point drawing at 37.5
        // E, 55.75 N and open the creation card.
        open();
        fix();
        EngineShadow.addedPoints.clear();
        activity.findViewById(R.id.frg_map_feature_direction).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        assertTrue(map.getDrawManager().isStarted());
        assertEquals(37.5, EngineShadow.addedPoints.get(0)[0], 1e-6);
        assertEquals(55.75, EngineShadow.addedPoints.get(0)[1], 1e-6);
        EngineShadow.until(() -> activity.findViewById(R.id.featureCreationViewList) != null);
        assertNotNull(activity.findViewById(R.id.featureCreationViewList));
    }
}
