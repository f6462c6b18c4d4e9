/*
 * Checks that a map file protected by a password shows as locked in the explorer, and that a wrong
 * password keeps it closed. Each test writes the map files, opens the explorer on its second tab,
 * taps an entry and then drives the MaterialDialog prompts directly. Library.settle polls a
 * condition up to a time limit, and the tests rely on it to let background work finish. The first
 * test checks the password prompt, the key the app derives from the typed text, and that no
 * activity starts. The second checks that a project with two locked layers prompts once per layer,
 * in the order the layers are listed.
 */
package com.zenvozo.carrymap.jobs.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.controls.core.security.model.Password;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A protected map asks for its password; a key the engine refuses leaves it closed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Catalog.class)
public class UnlockTest {

    @Test
    public void wrongPasswordKeepsTheMapClosed() throws Exception {
        Catalog.reset(1); // password
        File map = Library.put("secret.cmf2", new byte[]{1});
        OpenActivity library = Library.open();
        ExplorerFragment maps = Library.tab(library, 1);
        // Waits up to 3000 for the file to show up in the list, because the listing loads in the
        // background.
        assertTrue(Library.settle(() -> Library.find(maps, "secret.cmf2") != null, 3000));
        // Before any tap, the entry's state is already an UnlockAction, which is how the explorer
        // marks the file as locked.
        assertTrue(Library.item(maps, "secret.cmf2").getState() instanceof UnlockAction);

        Library.tap(maps, "secret.cmf2");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Library.string(R.string.header_password_required), dialog.getTitleView().getText().toString());
        Catalog.reset(1);
        dialog.getInputEditText().setText("1234");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A condition that never holds makes settle simply wait the full 200 so that the password
        // check can finish. Its false result is deliberately ignored.
        Library.settle(() -> false, 200);

        assertEquals(Library.string(R.string.msg_wrong_password), String.valueOf(dialog.getInputEditText().getError()));
        // The key that was tried is built from the typed text and the file's modification time, so
        // this assertion ties the attempt to exactly "1234" on this map file.
        assertTrue(Catalog.keys.contains(Password.cmf("1234", map.lastModified()).toString()));
        assertTrue(dialog.isShowing());
        // No started activity means the map was not opened after the refused password.
        assertNull(shadowOf(library).getNextStartedActivity());
    }

    /** Cancelling the first locked map's prompt in a project shows the next locked map's prompt. */
    @Test
    public void cancellingOneMapsPromptAsksForTheNextLockedMap() throws Exception {
        Catalog.reset(1); // password
        File a = Library.put("alpha.cmf2", new byte[]{1});
        File b = Library.put("beta.cmf2", new byte[]{2});
        // The project goes in its own "trip" folder under the LocalManager project path, which is
        // where the explorer is expected to list it.
        File dir = new File(new LocalManager().myProjectPath, "trip");
        dir.mkdirs();
        // The project lists alpha before beta by absolute path, and this order is what the prompts
        // below are expected to follow.
        java.nio.file.Files.write(new File(dir, "trip.prj").toPath(), ("<workspace><layers><layer type=\"cmf2\" source=\""
                + a.getAbsolutePath() + "\"/><layer type=\"cmf2\" source=\"" + b.getAbsolutePath()
                + "\"/></layers></workspace>").getBytes());
        OpenActivity library = Library.open();
        ExplorerFragment maps = Library.tab(library, 1);
        assertTrue(Library.settle(() -> Library.find(maps, "trip") != null, 3000));

        Library.tap(maps, "trip");
        // Waits for a MaterialDialog that has an input field, so that some other dialog appearing
        // first does not count as the password prompt.
        assertTrue(Library.settle(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null, 3000));
        MaterialDialog first = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Library.string(R.string.msg_password_map_required, "alpha.cmf2"), first.getContentView().getText().toString());
        first.getActionButton(DialogAction.NEGATIVE).performClick();
        Library.settle(() -> false, 200);

        MaterialDialog second = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checking second != first ensures a new prompt was shown, rather than the cancelled
        // dialog still being the latest one.
        assertTrue("no prompt for the second map", second != first && second.isShowing());
        assertEquals(Library.string(R.string.msg_password_map_required, "beta.cmf2"), second.getContentView().getText().toString());
        second.getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancelling the last prompt still lets the project open, which shows up as a started
        // MainActivity.
        assertTrue(Library.settle(() -> shadowOf(library).peekNextStartedActivity() != null, 3000));
        assertEquals(MainActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }
}
