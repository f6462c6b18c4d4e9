/*
 * Runs the library's everyday jobs from the launcher path under Robolectric with the Catalog
 * shadow: opening a map, failed imports, delete, share, search, rename, clearing autosaved
 * projects, forgetting a folder, adding picked files, and choosing among projects that use a map.
 * Most tests go through listed. It resets the shadow, writes the named files, opens the library
 * into the library field, and waits until the last name is shown. Results are checked on disk, in
 * the list through Library.find, in alerts and dialogs, and in the activities the library starts.
 */
package com.zenvozo.carrymap.jobs.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.appcompat.widget.SearchView;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Jobs of the library screen, reached from the launcher. Tabs: 0 maps, 1 data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Catalog.class)
public class LibraryJobsTest {

    /**
     * Pager positions of the maps and data tabs, as passed to Library.tab.
     */
    private static final int MAPS = 1;
    private static final int DATA = 2;

    /**
     * Set by listed; tests read started activities from its shadow.
     */
    private OpenActivity library;

    private ExplorerFragment listed(int tab, String... names) throws Exception {
        Catalog.reset(0);
        for (String name : names) {
            Library.put(name, new byte[]{1, 2, 3});
        }
        library = Library.open();
        ExplorerFragment fragment = Library.tab(library, tab);
        // names must hold at least one entry, or names[names.length - 1] throws. Only the last
        // name is awaited.
        assertTrue("listed", Library.settle(() -> Library.find(fragment, names[names.length - 1]) != null, 3000));
        return fragment;
    }

    @Test
    public void tapOnMapOpensItInTheMapScreen() throws Exception {
        ExplorerFragment maps = listed(MAPS, "city.cmf2");
        Library.tap(maps, "city.cmf2");
        // The wait's result is not asserted. The null check below reports the current alert
        // instead, which shows why no activity started.
        Library.settle(() -> shadowOf(library).peekNextStartedActivity() != null, 3000);
        Intent next = shadowOf(library).getNextStartedActivity();
        assertNotNull("alert: " + Library.alert(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.KEY_ACTION_ADD_LAYERS, next.getAction());
        assertTrue(next.hasExtra(MainActivity.KEY_INTENT_LAYERS_KEEPER));
        assertTrue(Catalog.paths.contains(new File(LocalManager.localPath, "city.cmf2").getAbsolutePath()));
    }

    @Test
    public void importsEndInTheEngineAndReportItsAnswer() throws Exception {
        new LocalManager();
        // The zip holds one two-byte roads.shp entry and is written before listed opens the
        // screen. It is awaited on its own, because listed only waits for walk.gpx.
        File zip = new File(LocalManager.localPath, "roads.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("roads.shp"));
            out.write(new byte[]{1, 2});
            out.closeEntry();
        }
        ExplorerFragment data = listed(DATA, "places.kmz", "walk.gpx");
        assertTrue(Library.settle(() -> Library.find(data, "roads.zip") != null, 2000));
        // Each step waits for its own message resource in the latest alert, so an alert left from
        // the step before cannot end the next wait unless it shows that same text.
        Library.tap(data, "places.kmz");
        assertTrue(Library.settle(() -> Library.string(R.string.msg_open_failed_kmz_file).equals(Library.alert()), 3000));
        // The KMZ goes into a new GeoPackage in the library, named after it.
        assertTrue(Catalog.paths.toString(), Catalog.paths.stream().anyMatch(path ->
                path.startsWith(new File(LocalManager.localPath, "places").getAbsolutePath()) && path.endsWith(".gpkg")));
        Library.tap(data, "walk.gpx");
        assertTrue(Library.settle(() -> Library.string(R.string.msg_open_failed_gpx_file).equals(Library.alert()), 3000));
        assertTrue(Catalog.paths.contains(new File(LocalManager.localPath, "walk.gpx").getAbsolutePath()));
        Library.tap(data, "roads.zip");
        assertTrue(Library.settle(() -> Library.string(R.string.msg_import_failed).equals(Library.alert()), 3000));
    }

    @Test
    public void deleteAsksByKindThenRemovesTheFile() throws Exception {
        // project returns the .prj file, and its parent is the project folder. An extra
        // .graphic_notes.gpkg is written there, so the delete must remove a folder that is not
        // empty.
        File trip = project(new LocalManager().myProjectPath, "trip");
        java.nio.file.Files.write(new File(trip.getParentFile(), ".graphic_notes.gpkg").toPath(), new byte[]{1});
        ExplorerFragment maps = listed(MAPS, "city.cmf2", "keep.cmf2");
        assertTrue(Library.settle(() -> Library.find(maps, "trip") != null, 2000));
        Library.action(maps, "city.cmf2", Library.string(R.string.action_delete));
        // Deleting a map file asks with msg_delete_cmf_gpkg_file_in_project, and deleting a
        // project asks with msg_delete_project; each is confirmed.
        assertEquals(Library.string(R.string.msg_delete_cmf_gpkg_file_in_project), Library.alert());
        confirm();
        Library.action(maps, "trip", Library.string(R.string.action_delete));
        assertEquals(Library.string(R.string.msg_delete_project), Library.alert());
        confirm();

        // The project goes with its folder: a rescan lists neither it nor the folder.
        ExplorerFragment rescanned = Library.tab(Library.open(), MAPS);
        // The second Library.open builds a fresh screen that scans the folders anew, and keep.cmf2
        // appearing marks that scan as done.
        assertTrue(Library.settle(() -> Library.find(rescanned, "keep.cmf2") != null, 3000));
        assertNull(Library.names(rescanned), Library.find(rescanned, "trip"));
        assertNull(Library.find(rescanned, "city.cmf2"));
        // The whole trip folder must be gone, including the extra file.
        assertFalse(trip.getParentFile().exists());
    }

    /**
     * Clicks the latest alert's positive button, then pumps for 200 ms so the confirmed action has
     * run.
     */
    private static void confirm() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Library.settle(() -> false, 200);
    }

    @Test
    public void deleteOfOtherFileConfirmsAndRemoves() throws Exception {
        ExplorerFragment data = listed(DATA, "places.kmz");
        Library.action(data, "places.kmz", Library.string(R.string.action_delete));
        assertEquals(Library.string(R.string.msg_confirm_delete), Library.alert());
        confirm();
        // The row must also leave the same screen, without a rescan.
        assertFalse(new File(LocalManager.localPath, "places.kmz").exists());
        assertNull(Library.find(data, "places.kmz"));
    }

    @Test
    public void shareOfFileSendsACopy() throws Exception {
        ExplorerFragment data = listed(DATA, "walk.gpx");
        Library.action(data, "walk.gpx", Library.string(R.string.action_share));
        assertTrue(Library.settle(() -> shadowOf(library).peekNextStartedActivity() != null, 3000));
        Intent chooser = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing writes a copy named walk.gpx into the temporary folder.
        assertTrue(new File(LocalManager.temporaryPath, "walk.gpx").exists());
    }

    @Test
    public void searchFiltersTheList() throws Exception {
        ExplorerFragment data = listed(DATA, "places.kmz", "walk.gpx");
        // The search view is opened through its options menu item, and setQuery with submit true
        // applies the filter.
        shadowOf(library).clickMenuItem(R.id.menu_edt_search);
        SearchView search = data.getSearchView();
        search.setQuery("wal", true);
        // The wait is for places.kmz to leave the list, because "wal" matches only walk.gpx.
        assertTrue(Library.names(data), Library.settle(() -> Library.find(data, "places.kmz") == null, 3000));
        assertNotNull(Library.find(data, "walk.gpx"));
    }

    /**
     * Creates folder/name and writes a minimal workspace to name.prj inside it. It returns the
     * .prj file, not the folder, so callers take the folder as its parent.
     */
    private static File project(String folder, String name) throws Exception {
        new LocalManager();
        File dir = new File(folder, name);
        dir.mkdirs();
        File file = new File(dir, name + ".prj");
        java.nio.file.Files.write(file.toPath(), "<workspace/>".getBytes());
        return file;
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void renameProjectMovesItsFolder() throws Exception {
        project(new LocalManager().myProjectPath, "trip");
        ExplorerFragment maps = listed(MAPS, "city.cmf2");
        assertTrue(Library.settle(() -> Library.find(maps, "trip") != null, 2000));
        Library.action(maps, "trip", Library.string(R.string.action_rename_prj));
        dialog().getInputEditText().setText("journey");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Renaming moves both folder and file: journey/journey.prj must exist and the trip folder
        // must be gone.
        File renamed = new File(LocalManager.myProjectPath, "journey/journey.prj");
        assertTrue(Library.settle(renamed::exists, 3000));
        assertFalse(new File(LocalManager.myProjectPath, "trip").exists());
    }

    @Test
    public void clearAutosavedAndForgetFolder() throws Exception {
        File auto = project(new LocalManager().autosavedProjectPath, "auto1");
        // Trips sits beside the library folder, reached through .. from localPath, and is
        // registered as a custom folder in canonical form.
        File trips = new File(LocalManager.localPath, "../Trips");
        new File(trips, "far.cmf2").getParentFile().mkdirs();
        java.nio.file.Files.write(new File(trips, "far.cmf2").toPath(), new byte[]{1});
        new LocalManager().putCustomFolder(new FileSource(trips.getCanonicalFile()));
        ExplorerFragment maps = listed(MAPS, "city.cmf2");
        assertTrue(Library.settle(() -> Library.find(maps, "auto1") != null
                && Library.find(maps, "far.cmf2") != null, 2000));

        // The autosaved block is found by its resource title, and the custom folder's block by the
        // folder's name, Trips.
        Library.groupAction(maps, Library.string(R.string.frg_explorer_block_autosaved_projects),
                Library.string(R.string.action_clear_folder));
        assertEquals(Library.string(R.string.dlg_remove_all_autosaved_projects),
                dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Checked without a wait: the folder and row must be gone as soon as the confirmation
        // click returns.
        assertFalse(auto.getParentFile().exists());
        assertNull(Library.find(maps, "auto1"));

        Library.groupAction(maps, "Trips", Library.string(R.string.action_forget_folder));
        // The custom folder list must be empty at once, while the list's update is waited for.
        assertTrue(new LocalManager().getCustomFolders().isEmpty());
        assertTrue(Library.settle(() -> Library.find(maps, "far.cmf2") == null, 2000));
    }

    @Test
    public void addDataTakesPickedFilesOfItsKinds() throws Exception {
        ExplorerFragment data = listed(DATA, "places.kmz");
        // Files are picked from the activity's cache directory, outside the library, so an
        // accepted one must appear as a copy in localPath.
        File hike = new File(library.getCacheDir(), "hike.gpx");
        java.nio.file.Files.write(hike.toPath(), "<gpx/>".getBytes());
        Library.pick(library, data, hike);
        assertTrue(Library.settle(() -> new File(LocalManager.localPath, "hike.gpx").exists(), 3000));

        File text = new File(library.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "x".getBytes());
        Library.pick(library, data, text);
        // A .txt file must be refused with the not-supported alert and must not be copied.
        assertTrue(Library.settle(() -> Library.string(R.string.msg_file_is_not_supported).equals(Library.alert()), 3000));
        assertFalse(new File(LocalManager.localPath, "notes.txt").exists());
    }

    @Test
    public void mapWithProjectsOffersThemAndOpensTheChosenOne() throws Exception {
        File map = Library.put("city.cmf2", new byte[]{1});
        File trip = project(new LocalManager().myProjectPath, "trip");
        // The project is rewritten to reference the map's absolute path, so the map now has a
        // project that uses it.
        java.nio.file.Files.write(trip.toPath(), ("<workspace><layers><layer type=\"cmf2\" source=\""
                + map.getAbsolutePath() + "\"/></layers></workspace>").getBytes());
        ExplorerFragment maps = listed(MAPS, "city.cmf2");
        Library.tap(maps, "city.cmf2");
        // Waits for an alert that carries a custom view, the chooser shown when the map is tapped.
        assertTrue(Library.settle(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView() != null, 3000));
        android.view.ViewGroup chooser = (android.view.ViewGroup) shadowOf(
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The choices are the last child of the dialog's view. Two entries are expected, and
        // position 1 is the one that must open the trip project.
        android.widget.ListView choices = (android.widget.ListView) chooser.getChildAt(chooser.getChildCount() - 1);
        assertEquals(2, choices.getCount());
        choices.performItemClick(null, 1, 1);
        assertTrue(Library.settle(() -> shadowOf(library).peekNextStartedActivity() != null, 3000));
        Intent next = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The started MainActivity must carry the project source, and its pointer must be the
        // trip.prj path.
        assertEquals(trip.getAbsolutePath(), ((com.zenvozo.carrymap.controls.core.explorer2.source.Source)
                next.getSerializableExtra(MainActivity.KEY_INTENT_PROJECT_SOURCE)).getPointer());
    }
}
