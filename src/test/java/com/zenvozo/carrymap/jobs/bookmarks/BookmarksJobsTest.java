package com.zenvozo.carrymap.jobs.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.bookmarks.create.model.Bookmark;
import com.zenvozo.carrymap.bookmarks.create.view.BookmarksView;
import com.zenvozo.carrymap.bookmarks.show.view.BookmarkType;
import com.zenvozo.carrymap.bookmarks.show.view.BookmarksActivity;
import com.zenvozo.carrymap.jobs.track.MapScreen;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BookmarksJobsTest {

    @Test
    public void legendListsBookmarksFiltersByExtentAndOpensOne() {
        MainActivity main = MapScreen.open();
        main.findViewById(R.id.frg_legend_bookmarks).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookmarksActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getSerializableExtra(BookmarksActivity.KEY_INTENT_BOOKMARK) instanceof BookmarkType.EXTENT);

        ActivityController<BookmarksActivity> controller = Robolectric.buildActivity(BookmarksActivity.class, request.intent).setup();
        BookmarksActivity list = controller.get();
        MapScreen.settle();
        // The engine's bookmark file holds none: "nothing found" shows instead of the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.act_bookmarks_txt_nothing_found).getVisibility());

        // Filter by extent and show all swap places in the toolbar menu.
        Menu menu = shadowOf(list).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_filter_by_extent).isVisible());
        shadowOf(list).clickMenuItem(R.id.menu_filter_by_extent);
        assertFalse(menu.findItem(R.id.menu_filter_by_extent).isVisible());
        assertTrue(menu.findItem(R.id.menu_show_all).isVisible());

        // Opening a bookmark hands it back to the map screen.
        Bookmark bookmark = new Bookmark("Home", "g1", new GregorianCalendar(), new GregorianCalendar(), 5000.0,
                new GeoPoint(10.0, 20.0, SpatialReference.wgs84()), null);
        list.getPresenter().onClickItem(bookmark);
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("Home", ((Bookmark) result.getSerializableExtra(BookmarksView.Companion.getKEY_INTENT_BOOKMARK())).getName());
    }
}
