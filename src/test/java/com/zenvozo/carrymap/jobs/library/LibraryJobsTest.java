/*
 * Drives the start and library screens through Robolectric the way a user reaches them: each test
 * builds an intent, lets startFrom launch the activity the manifest resolves for it, then builds
 * the activity that one hands on and checks its views, dialogs, toasts and started activities.
 * Work done off the main thread is waited for with await, which alternately advances the main
 * looper and sleeps until a condition holds or ten seconds pass. Tests configured with
 * PackageEngine as a shadow replace Native with its in-memory engine so maps and packages open
 * without native code. Preferences, files under LocalManager's paths and EngineShadow.camera are
 * set inside each test before the screens read them.
 */
package com.zenvozo.carrymap.jobs.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.DeeplinkData;
import com.zenvozo.carrymap.base.core.DeeplinkSubpath;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.carrymap.base.core.manager.explorer.action.ItemActions;
import com.zenvozo.carrymap.base.core.manager.poster.WhatsNewManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.ItemsFragment;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.pdf.PDFActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.about.AboutActivity;
import com.zenvozo.carrymap.base.ui.screen.splash.CopyFilesManagerKt;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.legend.PackageEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The start and the library screen, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Cast to the app's own Application so tests can read its brand data; JUnit makes a new
     * instance for each test method, so each test starts the host anew.
     */
    private final Application app = (Application) Host.start();

    @Test
    public void startCopiesBundledDataThenShowsLibraryTabsAndKeepsTheLastOne() throws Exception {
        Intent next = startFrom(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(OpenActivity.class.getName(), next.getComponent().getClassName());
        // By the time the start screen has handed on to OpenActivity, the brand's default GPKG
        // file has already been copied to its destination and is not empty.
        File gpkg = CopyFilesManagerKt.getDestFile(app.getBrendData().getResourcesToCopy().getDefaultGPKG());
        assertTrue(gpkg.length() > 0);

        // setup() runs the activity through create, start and resume; idle then lets the posts
        // that build the tabs and the pager run.
        OpenActivity library = Robolectric.buildActivity(OpenActivity.class, next).setup().get();
        idle();
        TabLayout tabs = library.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The brand's gallery comes first and is the page shown on the first start.
        assertEquals(app.getString(R.string.act_library_tab_maps_catalog), tabs.getTabAt(0).getText().toString());
        assertEquals(0, ((ViewPager) library.findViewById(R.id.container)).getCurrentItem());
        assertEquals(app.getString(R.string.act_library_tab_my_maps), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.act_library_tab_my_data), tabs.getTabAt(2).getText().toString());

        // Selecting the data tab is remembered: a second OpenActivity built from the same intent
        // opens on page 2 rather than 0, so the choice outlives the first activity.
        tabs.getTabAt(2).select();
        idle();
        OpenActivity again = Robolectric.buildActivity(OpenActivity.class, next).setup().get();
        idle();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void whatsNewPagesComeFirstThenTheLastProjectIsOffered() throws Exception {
        // The stored entry's title text is "Tracks", which is what the news page is expected to
        // show below.
        WhatsNewManager.storeWhatsNew("tracks", "{\"whatsNew\":[{\"id\":\"tracks\",\"startVersion\":\"5.0\","
                + "\"priority\":\"1\",\"title\":{\"text\":\"Tracks\",\"color\":{\"alpha\":1}},"
                + "\"background\":{\"color\":{\"alpha\":1,\"red\":255,\"green\":255,\"blue\":255}},"
                + "\"image\":{\"filename\":\"none\"}}]}");
        // A real, non-empty file under the local path is stored as the recent project, so the
        // library has a last project to offer.
        File map = new File(LocalManager.localPath, "Alps.mbtiles");
        Files.write(map.toPath(), new byte[]{1});
        app.getSharedPreferences(RecentManager.OPEN_RECENT, 0).edit()
                .putString(OpenActivity.RECENT_PROJECT_POINTER, map.getAbsolutePath()).apply();

        OpenActivity library = Robolectric.buildActivity(OpenActivity.class,
                new Intent(app, OpenActivity.class)).setup().get();
        idle();
        TextView title = library.findViewById(com.zenvozo.whats_new.R.id.frg_whats_new_title);
        assertEquals("Tracks", title.getText().toString());
        // The offer's text is the resource formatted with the file's name, so it matches only the
        // dialog for this project.
        String offer = app.getString(R.string.header_open_last_project, "Alps.mbtiles");
        // While the news page is shown, the offer to reopen the last project is held back.
        assertNull(shown(offer));

        // Removing the news page is what lets the held-back offer appear.
        library.findViewById(com.zenvozo.whats_new.R.id.frg_whats_new_remove).performClick();
        awaitDialog(offer);
    }

    @Test
    @Config(shadows = PackageEngine.class)
    public void fileFromAnotherAppIsCopiedIntoTheLibraryOrRefused() throws Exception {
        // A temporary file sits outside the library and has a unique name, so the copy found under
        // the local path can only come from the import.
        File shared = File.createTempFile("trip", ".gpx");
        Files.write(shared.toPath(), "<gpx/>".getBytes());
        // The start screen passes the shared file's URI on unchanged to the library.
        Intent next = startFrom(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "application/gpx+xml"));
        assertEquals(Uri.fromFile(shared), next.getData());

        ActivityController<OpenActivity> controller = Robolectric.buildActivity(OpenActivity.class, next).setup();
        // The import runs in the background, so the test waits until some toast has appeared
        // before checking its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.msg_file_imported), ShadowToast.getTextOfLatestToast());
        // The copy keeps the shared file's name and its exact bytes.
        assertArrayEquals("<gpx/>".getBytes(),
                Files.readAllBytes(new File(LocalManager.localPath, shared.getName()).toPath()));
        // A GPX file is data: the library opens on its data tab.
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.container)).getCurrentItem());

        // The library is a single task: a file handed on while it is open comes to it as a new intent.
        controller.newIntent(startFrom(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(shared.getParent(), "gone.kmz")), "application/vnd.google-earth.kmz")));
        // gone.kmz is never created, so its import fails and the failure is reported in a dialog.
        awaitDialog(app.getString(R.string.msg_import_failed));

        // A project that the library shares as a map package, opened from another app, becomes a
        // project again that opens with its own copy of the map.
        File map = new File(LocalManager.localPath, "hike.cmf2");
        // The project file points at the map by its absolute path, outside the project folder, so
        // a shared package has to carry a copy of the map.
        Files.write(map.toPath(), new byte[]{1, 2, 3});
        File project = new File(LocalManager.myProjectPath, "hike");
        project.mkdirs();
        Files.write(new File(project, "hike.prj").toPath(), ("<workspace><layers><layer type=\"cmf2\" source=\""
                + map.getAbsolutePath() + "\"/></layers></workspace>").getBytes());
        // The tag follows the "android:switcher:<pager id>:<position>" form that
        // FragmentPagerAdapter gives its pages; position 1 is the My maps page.
        ItemsFragment maps = (ItemsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":1");
        // The project was written after the list was loaded, so it appears only once the page
        // reloads, which happens in the background.
        maps.refresh();
        // One-slot arrays let the lambdas passed to await hand back what they found.
        Item[] hike = new Item[1];
        await(() -> (hike[0] = listed(maps, project)) != null);
        // Index 1 of the actions that ItemActions(false) makes for the item is the share action,
        // which the next line checks.
        Action share = new ItemActions(false).create(hike[0]).get(1);
        assertTrue(share instanceof ShareAction);
        maps.onActionClick(hike[0], share);
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        // The chooser wraps the real share intent in EXTRA_INTENT, and the package's URI is that
        // intent's EXTRA_STREAM.
        Uri stream = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        Intent open = startFrom(new Intent(Intent.ACTION_VIEW).setDataAndType(stream, "application/octet-stream"));
        // Deleting both the project and the map before importing means the project that opens
        // afterwards can only have come from the package.
        assertTrue(FileUtils.deleteFile(project) && map.delete());
        Robolectric.buildActivity(OpenActivity.class, open).setup();
        // The package import reports through a MaterialDialog's content view, which shown() does
        // not look at, so the check reads that view directly.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && app.getString(R.string.msg_file_mappackage_import)
                .equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
        MainActivity main = MapScreen.openProject("hike", null).get();
        // PackageEngine's MapCatalogLoadMap creates a map for each load; the project is ready once
        // its legend holds its one layer.
        await(() -> main.presenter.getLegendLayers().size() == 1);
        // The layer's source lies inside the restored project folder, so it is the package's copy
        // and not the deleted original.
        assertTrue(main.presenter.getLegendLayers().get(0).getSource().getPointer().startsWith(project.getPath()));
    }

    /** The item of this project once My maps lists it. */
    private static Item listed(ItemsFragment maps, File project) {
        // The adapter is null until the list is first filled; the loop guard then returns null and
        // await tries again.
        android.widget.ExpandableListAdapter adapter = maps.getContentListView().getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Item item = (Item) adapter.getChild(g, c);
                // Items with no source are skipped; the first item whose source lies inside the
                // project folder is taken.
                if (item.getSource() != null && item.getSource().getPointer().startsWith(project.getPath())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Test
    @Config(shadows = PackageEngine.class)
    public void geoLinkGoesToItsPointOnTheRecentMapOrSaysItCannot() throws Exception {
        // The same geo path on another host resolves to no activity in this app, so only links
        // under the deep-link base reach it.
        assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://example.org/carrymap/geo?x=30.5&y=50.25")).setPackage(app.getPackageName()), 0));
        Uri link = Uri.parse(app.getString(R.string.deep_link_base) + "geo?x=30.5&y=50.25");
        assertEquals(DeeplinkSubpath.GEO, DeeplinkSubpath.Companion.create(link));
        Intent next = startFrom(new Intent(Intent.ACTION_VIEW, link));
        // The start screen turns the link's x and y into a DeeplinkData.GEO extra and hands no URI
        // data on.
        DeeplinkData.GEO geo = (DeeplinkData.GEO) next.getSerializableExtra(MainActivity.KEY_INTENT_DEEPLINK_DATA);
        assertEquals(30.5, geo.getPoint().getX(), 0);
        assertEquals(50.25, geo.getPoint().getY(), 0);
        assertNull(next.getData());

        // No recent project has been stored in this test yet, so the link has no map to open and a
        // failure dialog is shown.
        Robolectric.buildActivity(OpenActivity.class, next).setup();
        awaitDialog(app.getString(R.string.msg_open_link_failed));

        // With a recent map the library opens it, and the map goes to the point and marks it.
        File map = new File(LocalManager.localPath, "city.cmf2");
        Files.write(map.toPath(), new byte[]{1});
        app.getSharedPreferences(RecentManager.OPEN_RECENT, 0).edit()
                .putString(OpenActivity.RECENT_PROJECT_POINTER, map.getAbsolutePath()).apply();
        // A second link with other coordinates comes in once a recent map is stored.
        OpenActivity library = Robolectric.buildActivity(OpenActivity.class, startFrom(new Intent(Intent.ACTION_VIEW,
                Uri.parse(app.getString(R.string.deep_link_base) + "geo?x=2.2945&y=48.8584")))).setup().get();
        Intent[] shown = new Intent[1];
        await(() -> (shown[0] = shadowOf(library).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shown[0]).setup().get();
        // The camera log is cleared so that only moves made by this map screen are looked at.
        EngineShadow.camera.clear();
        Host.surfaces(main.getWindow().getDecorView());
        await(() -> !EngineShadow.camera.isEmpty());
        // The whole log is the failure message; the last move has to start with x then y, and the
        // trailing space stops a longer number such as 48.85841 from matching.
        assertTrue(EngineShadow.camera.toString(), EngineShadow.camera.get(EngineShadow.camera.size() - 1).startsWith("MoveTo 2.2945 48.8584 "));
        // The marker of a found point (MainActivity.searchOutputPresentGeoPoint).
        assertTrue(main.getMapListener().getMapView().getGraphicsManager().getGraphics(Integer.MAX_VALUE - 1)
                instanceof com.zenvozo.carrymap.sdk.map.manager.graphics.Marker);
    }

    @Test
    public void searchIntentFillsTheLibrarySearch() {
        ActivityController<OpenActivity> controller = Robolectric.buildActivity(OpenActivity.class,
                new Intent(app, OpenActivity.class)).setup();
        idle();
        // newIntent hands the search to the activity that is already open; the query is in the
        // search view at once, while the empty result shows only after the search runs.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        assertEquals("zzz", controller.get().getFragment().getSearchView().getQuery().toString());
        View nothingFound = controller.get().getFragment().getView().findViewById(R.id.act_search_txt_nothing_found);
        await(() -> nothingFound.getVisibility() == View.VISIBLE);
    }

    @Test
    public void drawerOpensSettingsAboutAndHelp() {
        OpenActivity library = Robolectric.buildActivity(OpenActivity.class,
                new Intent(app, OpenActivity.class)).setup().get();
        idle();
        NavigationView nav = library.findViewById(R.id.act_library_nav_view);
        // The brand sells maps, so its orders page is offered and opens in the browser.
        assertTrue(nav.getMenu().findItem(R.id.act_library_my_orders).isVisible());
        // getNextStartedActivity removes each intent it returns, so each check sees only the
        // activity started by the menu action just before it.
        nav.getMenu().performIdentifierAction(R.id.act_library_my_orders, 0);
        Intent orders = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, orders.getAction());
        assertEquals(app.getString(R.string.my_orders_url), orders.getDataString());

        nav.getMenu().performIdentifierAction(R.id.act_library_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.act_library_about, 0);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.act_library_help, 0);
        assertEquals(PDFActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the activity that the manifest resolves for the intent and returns what it hands on. */
    private Intent startFrom(Intent intent) throws ClassNotFoundException {
        // Limiting the intent to this package stops handlers in other apps from being resolved; if
        // nothing in the app matches, resolveActivity gives null and the next line throws.
        intent.setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The resolved class is built and set up like any activity, so its onCreate runs with the
        // test's intent.
        android.app.Activity start = Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class), intent).setup().get();
        Intent[] next = new Intent[1];
        // If the first activity never starts another, await times out and the test fails.
        await(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits for a shown alert with this message. The gallery page shows one of its own when its
     * catalogue can't be fetched, as here, where its server isn't running.
     */
    static void awaitDialog(String message) {
        await(() -> shown(message) != null);
    }

    static AlertDialog shown(String message) {
        // getShownDialogs also holds dialogs that have been dismissed, hence the isShowing check;
        // String.valueOf turns a null message into "null" instead of throwing.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static void idle() {
        // Runs the main-looper tasks that are already due; unlike await, it does not wait for
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) {
        // The deadline is measured in real time, so background threads get up to 10 s of real
        // time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the looper's clock on by 100 ms so delayed posts fire, then sleeps
            // 20 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the wait is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
