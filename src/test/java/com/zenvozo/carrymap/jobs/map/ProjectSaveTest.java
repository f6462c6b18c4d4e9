/*
 * Opens a project through MapScreen.openProject and checks that the app rewrites its .prj file. It
 * does so on pause, and again when the open-library button is pressed after the test has put back
 * a bare workspace. Text holding "<platform" marks a save by the app, as against the
 * "<workspace/>" the test writes. A second test deletes the project file, adds another file to the
 * folder, and checks that a pause writes the project file again and leaves the other file as it
 * was.
 */
package com.zenvozo.carrymap.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The open project is saved when the map screen sleeps and before the library opens, and opens again. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSaveTest {

    /**
     * Returns the file's text, or an empty string when it can't be read, e.g. before it exists, so
     * polling just carries on.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void projectIsSavedOnPauseAndBeforeTheLibraryOpens() throws Exception {
        ActivityController<MainActivity> controller = MapScreen.openProject("trip", "<workspace/>");
        MainActivity main = controller.get();
        // The same path that openProject wrote the workspace to.
        File file = new File(LocalManager.myProjectPath, "trip/trip.prj");
        assertEquals("trip", main.getProjectName());

        controller.pause();
        // until polls until the saved text shows up.
        EngineShadow.until(() -> read(file).contains("<platform"));
        assertTrue(read(file), read(file).contains("<platform"));
        // Pausing also stores the project's name as the recent project in shared preferences.
        assertEquals("trip", main.getSharedPreferences(RecentManager.OPEN_RECENT, 0)
                .getString(OpenActivity.RECENT_PROJECT_NAME, null));

        controller.resume();
        // The bare workspace is put back so that the check after the click shows a fresh save.
        Files.write(file.toPath(), "<workspace/>".getBytes());
        main.findViewById(com.zenvozo.carrymap.R.id.frg_map_btn_open_library).performClick();
        Intent next = MapScreen.started(main);
        assertEquals(OpenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(OpenActivity.RECENT_PROJECT_NEEDS_IGNORE, false));
        assertTrue(read(file), read(file).contains("<platform"));
        assertTrue(main.isFinishing());

        // What was saved opens again from the library.
        assertEquals("trip", MapScreen.openProject("trip", null).get().getProjectName());
    }

    @Test
    public void projectIsSavedIntoItsFolderHoldingOtherFilesButNoProjectFile() throws Exception {
        ActivityController<MainActivity> controller = MapScreen.openProject("hike", "<workspace/>");
        File file = new File(LocalManager.myProjectPath, "hike/hike.prj");
        File other = new File(file.getParentFile(), "notes.txt");
        // The delete has to succeed, so the folder holds no project file before the pause.
        assertTrue(file.delete());
        Files.write(other.toPath(), "notes".getBytes());

        controller.pause();
        EngineShadow.until(() -> read(file).contains("<platform"));
        assertTrue(read(file), read(file).contains("<platform"));
        // The other file must keep its content through the save.
        assertEquals("notes", read(other));
    }
}
