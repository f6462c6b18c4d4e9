package com.zenvozo.carrymap.jobs.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.attachment.AttachmentActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.target.presenter.ITargetPresenter;
import com.zenvozo.carrymap.base.ui.screen.main.repo.TargetRepository;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The menus of the info panel as a user reaches them: a tap on the map of GeoPackage point
 * layers, then the nothing-found menu, the feature menu, the pager and the target they lead to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class PanelJobsTest {

    private MainActivity activity;
    private MapView map;

    /**
     * Opens the given GeoPackage layers from the library in one map and waits for it to draw.
     */
    private void open(String... layers) throws Exception {
        OpenActivity library = MapScreen.library();
        com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem[] items =
                new com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem[layers.length];
        for (int i = 0; i < layers.length; i++) {
            items[i] = MapScreen.gpkgLayer(library, layers[i]);
        }
        Intent intent = MapScreen.openFromLibrary(library, items);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MapScreen.idle(Duration.ofMillis(500));
        map = MapScreen.drawn(activity);
        EngineShadow.keepEdits = true;
    }

    /** Clicks the menu entry of the panel that shows the label, and lets the map handle it. */
    private void click(String label) throws Exception {
        View view = MapTapTest.find(activity.findViewById(R.id.act_main_frm_content_panel), label);
        assertNotNull(label, view);
        // The label's text view may not hold the listener, so the click goes to the nearest
        // ancestor that does.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        MapScreen.idle(Duration.ofSeconds(1));
    }

    /** Picks the entry with the text in the list of the dialog shown last. */
    private static void choose(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView list = (ListView) first(root, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares the shown text with each item's string form.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The view is null; position and id are both i.
                list.performItemClick(null, i, i);
                MapScreen.idle(Duration.ofSeconds(1));
                return;
            }
        }
        // Fails the test when the dialog does not list the text.
        throw new AssertionError(text + " not offered");
    }

    /**
     * The first view of the type in depth-first order, shown or not, or null.
     */
    private static View first(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private MapFragment mapFragment() {
        return (MapFragment) activity.getMapListener();
    }

    @Test
    @Config(shadows = Shares.class)
    public void nothingFoundMenuSetsTargetCreatesHereAndTargetIsRemoved() throws Exception {
        EngineShadow.reset();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        // The default GeoPackage's point layer, the template of a shared point.
        EngineShadow.featureClass("Points", "FID", 8, "Name", 6);
        // A known map reference, set before the map opens.
        EngineShadow.mapReference = 4326;
        open("points");
        MapTapTest.tap(map);
        // Waiting on "Use as target" makes sure the nothing-found menu is up before its buttons
        // are used.
        EngineShadow.until(() -> MapTapTest.find(activity.findViewById(R.id.act_main_frm_content_panel), "Use as target") != null);

        // Share as point: the tapped point is written to a new layer of a temporary GeoPackage,
        // which is offered in the share formats.
        activity.findViewById(R.id.frg_panel_pager_share).performClick();
        // Cleared so that index 0 below is the shared point.
        EngineShadow.addedPoints.clear();
        choose("Share as point");
        EngineShadow.until(() -> EngineShadow.calls.stream().anyMatch(c -> c.startsWith("TableInsert")));
        // The new layer's name starts with PointCoordinates_ and goes on with more text.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("WorkspaceCreateFeatureClass PointCoordinates_")));
        // The shared point is the tapped one, 38, 53.
        assertEquals(38, EngineShadow.addedPoints.get(0)[0], 1e-6);
        assertEquals(53, EngineShadow.addedPoints.get(0)[1], 1e-6);
        EngineShadow.until(() -> ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog);
        assertEquals(activity.getString(R.string.header_share_format), ((com.afollestad.materialdialogs.MaterialDialog)
                ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // Dismissed so the next click reaches the panel.
        ShadowDialog.getLatestDialog().dismiss();
        // GeoNavigate: the tapped point becomes the target, kept across openings.
        click("Use as target");
        GeoPointCheck.at(new TargetRepository(activity).getTargetPoint(), 38, 53);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frg_map_target_rel).getVisibility());
        // The host grants location: direction tracking starts.
        mapFragment().onRequestPermissionsResult(234,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        MapScreen.idle(Duration.ofMillis(200));
        assertTrue(mapFragment().isTargetStarted());

        // The switcher under the compass flips full and standard mode.
        ITargetPresenter target = mapFragment().getPresenter().getTargetPresenter();
        activity.findViewById(R.id.target_mode_switch).performClick();
        assertEquals(ITargetPresenter.ScreenMode.FULL_MODE, target.getScreenMode());
        activity.findViewById(R.id.target_mode_switch).performClick();
        // The second click flips back, so the two modes alternate.
        assertEquals(ITargetPresenter.ScreenMode.STANDART_MODE, target.getScreenMode());

        // The target bar's feature button without a known location offers the location settings
        // and keeps the target.
        activity.findViewById(R.id.frg_map_feature_direction).performClick();
        MapScreen.idle(Duration.ofMillis(200));
        // A dialog was shown; what it says is not checked.
        assertNotNull(ShadowDialog.getLatestDialog());
        // The target survives the dialog.
        GeoPointCheck.at(new TargetRepository(activity).getTargetPoint(), 38, 53);

        // Back in the library the kept target is removed.
        activity.findViewById(com.zenvozo.carrymap.R.id.frg_map_btn_open_library).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), back.getComponent().getClassName());
        // Once the library activity is set up and idle, the target is gone from storage, and the
        // map activity's repository reads null.
        Robolectric.buildActivity(OpenActivity.class, back).setup();
        MapScreen.idle(Duration.ZERO);
        assertNull(new TargetRepository(activity).getTargetPoint());
    }

    /** The map's engine, which also makes the feature classes of a new GeoPackage and names its datasets. */
    @org.robolectric.annotation.Implements(com.zenvozo.carrymap.sdk.Native.class)
    public static class Shares extends EngineShadow {
        @org.robolectric.annotation.Implementation
        public static long WorkspaceCreateFeatureClass(long handle, String name, long[] fields, int geometryType,
                long spatialReference, double xMin, double yMin, double xMax, double yMax, boolean hasZ, boolean hasM,
                boolean overwrite) {
            // Registers a class under the requested name in the shadow and returns its class
            // handle, so later inserts find it.
            calls.add("WorkspaceCreateFeatureClass " + name);
            return FeatureLayerGetFeatureClass(featureClass(name));
        }

        @org.robolectric.annotation.Implementation
        public static String DatasetGetName(long handle) {
            // A dataset's name is whatever the base shadow gives as FieldGetName for the same
            // handle.
            return FieldGetName(handle);
        }
    }

    @Test
    @Config(shadows = Shares.class)
    public void featureMenuHandsOnToAttachEditClearAndDelete() throws Exception {
        EngineShadow.reset();
        // FileProvider keeps the folders of the first test's app; each test has its own.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        long layer = EngineShadow.featureClass("points", "FID", 8, "NAME", 6, "SITE", 6);
        open("points");
        // SITE holds a link, which the panel shows as a clickable field.
        EngineShadow.rows(layer, new Object[]{7L, "Well", "https://example.org/well"});
        MapTapTest.tap(map);
        EngineShadow.until(() -> activity.findViewById(R.id.callout_object_title) != null);

        // A field holding a link opens it.
        click("https://example.org/well");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/well", view.getDataString());

        // Share: the formats are offered; as GPKG the feature's row is copied into a new GeoPackage,
        // which is offered to other applications.
        click("Share");
        choose("GPKG");
        EngineShadow.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        android.net.Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The 7 is the FID of the tapped row.
        assertTrue(String.valueOf(shared), shared.getPath().endsWith("_feature_7.gpkg"));
        // The new GeoPackage's class takes the source layer's name.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.contains("WorkspaceCreateFeatureClass points"));
        // The insert carries NAME and SITE but not FID.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.contains("TableInsert NAME=Well,SITE=https://example.org/well"));

        // Attach: the attachments screen of the feature, editable.
        click("Add attach");
        Intent attach = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttachmentActivity.class.getName(), attach.getComponent().getClassName());
        assertTrue(attach.getBooleanExtra(AttachmentActivity.KEY_INTENT_IS_EDITABLE, false));

        // Edit: the card turns into a form whose menu offers to renew the geometry.
        click("Edit");
        assertNotNull(MapTapTest.find(activity.findViewById(R.id.act_main_frm_content_panel), "Renew geometry"));

        // Delete: after OK the engine deletes the feature by its id field.
        click("Delete");
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // The id field reaches the delete quoted.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("TableDelete \"FID\"")));
    }

    @Test
    public void pagerPagesThroughFeaturesOfTwoLayers() throws Exception {
        EngineShadow.reset();
        long points = EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        long wells = EngineShadow.featureClass("wells", "FID", 8, "NAME", 6);
        open("points", "wells");
        EngineShadow.rows(points, new Object[]{7L, "Stone"});
        EngineShadow.rows(wells, new Object[]{9L, "Well"});
        MapTapTest.tap(map);
        EngineShadow.until(() -> activity.findViewById(R.id.callout_object_title) != null);
        View right = activity.findViewById(R.id.frg_panel_pager_tab_right);
        // There are two features, one per layer, so the pager offers a right tab.
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // After one step right, a left tab leads back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frg_panel_pager_tab_left).getVisibility());
    }

    /** Checks a point's degrees. */
    private static final class GeoPointCheck {
        static void at(com.zenvozo.carrymap.sdk.geometry.GeoPoint point, double x, double y) {
            // Fails on null first, then compares both degrees within 1e-6.
            assertNotNull(point);
            assertEquals(x, point.getX(), 1e-6);
            assertEquals(y, point.getY(), 1e-6);
        }
    }
}
