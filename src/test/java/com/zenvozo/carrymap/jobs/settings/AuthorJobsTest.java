/*
 * Opens the settings screen from the library's drawer, with the native engine replaced by
 * NativeRecorder, and edits the author through the settings dialog. A name with a slash keeps the
 * dialog's save button disabled, shows the error and stores nothing. A plain name enables save, is
 * stored through SettingsManager and becomes the preference's title.
 */
package com.zenvozo.carrymap.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.basic.BasicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The brand's author setting, edited in the settings screen (shared file names: TrackGpxTest). */
@RunWith(RobolectricTestRunner.class)
public class AuthorJobsTest {

    @Test
    @Config(shadows = NativeRecorder.class)
    public void authorIsEditedInSettingsAndOnlyAValidOneIsStored() {
        // Engine cache size 0 and device id "ID", so the settings page can build without the
        // native library.
        NativeRecorder.reset(0, "ID");
        OpenActivity library = Drawer.library();
        SettingsActivity screen = Drawer.start(SettingsActivity.class, Drawer.pick(library, R.id.act_library_settings));
        BasicFragment page = (BasicFragment) screen.getSupportFragmentManager().findFragmentById(R.id.act_settings_frm_content);
        Preference section = page.findPreference(screen.getString(R.string.settings_section_author_key));
        Preference author = page.findPreference(screen.getString(R.string.settings_author_key));
        // The author section and its preference are both visible, and the section shows its title.
        assertTrue(section.isVisible() && author.isVisible());
        assertEquals(screen.getString(R.string.settings_section_author_title), section.getTitle());

        author.performClick();
        // The dialog opens through the main looper, so it is idled before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.getInputEditText();
        View save = dialog.getActionButton(DialogAction.POSITIVE);
        input.setText("Ann/Lee");
        // The input is checked as it is typed: a slash disables save and sets the error on the
        // field, and the stored author stays empty.
        assertFalse(save.isEnabled());
        assertEquals(screen.getString(R.string.msg_failed_name_author), String.valueOf(input.getError()));
        assertEquals("", new SettingsManager(screen).getAuthor());

        input.setText("Ann");
        assertTrue(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving stores the author, and the preference then shows it as its title.
        assertEquals("Ann", new SettingsManager(screen).getAuthor());
        assertEquals("Ann", author.getTitle());
    }
}
