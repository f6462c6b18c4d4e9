package com.zenvozo.carrymap.jobs.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource;
import com.zenvozo.carrymap.base.ui.screen.explorer.ItemsFragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.splash.SplashActivity;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/**
 * Reaches the map screen as a user does: launcher, library, a GeoPackage layer opened from the
 * library's items list (ItemsFragment.openItems -> OpenItemsTask), and MainActivity started with
 * the intent that OpenItemsTask builds.
 */
public final class MapScreen {

    private MapScreen() {
    }

    /** The library screen the launcher hands on to. */
    public static OpenActivity library() {
        Host.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs main-looper work due within the next two seconds, delayed posts included, so the
        // splash has started its next activity before that intent is read below.
        idle(Duration.ofSeconds(2));
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next one or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        OpenActivity library = Robolectric.buildActivity(OpenActivity.class, next).setup().get();
        idle(Duration.ZERO);
        return library;
    }

    /** A layer of a GeoPackage file in the app's files, as the library lists it. */
    public static LayerItem gpkgLayer(Activity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name + ".gpkg");
        // An empty file is enough for the library item; createNewFile leaves an existing file as
        // it is.
        file.createNewFile();
        return new GpkgItem.Builder().build(
                new GpkgSource(new FileSource(file), name, GpkgItem.TYPE, Geometry.Type.POINT));
    }

    /** The intent the library starts the map screen with after opening the given items. */
    public static Intent openFromLibrary(androidx.fragment.app.FragmentActivity library, LayerItem... items) throws Exception {
        // Stays null when the library holds no ItemsFragment, and the openItems call below then
        // throws NullPointerException.
        ItemsFragment fragment = null;
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemsFragment) {
                fragment = (ItemsFragment) f;
                break;
            }
        }
        fragment.openItems(java.util.Arrays.asList(items));
        // OpenItemsTask runs on the serial executor and posts back to the main thread.
        for (int i = 0; i < 100; i++) {
            // Runs only work already due, which includes what the task posted back to the main
            // thread.
            idle(Duration.ZERO);
            Intent started = shadowOf(library).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // A real sleep, not looper time: the task runs on its own executor, so idling the main
            // looper cannot finish it. 100 rounds of 50 ms wait about 5 s in all.
            Thread.sleep(50);
        }
        throw new AssertionError("The library did not start the map screen");
    }

    /** The map screen opened from the library with one GeoPackage layer. */
    public static ActivityController<MainActivity> open(String layerName) throws Exception {
        OpenActivity library = library();
        Intent intent = openFromLibrary(library, gpkgLayer(library, layerName));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Half a second of looper time for the work MainActivity posts while it adds the layers
        // from the intent.
        idle(Duration.ofMillis(500));
        return controller;
    }

    /** The map view once the screen's GL view has its surface and the layers are drawn. */
    public static MapView drawn(MainActivity main) throws Exception {
        Host.surfaces(main.getWindow().getDecorView());
        MapView map = main.findViewById(com.zenvozo.carrymap.base.R.id.frg_map_map_view);
        EngineShadow.until(map::isDrawLayers);
        return map;
    }

    /** The first view of the type in the tree under the view, depth first; null when none. */
    @SuppressWarnings("unchecked")
    public static <V extends android.view.View> V find(android.view.View view, Class<V> type) {
        // Pre-order: the view itself is checked before its children, and children in index order,
        // so the shallowest first branch wins.
        if (type.isInstance(view)) {
            return (V) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The entry list of the pop-up menu on screen. */
    public static android.widget.ListView menu() {
        return find(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                android.widget.ListView.class);
    }

    /** Picks the entry with this title in the pop-up menu on screen. */
    public static void pick(String title) {
        android.widget.ListView menu = menu();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Compares the exact title text, case included; String.valueOf turns a null title into
            // "null". Every adapter item must be a MenuItem or the cast throws.
            if (title.equals(String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                // The row view is made from the adapter, so the list need not have laid out its
                // children; position and id are both the index.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return;
            }
        }
        throw new AssertionError("No " + title + " in the menu");
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The map screen of a project in the user's projects folder (a folder holding name.prj with
     * the given workspace, or the one saved there when null), opened by a tap on its row in the
     * library's maps tab.
     */
    public static ActivityController<MainActivity> openProject(String name, String workspace) throws Exception {
        Host.start();
        // The static myProjectPath is read only after a LocalManager has been constructed; the
        // instance is not kept.
        new com.zenvozo.carrymap.base.core.manager.explorer.LocalManager();
        File dir = new File(com.zenvozo.carrymap.base.core.manager.explorer.LocalManager.myProjectPath, name);
        dir.mkdirs();
        // With null the .prj already in the folder is left as it is, which is how a saved project
        // is reopened.
        if (workspace != null) {
            java.nio.file.Files.write(new File(dir, name + ".prj").toPath(), workspace.getBytes());
        }
        OpenActivity library = library();
        ((com.google.android.material.tabs.TabLayout) library.findViewById(com.zenvozo.carrymap.base.R.id.tabs)).getTabAt(1).select();
        idle(Duration.ZERO);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this is the fragment of page 1.
        android.widget.ExpandableListView list = ((com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment) library
                .getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.zenvozo.carrymap.base.R.id.container + ":1"))
                .getContentListView();
        for (int i = 0; i < 100; i++) {
            android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
            // The adapter is null until the list is filled; the group loop then does nothing and
            // the outer loop tries again.
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    com.zenvozo.carrymap.controls.core.explorer2.item.Item item =
                            (com.zenvozo.carrymap.controls.core.explorer2.item.Item) adapter.getChild(g, c);
                    if (item instanceof com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem
                            && item.getSource().getPointer().endsWith(File.separator + name + ".prj")) {
                        list.performItemClick(adapter.getChildView(g, c, false, null, list),
                                list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c)), 0);
                        Intent intent = started(library);
                        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
                        idle(Duration.ofMillis(500));
                        return controller;
                    }
                }
            }
            idle(Duration.ZERO);
            // About 5 s in all, as the library loads its listing off the main thread.
            Thread.sleep(50);
        }
        throw new AssertionError("The library did not list the project " + name);
    }

    /** The next activity the given one starts, once its background work has posted back. */
    public static Intent started(Activity activity) throws InterruptedException {
        // 100 rounds of a zero idle and a 50 ms sleep, about 5 s, before failing.
        for (int i = 0; i < 100; i++) {
            idle(Duration.ZERO);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Nothing was started");
    }
}
