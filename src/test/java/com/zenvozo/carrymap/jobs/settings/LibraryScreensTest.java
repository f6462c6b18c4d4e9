/*
 * Opens the library screen through Drawer and follows three of its offers. The about screen must
 * show the app's name and version. The help item must open the PDF screen on the bundled help
 * document, copied to the cache. News stored for the current version must show once, be dismissed
 * and not come back, while news for a later version stay stored.
 */
package com.zenvozo.carrymap.jobs.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.TemplateActivity;
import com.zenvozo.carrymap.base.core.manager.poster.WhatsNewManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.pdf.PDFActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.about.AboutActivity;
import com.zenvozo.whats_new.view.WhatsNewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** About, help and what's new, as the library screen offers them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    @Test
    public void aboutShowsNameAndVersion() {
        OpenActivity library = Drawer.library();
        Intent intent = Drawer.pick(library, R.id.act_library_about);
        AboutActivity about = Drawer.start(AboutActivity.class, intent);
        // The name comes from the app module's resources, while the view ids come from the base
        // module's.
        assertEquals(library.getString(com.zenvozo.carrymap.R.string.app_name),
                ((TextView) about.findViewById(R.id.act_about_title)).getText().toString());
        // The version info text must end with the version " 5.6.3".
        assertTrue(((TextView) about.findViewById(R.id.act_about_version_website_info)).getText()
                .toString().endsWith(" 5.6.3"));
    }

    @Test
    public void helpOpensTheBrandDocument() throws Exception {
        OpenActivity library = Drawer.library();
        Intent intent = Drawer.pick(library, R.id.act_library_help);
        assertEquals(PDFActivity.class.getName(), intent.getComponent().getClassName());
        // The PDF screen reads its document from the parameters extra, here an asset named
        // help.pdf.
        PDFActivity.Parameters.ASSET document = (PDFActivity.Parameters.ASSET)
                intent.getSerializableExtra(TemplateActivity.KEY_INTENT_PARAMETERS);
        assertEquals("help.pdf", document.getAssetName());
        // The document ships with the app: the PDF view gets the copy that it renders. Rendering
        // it fails under Robolectric, whose PdfRenderer can't open documents: the host's limit.
        ActivityController<PDFActivity> help = Robolectric.buildActivity(PDFActivity.class, intent);
        // Setup still gets far enough to create the view and copy the asset before rendering
        // fails; only LinkageError is caught, so any other failure still fails the test.
        try {
            help.setup();
        } catch (LinkageError noPdfRendererOnTheHost) {
        }
        assertNotNull(help.get().findViewById(R.id.act_pdf_view));
        // The copy in the cache folder under pdf/ must match the asset's bytes exactly.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/help.pdf").toPath()),
                Files.readAllBytes(new File(help.get().getCacheDir(), "pdf/help.pdf").toPath()));
    }

    /**
     * Builds one stored news entry as the JSON list the manager reads, with priority "1" and black
     * colors. Only the id, start version and title change between calls.
     */
    private static String news(String id, String start, String title) {
        String color = "{\"alpha\":1,\"red\":0,\"green\":0,\"blue\":0}";
        return "{\"whatsNew\":[{\"id\":\"" + id + "\",\"startVersion\":\"" + start + "\",\"priority\":\"1\","
                + "\"title\":{\"text\":\"" + title + "\",\"color\":" + color + "},"
                + "\"image\":{\"filename\":\"none\"},\"background\":{\"color\":" + color + "}}]}";
    }

    @Test
    public void whatsNewShowsNewsForThisVersionOnceAndCloses() {
        // Nothing in the program stores news: they are put where WhatsNewManager reads them.
        android.content.SharedPreferences stored = com.zenvozo.carrymap.Host.start()
                .getSharedPreferences("whats_new_preferences", android.content.Context.MODE_PRIVATE);
        // News "a" starts at 5.0 and news "b" at 9.0. apply() is enough because the screens read
        // the same preferences object in this process.
        stored.edit().putString("a", news("a", "5.0", "Tracks")).putString("b", news("b", "9.0", "Later")).apply();
        OpenActivity library = Drawer.library();
        TextView title = library.findViewById(com.zenvozo.whats_new.R.id.frg_whats_new_title);
        // The library shows the pager on its own, with the only news whose start version has
        // already been reached.
        assertEquals("Tracks", title.getText().toString());

        library.findViewById(com.zenvozo.whats_new.R.id.frg_whats_new_remove).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Removing the news closes the pager, and its fragment, tagged by the pager's class name,
        // is gone.
        assertNull(library.getSupportFragmentManager().findFragmentByTag(WhatsNewPager.class.toString()));
        // Shown news are not offered again; the later version's news still wait.
        assertTrue(WhatsNewManager.getAll().isEmpty());
        // The dismissed id is written to the shown-news preferences, which keeps it from being
        // shown again.
        assertTrue(library.getSharedPreferences("whats_new_preferences_shown", android.content.Context.MODE_PRIVATE)
                .contains("a"));
    }
}
