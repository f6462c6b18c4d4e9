/*
 * Tests the map's actions menu on a project opened through MapScreen.openProject, with a workspace
 * that names a single layer. Each test waits for the map to draw, opens the menu and clicks one of
 * its three items by index. It then checks the item's effect: a row in the bookmarks file, a
 * PDFActivity started with a file written by the PdfPages shadow, or a chooser carrying the
 * project file. The static engine state in EngineShadow, TrackLayerEngine and PackageEngine is set
 * before the project opens, so the screen finds it when it loads.
 */
package com.zenvozo.carrymap.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.TemplateActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.pdf.PDFActivity;
import com.zenvozo.carrymap.bookmarks.create.repository.BookmarkRepository;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.legend.PackageEngine;
import com.zenvozo.carrymap.jobs.track.TrackEngine;
import com.zenvozo.carrymap.jobs.track.TrackLayerEngine;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The map's actions menu (the dots button) on a drawn project map with a known spatial reference:
 * add a bookmark, export to PDF and share the project.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsMenuTest {

    /**
     * Set by pick; the tests use it for dialogs, started activities and the bookmarks directory.
     */
    private MainActivity main;
    /**
     * The drawn map view; the PDF test searches under it for the GL surface whose renderer it
     * drives.
     */
    private MapView map;

    /**
     * Opens the project "trip" holding the one layer, lets the map draw, and picks the menu's item
     * at the given place: bookmark, PDF, project share.
     */
    private void pick(String type, File source, int item) throws Exception {
        // Set before opening, so the map already has its spatial reference when it draws.
        EngineShadow.mapReference = 4326;
        // The workspace XML holds a single layer element built from the type and the source's
        // absolute path; get() returns the started MainActivity.
        main = MapScreen.openProject("trip", "<workspace><layers><layer type=\"" + type + "\" source=\""
                + source.getAbsolutePath() + "\"/></layers></workspace>").get();
        map = MapScreen.drawn(main);
        View menu = main.getShowActionsFragment().getView();
        // Fails early if the actions fragment is not on screen.
        assertTrue(menu.isShown());
        menu.findViewById(R.id.frg_add_feature_button).performClick();
        // One second of main-looper time, so the opened menu can add its items.
        MapScreen.idle(Duration.ofSeconds(1));
        ViewGroup items = menu.findViewById(R.id.frg_add_feature_menu_linear_layout);
        // Exactly three items, so indexes 0, 1 and 2 are the only valid values of item.
        assertEquals(3, items.getChildCount());
        items.getChildAt(item).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
    }

    /** A GeoPackage layer "points" of the engine. */
    private void pickOnPoints(int item) throws Exception {
        // The file only has to exist; the layer's fields come from the feature class registered
        // with EngineShadow.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "points.gpkg");
        file.createNewFile();
        TrackLayerEngine.reset();
        // Registers the feature class "points" with an FID and a NAME field for the layer to read.
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        // The source path is the package file followed by the table name as a child segment.
        pick("gpkg_layer", new File(file, "points"), item);
    }

    @Test
    @Config(shadows = TrackLayerEngine.class)
    public void bookmarkIsSavedUnderTheTypedName() throws Exception {
        // Index 0 is the bookmark item.
        pickOnPoints(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The name dialog proposes Bookmark_1 for the first bookmark of a project.
        assertEquals("Bookmark_1", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("Camp");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Duration.ZERO runs the tasks already posted without moving the clock on.
        MapScreen.idle(Duration.ZERO);
        // Reads the Bookmarks table from the file in the activity's bookmark directory; each row
        // is a map keyed by field name.
        List<Map<String, Object>> table = TrackEngine.rows(
                BookmarkRepository.Companion.getBookMarksFile(BookmarkRepository.Companion.getDirectory(main)), "Bookmarks");
        assertEquals(1, table.size());
        assertEquals("Camp", table.get(0).get(Field.NAME.getName()));
    }

    @Test
    @Config(shadows = {TrackLayerEngine.class, PdfPages.class})
    public void pdfOfTheMapHasOnePageAndIsShown() throws Exception {
        // Index 1 is the PDF item.
        pickOnPoints(1);
        // The renderer sits in GLSurfaceView's private field mRenderer; reflection lets the test
        // draw frames by hand.
        java.lang.reflect.Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(surface(map));
        Intent next = null;
        // The picture is read when the GL thread draws the next frame.
        for (int i = 0; i < 100 && next == null; i++) {
            // A null GL argument is passed; each frame is followed by a 50 ms sleep and an idle,
            // so work posted back can start the next activity.
            renderer.onDrawFrame(null);
            Thread.sleep(50);
            MapScreen.idle(Duration.ZERO);
            next = shadowOf(main).getNextStartedActivity();
        }
        // At most 100 rounds of 50 ms, about five seconds in all, are spent waiting before this
        // check.
        assertEquals(PDFActivity.class.getName(), next.getComponent().getClassName());
        // The PDF file comes from the intent's parameters extra, which is a
        // PDFActivity.Parameters.FILE.
        File file = ((PDFActivity.Parameters.FILE) next.getSerializableExtra(TemplateActivity.KEY_INTENT_PARAMETERS)).getFile();
        // Read as text, since PdfPages writes only ASCII.
        String pdf = new String(Files.readAllBytes(file.toPath()));
        // One A4 page, portrait as the map is, in points doubled.
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("/Count 1 ") && pdf.contains("/MediaBox [0 0 1190 1683]"));
    }

    @Test
    @Config(shadows = PackageEngine.class)
    public void projectShareReachesTheChooser() throws Exception {
        // A one-byte city.cmf2 file, so the layer source exists on disk.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "city.cmf2");
        Files.write(file.toPath(), new byte[]{1});
        PackageEngine.resetPackages();
        // Index 2 is the project share item.
        pick("cmf2", file, 2);
        // peekNextStartedActivity leaves the intent queued, so the next line still gets it.
        EngineShadow.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared intent sits in the chooser's EXTRA_INTENT and carries the file's Uri in
        // EXTRA_STREAM.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getLastPathSegment().endsWith(".cmprj"));
    }

    /**
     * Depth-first search for the first GLSurfaceView at or under the view; null when there is
     * none.
     */
    private static GLSurfaceView surface(View view) {
        if (view instanceof GLSurfaceView) {
            return (GLSurfaceView) view;
        }
        // The instanceof test is part of the loop condition, so a leaf view ends the loop before
        // any child access.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GLSurfaceView found = surface(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
