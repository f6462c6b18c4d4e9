/*
 * Exercises row actions of the explorer screens end to end under Robolectric with the Catalog
 * shadow: locking an unlocked map again, downloading a gallery map again and cancelling it,
 * sharing a project as a map package and importing it back twice, and sharing an online service's
 * address. Each test first writes its files or records, then opens a screen and waits with
 * Library.settle for the rows. It acts through Library's tap, action, choose or pick helpers. It
 * reads the outcome from dialogs, item states, started intents, a bound DownloadMapService, or the
 * files left in the library folders.
 */
package com.zenvozo.carrymap.jobs.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.AGSPlaceManager;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.action.LockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.PlaceActions;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.CatalogManager;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager;
import com.zenvozo.carrymap.base.core.service.DownloadMapService;
import com.zenvozo.carrymap.base.ui.screen.explorer.AddActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.BaseMapActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.PlaceFragment;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.CloudSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.security.model.Password;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Row actions of the library: lock a map again, download a gallery map again and cancel, share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Catalog.class)
public class LibraryActionsTest {

    private static MaterialDialog dialog() {
        // Casts the latest dialog, so this throws ClassCastException when the latest dialog is of
        // another kind.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The state icon of the row, once the list has worked out the item's state. */
    private static View state(ExplorerFragment fragment, String name) {
        // The icon belongs to a row view rebuilt by Library.row. The wait ends when either tag is
        // set, the one for the source's state or the one for the item's state.
        View row = Library.row(fragment, name);
        View icon = row.findViewById(R.id.lst_explorer_item_img_state);
        assertTrue(Library.settle(() -> icon.getTag(R.id.frg_explorer_key_tag_source_state) != null
                || icon.getTag(R.id.frg_explorer_key_tag_item_state) != null, 3000));
        return icon;
    }

    @Test
    public void unlockedMapIsLockedAgain() throws Exception {
        Catalog.reset(1); // password
        File map = Library.put("secret.cmf2", new byte[]{1});
        // The accepted key is built from the password and the file's modification time, so it can
        // only be computed after put has written the file.
        Catalog.accepted = Password.cmf("1234", map.lastModified()).toString();
        OpenActivity library = Library.open();
        ExplorerFragment maps = Library.tab(library, 1);
        assertTrue(Library.settle(() -> Library.find(maps, "secret.cmf2") != null, 3000));

        // Tapping the locked map is expected to open the unlock dialog, whose input takes the
        // password.
        Library.tap(maps, "secret.cmf2");
        MaterialDialog unlock = dialog();
        unlock.getInputEditText().setText("1234");
        unlock.getActionButton(DialogAction.POSITIVE).performClick();
        Library.settle(() -> false, 300);
        // A closed dialog and a LockAction state show that the password was taken; the item now
        // offers locking.
        assertFalse(unlock.isShowing());
        assertTrue(Library.item(maps, "secret.cmf2").getState() instanceof LockAction);

        // The state icon opens the lock confirmation, and confirming it must turn the state back
        // to UnlockAction.
        state(maps, "secret.cmf2").performClick();
        assertEquals(Library.string(R.string.dlg_btn_lock_message), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Library.settle(() -> false, 200);
        assertTrue(Library.item(maps, "secret.cmf2").getState() instanceof UnlockAction);
        // The key is forgotten: the map, looked at anew, stays locked without trying it.
        Catalog.keys.clear();
        assertTrue(new com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem.Builder()
                .build(new com.zenvozo.carrymap.controls.core.explorer2.source.FileSource(map, "cmf2"))
                .getState() instanceof UnlockAction);
        assertFalse(Catalog.keys.contains(Catalog.accepted));
    }

    @Test
    public void galleryMapIsDownloadedAgainAndTheDownloadCancelled() throws Exception {
        android.app.Application app = Host.start();
        // A local small.cmf2 exists before the gallery opens, and the last check expects it to
        // outlast the cancelled download.
        Library.put("small.cmf2", new byte[]{1});
        new CatalogManager(app).writeCatalog(new Gson().fromJson("{items:["
                        + "{name:'small.cmf2',title:'Small',url:'http://localhost/small.cmf2',size:10}]}",
                com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.Catalog.class));
        AddActivity add = Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class)).setup().get();
        ExplorerFragment gallery = Library.tab(add, 0);
        assertTrue(Library.settle(() -> Library.find(gallery, "small.cmf2") != null, 3000));
        // getNextStartedService removes each intent, so this empties the queue, and the intent
        // read after the confirmation comes from the refresh.
        while (shadowOf(add).getNextStartedService() != null) {
            // services the library started on its own
        }

        Library.action(gallery, "small.cmf2", Library.string(R.string.action_refresh));
        // The confirmation text is msg_confirm_refresh, formatted with the item's display name.
        assertEquals(Library.string(R.string.msg_confirm_refresh,
                Library.item(gallery, "small.cmf2").getName().toString()), Library.alert());
        // The started intent is read straight after the click, with no wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(add).getNextStartedService();
        assertEquals(DownloadMapService.class.getName(), download.getComponent().getClassName());

        // The host hands the started intent to the running service the library is bound to.
        DownloadMapService[] service = new DownloadMapService[1];
        // BIND_AUTO_CREATE creates the service, and its binder yields the instance. A one-element
        // array holds it because the anonymous class can only capture effectively final locals.
        app.bindService(new Intent(app, DownloadMapService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((DownloadMapService.DownloadMapBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // settle pumps the main looper until the connection callback has stored the service.
        assertTrue(Library.settle(() -> service[0] != null, 1000));
        // Robolectric only records started services, so the intent is handed to the running
        // service by hand, with flags 0 and start id 1.
        service[0].onStartCommand(download, 0, 1);
        // The gallery item's source must be a CloudSource; the service is asked about that same
        // source.
        CloudSource source = (CloudSource) Library.item(gallery, "small.cmf2").getSource();
        assertTrue(service[0].isSourceDownloading(source));

        // While the download runs, the row shows its downloading area, and a click on that area is
        // expected to cancel it.
        View downloading = Library.row(gallery, "small.cmf2").findViewById(R.id.lst_explorer_rel_downloading);
        assertEquals(View.VISIBLE, downloading.getVisibility());
        downloading.performClick();
        assertTrue(Library.settle(() -> !service[0].isSourceDownloading(source), 3000));
        // The local copy written at the start must still exist after the cancel.
        assertTrue(new File(LocalManager.localPath, "small.cmf2").exists());
    }

    @Test
    public void projectIsSharedAsAMapPackageThatImportsBack() throws Exception {
        Catalog.reset(0);
        File map = Library.put("city.cmf2", new byte[]{1, 2, 3});
        File dir = new File(new LocalManager().myProjectPath, "trip");
        dir.mkdirs();
        // The project file names the map by its absolute path, so the share must pack that map
        // with the workspace.
        java.nio.file.Files.write(new File(dir, "trip.prj").toPath(), ("<workspace><layers><layer type=\"cmf2\" source=\""
                + map.getAbsolutePath() + "\"/></layers></workspace>").getBytes());
        OpenActivity library = Library.open();
        ExplorerFragment maps = Library.tab(library, 1);
        assertTrue(Library.settle(() -> Library.find(maps, "trip") != null, 3000));

        // The main thread waits while the package is written, and memory is collected before the
        // export's result reaches it: the flow's view must still be there to offer the file.
        Library.choose(maps, "trip", Library.string(R.string.action_share));
        // choose leaves the main looper unpumped, so only background work can write the package.
        // This loop waits in real time, up to 15 seconds, for a .cmprj file to appear in the
        // temporary folder.
        for (long end = System.currentTimeMillis() + 15000; packaged() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        System.gc();
        // If no chooser is started, the failure message shows the current dialog's title and text.
        assertTrue(dialog().getTitleView().getText() + " / " + dialog().getContentView().getText(),
                Library.settle(() -> shadowOf(library).peekNextStartedActivity() != null, 15000));
        Intent chooser = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared stream is the URI inside the chooser's wrapped intent, and its last segment
        // must name a .cmprj file.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getLastPathSegment().endsWith(".cmprj"));

        // The shared package, handed back to the library, becomes a project with its own copy of
        // the map, which the next import leaves in place.
        File shared = packaged();
        // The picker is handed a copy in the activity's cache directory, so the package in the
        // temporary folder stays as written.
        File handed = new File(library.getCacheDir(), "trip.cmprj");
        java.nio.file.Files.copy(shared.toPath(), handed.toPath());
        File first = imported(library, maps, handed, dir);
        // The second import lists the first project folder as known, so it must yield a different,
        // new folder.
        File second = imported(library, maps, handed, dir, first);
        assertFalse(first.equals(second));
        ProjectManager project = new ProjectManager(new FileSource(new File(first, first.getName() + ".prj")));
        // The first layer's pointer is resolved against the project's source. Its parent must be
        // the new project folder and its length the 3 bytes of city.cmf2, showing that the map was
        // copied in.
        File copy = new File(project.getWorkspace().getLayers().get(0).getPointer(project.getSource()));
        assertEquals(first, copy.getParentFile());
        assertEquals(3, copy.length());
    }

    /** The map package that a share wrote, or null while there is none. */
    private static File packaged() throws Exception {
        // Walks the temporary folder recursively and returns the first path that ends in .cmprj.
        // Try-with-resources closes the walk's stream.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(new File(LocalManager.temporaryPath).toPath())) {
            return files.filter(path -> path.toString().endsWith(".cmprj")).findFirst().map(java.nio.file.Path::toFile).orElse(null);
        }
    }

    /** Picks the package in the library and waits for the project folder it makes. */
    private static File imported(OpenActivity library, ExplorerFragment maps, File packageFile, File... known) throws Exception {
        // known lists the project folders that existed before, and only a folder outside that list
        // counts as made by this import.
        java.util.List<File> before = java.util.Arrays.asList(known);
        Library.pick(library, maps, packageFile);
        File[] made = new File[1];
        // The wait succeeds once a new folder holds a .prj named after itself and the latest
        // dialog is a MaterialDialog reporting the package import. The current alert text is the
        // failure message.
        assertTrue(Library.alert(), Library.settle(() -> {
            for (File folder : new File(LocalManager.myProjectPath).listFiles()) {
                if (!before.contains(folder) && new File(folder, folder.getName() + ".prj").isFile()) {
                    made[0] = folder;
                    // made[0] is set as soon as the folder appears, even while the dialog is not
                    // yet shown; later passes set it again.
                    return ShadowDialog.getLatestDialog() instanceof MaterialDialog && Library.string(R.string.msg_file_mappackage_import)
                            .equals(String.valueOf(dialog().getContentView().getText()));
                }
            }
            return false;
        }, 5000));
        // Dismissing the report means the next import's check waits for a fresh dialog.
        dialog().dismiss();
        return made[0];
    }

    @Test
    public void onlineServiceIsSharedAsItsAddress() throws Exception {
        android.app.Application app = Host.start();
        String url = "https://maps.example.com/arcgis/rest/services/Topo/MapServer";
        // The service is recorded before BaseMapActivity is built, so its fragment lists Topo on
        // first load.
        new AGSPlaceManager().putAGS("Topo", url, Place.Type.ARC_GIS_ITEM);
        BaseMapActivity baseMaps = Robolectric.buildActivity(BaseMapActivity.class,
                new Intent(app, BaseMapActivity.class)).setup().get();
        PlaceFragment places = (PlaceFragment) baseMaps.getFragment();
        assertTrue(Library.settle(() -> Library.find(places, "Topo") != null, 3000));

        // The action button is clicked first, then the share entry is taken from PlaceActions
        // directly, as Library.choose does for items; it must be the first entry.
        Library.row(places, "Topo").findViewById(R.id.lst_explorer_item_img_action).performClick();
        Item item = Library.item(places, "Topo");
        Actions actions = new PlaceActions(false).create(item);
        assertEquals(Library.string(R.string.action_share), String.valueOf(actions.get(0).getDescription()));
        places.onActionClick(item, actions.get(0));
        Intent chooser = shadowOf(baseMaps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's wrapped intent must carry the service address as EXTRA_TEXT.
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
