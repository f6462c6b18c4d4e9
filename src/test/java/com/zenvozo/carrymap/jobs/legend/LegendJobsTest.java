/*
 * Builds a map screen in one of two ways. open registers a GeoPackage feature class for each name
 * and picks those layers in the library; show takes any library intent, gives the window its
 * surfaces and waits until every legend layer has loaded. The tests then act through the legend
 * fragment: rowAction opens a row's menu and picks an entry, and yes confirms the last
 * MaterialDialog. The checks cover the presenter's legend layers, the map view's layers, the
 * started intents, and the engine calls and camera moves that EngineShadow records. PackageEngine
 * packages are reset before each test.
 */
package com.zenvozo.carrymap.jobs.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.ui.screen.explorer.AddActivity;
import com.zenvozo.carrymap.base.ui.screen.info.layer.LayerInfoActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.LayerPropertiesActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.sdk.cmf.CMMapLayer;
import com.zenvozo.carrymap.sdk.geodatabase.row.metadata.Metadata;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The drawer of the map screen and the menu of a legend row, for GeoPackage point layers and a
 * map package opened from the library (the engine shadow lets them load).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageEngine.class)
public class LegendJobsTest {

    /**
     * Kept so a test can deliver a new intent to the same screen, as addLayerThroughLibraryAndBack
     * does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private LegendFragment legend;
    /**
     * Maps a layer name to the feature-class handle from EngineShadow.featureClass; rows are added
     * to a layer through this handle.
     */
    private final java.util.Map<String, Long> engineLayers = new java.util.HashMap<>();

    @Before
    public void setUp() {
        PackageEngine.resetPackages();
    }

    private MainActivity open(String... names) throws Exception {
        // Each feature class is registered in the engine before the library items for those names
        // are built.
        for (String name : names) {
            engineLayers.put(name, EngineShadow.featureClass(name, "FID", 8, "NAME", 6));
        }
        com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity library = MapScreen.library();
        com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem[] items =
                new com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = MapScreen.gpkgLayer(library, names[i]);
        }
        return show(MapScreen.openFromLibrary(library, items));
    }

    private MainActivity show(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        legend = (LegendFragment) main.getSupportFragmentManager().findFragmentByTag(LegendFragment.class.getName());
        // The shown map gets its surface and draws, which loads the layers.
        com.zenvozo.carrymap.Host.surfaces(main.getWindow().getDecorView());
        // Waits for all legend layers, not just the first, so multi-layer tests start from a
        // loaded state.
        EngineShadow.until(() -> main.presenter.getLegendLayers().stream().allMatch(l -> l.getMapLayer().isLoad()));
        return main;
    }

    private ListView list() {
        return legend.getView().findViewById(R.id.frg_legend_lst_layers);
    }

    private View row(int position) {
        // The list's adapter may wrap footers. Positions count layer rows from 0, and callers
        // subtract getFooterViewsCount when counting layers.
        ListAdapter adapter = list().getAdapter();
        return adapter.getView(position, null, list());
    }

    /** Picks the entry with the given title in the menu of the legend row. */
    private void rowAction(int position, int title) {
        row(position).findViewById(R.id.lst_legend_btn_action).performClick();
        MapScreen.pick(main.getString(title));
        MapScreen.idle(Duration.ZERO);
    }

    /**
     * Assumes the latest dialog is a MaterialDialog; any other dialog makes the cast throw
     * ClassCastException.
     */
    private static void yes() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MapScreen.idle(Duration.ZERO);
    }

    private List<MapLayer> mapLayers() {
        return ((MapFragment) main.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName()))
                .getMapView().getLayers();
    }

    @Test
    public void menuButtonOpensDrawer() throws Exception {
        open("roads");
        // The drawer starts closed. Fifty 20 ms steps give it one second, and computeScroll is
        // called by hand after each step to move the drawer along.
        assertFalse(main.getDrawerHelper().isShowFirstMenu());
        main.findViewById(com.zenvozo.carrymap.R.id.frg_map_menu_button).performClick();
        // The drawer slides in over the frames the host draws.
        for (int i = 0; i < 50; i++) {
            MapScreen.idle(Duration.ofMillis(20));
            main.getDrawerHelper().getDrawerLayout().computeScroll();
        }
        assertTrue(main.getDrawerHelper().isShowFirstMenu());
    }

    @Test
    public void rowMenuOpensLayerProperties() throws Exception {
        open("roads");
        GPKGMapLayer layer = (GPKGMapLayer) main.presenter.getLegendLayers().get(0).getMapLayer();
        rowAction(0, R.string.action_show_gpkg_layer_properties);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LayerPropertiesActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must be the very layer object the legend holds, not just an equal one.
        assertSame(layer, intent.getSerializableExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER));
    }

    @Test
    public void rowMenuDeletesAllFeaturesThenRemovesLayer() throws Exception {
        open("roads");
        LegendLayerImpl legendLayer = main.presenter.getLegendLayers().get(0);
        EngineShadow.rows(engineLayers.get("roads"), new Object[]{1L, "A"}, new Object[]{2L, "B"});
        // Calls are cleared after the rows are added, so only deletes made after the confirmation
        // are counted. Two rows give two TableDelete calls, one per feature.
        EngineShadow.calls.clear();
        rowAction(0, R.string.action_delete_all_object);
        yes();
        assertEquals(2, EngineShadow.calls.stream().filter(c -> c.startsWith("TableDelete")).count());

        rowAction(0, R.string.menu_btn_remove);
        assertTrue(main.presenter.getLegendLayers().isEmpty());
        // With no layers left, only footer views remain in the adapter.
        assertEquals(0, list().getAdapter().getCount() - list().getFooterViewsCount());
        assertFalse(mapLayers().contains(legendLayer.getMapLayer()));
    }

    @Test
    public void rowMenuDeletesLayerFromDevice() throws Exception {
        open("roads");
        rowAction(0, R.string.action_delete_from_device);
        yes();
        // The drop is recorded some time after confirming, so the test waits for the call before
        // checking.
        EngineShadow.until(() -> EngineShadow.calls.contains("WorkspaceDropDataset roads"));
        assertTrue(EngineShadow.calls.contains("WorkspaceDropDataset roads"));
        assertTrue(main.presenter.getLegendLayers().isEmpty());
    }

    @Test
    public void dragGivesNewDrawingOrder() throws Exception {
        open("lakes", "roads");
        // The legend lists the top layer first; the drag swaps the rows, then the list hears of the move.
        com.zenvozo.carrymap.base.ui.screen.main.legend.LegendAdapter adapter =
                (com.zenvozo.carrymap.base.ui.screen.main.legend.LegendAdapter)
                        ((android.widget.HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        // The legend lists the highest priority first, so row 0 (top) outranks row 1 (second).
        MapLayer top = ((LegendLayerImpl) adapter.getItem(0)).getMapLayer();
        MapLayer second = ((LegendLayerImpl) adapter.getItem(1)).getMapLayer();
        assertTrue(top.getPriority() > second.getPriority());
        adapter.swapItems(0, 1);
        // The drag-and-drop handler and its listener are private fields, so reflection reaches
        // them to report a move from position 0 to 1.
        java.lang.reflect.Field field = com.nhaarman.listviewanimations.itemmanipulation.DynamicListView.class
                .getDeclaredField("mDragAndDropHandler");
        field.setAccessible(true);
        Object handler = field.get(list());
        java.lang.reflect.Field moved = handler.getClass().getDeclaredField("mOnItemMovedListener");
        moved.setAccessible(true);
        ((OnItemMovedListener) moved.get(handler)).onItemMoved(0, 1);

        // The project keeps its layers bottom first, and the moved layer now draws under the other.
        List<LegendLayerImpl> after = main.presenter.getLegendLayers();
        // Read bottom first, the presenter's list has top at index 0 and second at index 1.
        // Second's priority is now higher, so top draws under it.
        assertSame(top, after.get(0).getMapLayer());
        assertSame(second, after.get(1).getMapLayer());
        assertTrue(second.getPriority() > top.getPriority());
    }

    @Test
    public void addLayerThroughLibraryAndBack() throws Exception {
        open("roads");
        EngineShadow.featureClass("rivers", "FID", 8, "NAME", 6);
        legend.getView().findViewById(R.id.frg_legend_add_layer).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), intent.getComponent().getClassName());

        AddActivity add = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
        MapScreen.idle(Duration.ZERO);
        Intent back = MapScreen.openFromLibrary(add, MapScreen.gpkgLayer(add, "rivers"));
        // The intent sent back carries the add-layers action and the from-add flag; the map screen
        // handles it as added layers.
        assertEquals(MainActivity.KEY_ACTION_ADD_LAYERS, back.getAction());
        assertTrue(back.getBooleanExtra(MainActivity.KEY_INTENT_IS_FROM_ADD_MODE, false));

        // The map screen is below the add screen in the task: Android hands it the intent (clearing
        // the add screen) rather than making a second one only because it starts as a single task.
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                add.getPackageManager().resolveActivity(back, 0).activityInfo.launchMode);
        // Delivered to the existing controller, as Android would do for a singleTask activity.
        controller.newIntent(back);
        MapScreen.idle(Duration.ofMillis(500));
        List<LegendLayerImpl> layers = main.presenter.getLegendLayers();
        assertEquals(2, layers.size());
        // The added layer is appended at index 1, which is the top of the bottom-first list, and
        // it also joins the map view's layers.
        assertEquals("rivers", ((GPKGMapLayer) layers.get(1).getMapLayer()).getDataSetName());
        assertTrue(mapLayers().contains(layers.get(1).getMapLayer()));
        assertEquals(2, list().getAdapter().getCount() - list().getFooterViewsCount());
    }

    @Test
    public void rowMenuZoomsToLayerAndFooterToFullExtent() throws Exception {
        open("roads");
        // Read as {xMin, yMin, xMax, yMax}, the extent's centre is ((10 + 30) / 2, (20 + 60) / 2)
        // = (20, 40), which the first camera move must start with. The camera log is cleared first
        // so that move is at index 0.
        PackageEngine.extent = new double[]{10, 20, 30, 60};
        EngineShadow.camera.clear();
        rowAction(0, R.string.action_zoom_layer);
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.get(0).startsWith("MoveTo 20.0 40.0 "));
        // Zooming to a layer also turns off location panning.
        assertEquals(com.zenvozo.carrymap.sdk.map.manager.location.LocationManager.PanMode.NOTHING,
                mapFragment().getMapView().getLocationManager().getPanMode());

        // The zoom took the map's full extent out to the layer's; the footer button goes back to it.
        EngineShadow.camera.clear();
        legend.getView().findViewById(R.id.frg_legend_to_full_extent).performClick();
        MapScreen.idle(Duration.ZERO);
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.get(0).startsWith("MoveTo 20.0 40.0 "));
    }

    @Test
    public void editButtonRenamesTheProject() throws Exception {
        // Opens a project named trip whose workspace is an empty element.
        main = MapScreen.openProject("trip", "<workspace/>").get();
        legend = (LegendFragment) main.getSupportFragmentManager().findFragmentByTag(LegendFragment.class.getName());
        View edit = legend.getView().findViewById(R.id.frg_legend_btn_edit_project);
        android.widget.EditText name = legend.getView().findViewById(R.id.frg_legend_edt_workspace);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertEquals(View.VISIBLE, name.getVisibility());
        // Enter ends the edit and saves the typed name.
        name.setText("hike\n");
        MapScreen.idle(Duration.ZERO);
        // The rename moves the project folder to hike and names its file hike.prj; no trip folder
        // is left.
        File projects = new File(com.zenvozo.carrymap.base.core.manager.explorer.LocalManager.myProjectPath);
        assertTrue(new File(projects, "hike/hike.prj").exists());
        assertFalse(new File(projects, "trip").exists());
        assertEquals("hike", main.getProjectName());
        assertEquals("hike", ((android.widget.TextView) legend.getView().findViewById(R.id.frg_legend_txt_project)).getText().toString());
        assertEquals(View.INVISIBLE, name.getVisibility());
    }

    @Test
    public void rowMenuShowsAboutTheMapPackage() throws Exception {
        // PackageEngine hands these metadata values to the package's about screen.
        PackageEngine.about.put(Metadata.NAME, "City map");
        PackageEngine.about.put(Metadata.PUBLISHER, "Survey office");
        com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity library = MapScreen.library();
        File file = new File(library.getFilesDir(), "city.cmf2");
        java.nio.file.Files.write(file.toPath(), new byte[]{1});
        show(MapScreen.openFromLibrary(library, new CMItem.Builder().build(new FileSource(file))));
        assertTrue(main.presenter.getLegendLayers().get(0).getMapLayer() instanceof CMMapLayer);

        rowAction(0, R.string.action_show_about_map);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LayerInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The info screen receives the package file's path as the source's pointer.
        assertEquals(file.getAbsolutePath(),
                ((Source) intent.getSerializableExtra(LayerInfoActivity.KEY_INTENT_SOURCE)).getPointer());
        LayerInfoActivity info = Robolectric.buildActivity(LayerInfoActivity.class, intent).setup().get();
        // Fires the window's pre-draw listeners once; the publisher text fills in later and is
        // waited for.
        info.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        android.widget.TextView publisher = info.findViewById(R.id.act_layer_info_txt_publisher);
        EngineShadow.until(() -> publisher.getText().length() > 0);
        assertEquals("Survey office", publisher.getText().toString());
        assertEquals("City map", ((android.widget.TextView) info.findViewById(R.id.act_layer_info_txt_name)).getText().toString());
        // The company row stays hidden with the metadata given here.
        assertEquals(View.GONE, info.findViewById(R.id.act_layer_info_rel_company).getVisibility());
    }

    /**
     * Found by its class name as the fragment tag, the same way legend is found.
     */
    private MapFragment mapFragment() {
        return (MapFragment) main.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
    }
}
