/*
 * Robolectric tests of the bookmark list screen, driven through the map screen with the native
 * engine replaced by test shadows. Each test writes bookmarks with ExtentBookmarkRepository, taps
 * the legend's bookmarks button, and builds the BookmarksActivity from the intent the map screen
 * started. The first test checks the menu and the return path to the map camera, and the second
 * checks search, rename and delete against the engine's bookmark table. Shared static state in the
 * shadows is reset at the start of each test, so the tests do not depend on their order.
 */
package com.zenvozo.carrymap.jobs.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.bookmarks.create.model.Bookmark;
import com.zenvozo.carrymap.bookmarks.create.model.BookmarkExtent;
import com.zenvozo.carrymap.bookmarks.create.repository.BookmarkRepository;
import com.zenvozo.carrymap.bookmarks.create.repository.ExtentBookmarkRepository;
import com.zenvozo.carrymap.bookmarks.show.view.BookmarkType;
import com.zenvozo.carrymap.bookmarks.show.view.BookmarksActivity;
import com.zenvozo.carrymap.jobs.track.MapScreen;
import com.zenvozo.carrymap.jobs.track.TrackEngine;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Runs under Robolectric, so the activities, views, menus and dialogs are real Android objects,
 * and native calls go to the shadow named in each test's Config.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksJobsTest {

    /** The engine of a map whose layer covers 9 to 11 E, 19 to 21 N, and of the bookmark file. */
    @org.robolectric.annotation.Implements(com.zenvozo.carrymap.sdk.Native.class)
    public static class Engine extends com.zenvozo.carrymap.jobs.track.TrackLayerEngine {
        /**
         * Replaces the native full-extent call for every map service handle, so the map's layer
         * covers exactly the extent of the bookmarks made by bookmark().
         */
        @org.robolectric.annotation.Implementation
        public static double[] MapServiceGetFullExtent(long handle) {
            // The four values follow the same order as the BookmarkExtent in bookmark(): 9, 19,
            // 11, 21.
            return new double[]{9, 19, 11, 21};
        }
    }

    @Test
    @Config(shadows = Engine.class)
    public void legendListsBookmarksFiltersByExtentAndOpensOne() throws Exception {
        Engine.reset();
        // FID has type code 8, which EngineShadow.TableGetOIDFieldName takes as the object-id
        // field; the feature class must exist before the map screen opens it by name.
        com.zenvozo.carrymap.jobs.editing.EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        // The map screen opens the "points" layer built on the previous line.
        MainActivity main = com.zenvozo.carrymap.jobs.map.MapScreen.open("points").get();
        com.zenvozo.carrymap.jobs.map.MapScreen.drawn(main);
        // The bookmark is written to the directory the bookmark screen reads, so it appears in the
        // list without any other setup.
        File directory = BookmarkRepository.Companion.getDirectory(main);
        new ExtentBookmarkRepository(directory).addBookmark(bookmark("Home", "g1", 2020));
        main.findViewById(R.id.frg_legend_bookmarks).performClick();
        // The map screen starts the list for a result, and the result is handed back later through
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookmarksActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getSerializableExtra(BookmarksActivity.KEY_INTENT_BOOKMARK) instanceof BookmarkType.EXTENT);

        BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class, request.intent).setup().get();
        MapScreen.settle();
        // Once the load has settled, the adapter holds one row per stored bookmark.
        RecyclerView rows = list.findViewById(R.id.act_bookmarks_lst_content);
        assertEquals(1, rows.getAdapter().getItemCount());

        // Filter by extent and show all swap places in the toolbar menu.
        Menu menu = shadowOf(list).getOptionsMenu();
        // Before filtering, only the filter entry is visible; after the click the two entries
        // trade places.
        assertTrue(menu.findItem(R.id.menu_filter_by_extent).isVisible());
        shadowOf(list).clickMenuItem(R.id.menu_filter_by_extent);
        assertFalse(menu.findItem(R.id.menu_filter_by_extent).isVisible());
        assertTrue(menu.findItem(R.id.menu_show_all).isVisible());

        // A tap on the bookmark's row hands it back; the map screen moves its camera there.
        rows.measure(1080, 1920);
        // Measure and layout make the RecyclerView create its child views; without them
        // getChildAt(0) would return null.
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        // Clears earlier camera entries so the assertion sees only the moves caused by the
        // returned bookmark.
        com.zenvozo.carrymap.jobs.editing.EngineShadow.camera.clear();
        shadowOf(main).receiveResult(request.intent, android.app.Activity.RESULT_OK, shadowOf(list).getResultIntent());
        MapScreen.settle();
        // The failure message prints every recorded camera entry. The prefix checks only the
        // centre 10, 20 of the bookmark's GeoPoint and ignores scale and angle.
        assertTrue(com.zenvozo.carrymap.jobs.editing.EngineShadow.camera.toString(),
                com.zenvozo.carrymap.jobs.editing.EngineShadow.camera.stream().anyMatch(c -> c.startsWith("MoveTo 10.0 20.0 ")));
    }

    /**
     * Created and modified are both 1 January of the given year, so the year sets the list's
     * newest-first order. The centre 10, 20 sits inside an extent that matches the engine's full
     * extent.
     */
    private static Bookmark bookmark(String name, String guid, int year) {
        GregorianCalendar created = new GregorianCalendar(year, 0, 1);
        return new Bookmark(name, guid, created, created, 5000.0, new GeoPoint(10.0, 20.0, SpatialReference.wgs84()),
                new BookmarkExtent(9.0, 19.0, 11.0, 21.0));
    }

    /** Picks the entry at the given place in the menu of a bookmark row. */
    private static void rowAction(RecyclerView rows, int row, int entry) {
        // The row's action button opens a popup, and MapScreen.menu() returns that popup's list.
        // The item click needs a view taken from the list's own adapter at the same position.
        rows.getChildAt(row).findViewById(R.id.lst_bookmark_item_btn_action).performClick();
        ListView menu = com.zenvozo.carrymap.jobs.map.MapScreen.menu();
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
        MapScreen.settle();
    }

    /**
     * The list of the engine's bookmark file: a search narrows it; a row's menu renames one
     * (a name another bookmark has is refused) and deletes one, in the engine's table.
     */
    @Test
    @Config(shadows = TrackEngine.class)
    public void listSearchesRenamesAndDeletesBookmarks() {
        // Resets the TrackEngine state, so the bookmark table starts empty.
        TrackEngine.reset();
        MainActivity main = MapScreen.open();
        File directory = BookmarkRepository.Companion.getDirectory(main);
        new ExtentBookmarkRepository(directory).addBookmark(bookmark("Home", "g1", 2020));
        new ExtentBookmarkRepository(directory).addBookmark(bookmark("Office", "g2", 2021));
        // Read again after the rename and the delete, so this list must reflect the engine's later
        // writes to the "Bookmarks" table.
        List<Map<String, Object>> table = TrackEngine.rows(BookmarkRepository.Companion.getBookMarksFile(directory), "Bookmarks");
        main.findViewById(R.id.frg_legend_bookmarks).performClick();
        BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        MapScreen.settle();
        RecyclerView rows = list.findViewById(R.id.act_bookmarks_lst_content);
        // "Office" (2021) and "Home" (2020) are both listed.
        assertEquals(2, rows.getAdapter().getItemCount());
        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // "off" matches only "Office"; the empty query on the following line brings back both
        // rows.
        search.setQuery("off", false);
        assertEquals(1, rows.getAdapter().getItemCount());
        search.setQuery("", false);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);

        // Newest first: row 1 is "Home". Renaming it to "Office" is refused, to "Cottage" is stored.
        rowAction(rows, 1, 0);
        // The entry at position 0 of the row menu opens the rename dialog.
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Office");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // The refusal is a second dialog; the rename dialog stays open, so the next setText reuses
        // it.
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_same_bookmark_exists), refused.getContentView().getText().toString());
        rename.getInputEditText().setText("Cottage");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        MapScreen.settle();
        // Row 0 of the table is "Home", inserted first; its GUID stays "g1" after the rename, so
        // the rename updates the row in place.
        assertEquals("Cottage", table.get(0).get(Field.NAME.getName()));
        assertEquals("g1", table.get(0).get("__GUID"));

        // Deleting "Office" leaves "Cottage" in the engine and in the list.
        rowAction(rows, 0, 1);
        // Entry 1 of row 0's menu deletes "Office", the newest bookmark.
        assertEquals(1, table.size());
        assertEquals("Cottage", table.get(0).get(Field.NAME.getName()));
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
