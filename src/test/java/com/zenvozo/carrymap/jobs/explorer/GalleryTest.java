package com.zenvozo.carrymap.jobs.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.CatalogManager;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.Catalog;
import com.zenvozo.carrymap.base.core.service.DownloadMapService;
import com.zenvozo.carrymap.base.ui.screen.explorer.AddActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Maps of the gallery catalogue last sent are downloaded when tapped, if they fit on the device. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void tapDownloadsAMapThatFitsAndRefusesOneThatDoesNot() {
        android.app.Application app = Host.start();
        new LocalManager();
        new CatalogManager(app).writeCatalog(new Gson().fromJson("{items:["
                + "{name:'small.cmf2',title:'Small',url:'http://localhost/small.cmf2',size:10},"
                + "{name:'huge.cmf2',title:'Huge',url:'http://localhost/huge.cmf2',size:" + Long.MAX_VALUE / 2 + "}]}",
                Catalog.class));
        AddActivity add = Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class)).setup().get();
        ExplorerFragment gallery = Library.tab(add, 0);
        assertTrue(Library.settle(() -> Library.find(gallery, "small.cmf2") != null, 3000));

        while (shadowOf(add).getNextStartedService() != null) {
            // services the library started on its own
        }
        Library.tap(gallery, "huge.cmf2");
        assertTrue(Library.settle(() -> Library.string(R.string.msg_no_available_memory_to_load_map)
                .equals(Library.alert()), 3000));
        assertNull(shadowOf(add).getNextStartedService());

        Library.tap(gallery, "small.cmf2");
        assertTrue(Library.settle(() -> shadowOf(add).peekNextStartedService() != null, 3000));
        Intent download = shadowOf(add).getNextStartedService();
        assertEquals(DownloadMapService.class.getName(), download.getComponent().getClassName());
        Source source = (Source) download.getSerializableExtra(DownloadMapService.KEY_INTENT_SOURCE);
        assertEquals(new File(LocalManager.localPath, "small.cmf2").getAbsolutePath(), source.getPointer());
    }
}
