/*
 * Drives the library's gallery tab under Robolectric with the Catalog shadow in place. Each test
 * opens the library through Library.open, switches to pager tab 0, waits with Library.settle until
 * the expected entry is listed, and taps it with Library.tap. Results are read from the activity's
 * Robolectric shadow: the queue of started services for downloads, the next started activity for
 * the shop, and the latest alert for a refusal.
 */
package com.zenvozo.carrymap.jobs.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.model.DeviceInfo;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.CatalogManager;
import com.zenvozo.carrymap.base.core.service.DownloadMapService;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The main library's gallery tab, first from the start: maps of the gallery catalogue last sent
 * are downloaded when tapped, if they fit on the device; maps for sale open the shop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Catalog.class)
public class GalleryTest {

    @Test
    public void tapDownloadsAMapThatFitsAndRefusesOneThatDoesNot() {
        android.app.Application app = Host.start();
        // A LocalManager is built before LocalManager.localPath is read at the end of the test, as
        // Library.put also does.
        new LocalManager();
        // Gson's fromJson parses this relaxed JSON, with bare keys and single quotes, because it
        // reads leniently. The huge item's size is Long.MAX_VALUE / 2, that is 4611686018427387903
        // bytes, which no device's free space reaches. The small item needs only 10 bytes.
        new CatalogManager(app).writeCatalog(new Gson().fromJson("{items:["
                + "{name:'small.cmf2',title:'Small',url:'http://localhost/small.cmf2',size:10},"
                + "{name:'huge.cmf2',title:'Huge',url:'http://localhost/huge.cmf2',size:" + Long.MAX_VALUE / 2 + "}]}",
                com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.Catalog.class));
        OpenActivity library = Library.open();
        ExplorerFragment gallery = Library.tab(library, 0);
        assertTrue(Library.settle(() -> Library.find(gallery, "small.cmf2") != null, 3000));

        // getNextStartedService removes each intent it returns, so this loop empties the queue.
        // The checks below then see only services started by the taps.
        while (shadowOf(library).getNextStartedService() != null) {
            // services the library started on its own
        }
        // The huge map must be refused with the no-memory alert, and no service may be queued
        // after it.
        Library.tap(gallery, "huge.cmf2");
        assertTrue(Library.settle(() -> Library.string(R.string.msg_no_available_memory_to_load_map)
                .equals(Library.alert()), 3000));
        assertNull(shadowOf(library).getNextStartedService());

        Library.tap(gallery, "small.cmf2");
        // peekNextStartedService leaves the intent queued, so the next line can take it.
        assertTrue(Library.settle(() -> shadowOf(library).peekNextStartedService() != null, 3000));
        Intent download = shadowOf(library).getNextStartedService();
        assertEquals(DownloadMapService.class.getName(), download.getComponent().getClassName());
        // The download's Source points at the map's place in the library folder, localPath joined
        // with the catalogue item's name.
        Source source = (Source) download.getSerializableExtra(DownloadMapService.KEY_INTENT_SOURCE);
        assertEquals(new File(LocalManager.localPath, "small.cmf2").getAbsolutePath(), source.getPointer());
    }

    /**
     * The library's gallery tab lists the brand's maps for sale; a tap opens the shop with the id
     * the engine gives this device and the device's code.
     */
    @Test
    public void purchaseItemOpensTheShopWithThisDevice() {
        OpenActivity library = Library.open();
        ExplorerFragment gallery = Library.tab(library, 0);
        // Library.names is the failure message, so a failed wait shows what the tab listed
        // instead.
        assertTrue(Library.names(gallery), Library.settle(() -> Library.find(gallery, "Buy a map") != null, 3000));

        Library.tap(gallery, "Buy a map");
        // No wait comes before this read: Library.tap already idles the main looper, and the shop
        // intent is expected to be queued by then.
        Intent shop = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://localhost/carrymap/buy?device_id=" + Catalog.DEVICE_ID + "&device_code="
                + new DeviceInfo(library).getDeviceModel(), shop.getDataString());
    }
}
