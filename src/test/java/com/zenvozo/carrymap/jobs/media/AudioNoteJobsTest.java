/*
 * Builds a recorded audio note through the map screen and checks its playback and deletion in
 * AudioDialog. recordedNote resets the shadow engine, opens the "points" map, adds a point and
 * taps the mic entry, found by its label among visible views. Two clicks on the record button
 * bracket the recording. Between them the test writes bytes to the recording file and registers a
 * 3 s length for it with ShadowMediaPlayer. The test methods read the dialog's views and wait in
 * fake time with MapScreen.idle.
 */
package com.zenvozo.carrymap.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zenvozo.audio.R;
import com.zenvozo.audio.view.AudioDialog;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * An audio note recorded from the menu of a new point's panel (MenuItem.AttachByMic): the map's
 * add-feature button, Point, then the mic entry opens AudioDialog over AudioFragment/AudioPresenter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class AudioNoteJobsTest {

    /**
     * Set by recordedNote and left visible to the package so NewFeatureAttachmentTest can reach
     * the opened screen after building a note through this class.
     */
    MainActivity activity;

    /** The audio dialog of a new point of the map's GeoPackage layer, after a recording of 3 s. */
    View recordedNote() throws Exception {
        EngineShadow.reset();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        // The engine holds the drawn point, so the new point can be saved.
        EngineShadow.keepEdits = true;
        activity = MapScreen.open("points").get();
        com.zenvozo.carrymap.sdk.view.map.MapView map = MapScreen.drawn(activity);
        // Granted ahead so that tapping the mic entry leads straight to the dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View add = activity.getAddFeatureFragment().getView();
        add.findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_button).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // The first entry of the opened line is Point.
        ((ViewGroup) add.findViewById(com.zenvozo.carrymap.R.id.frg_add_feature_menu_linear_layout)).getChildAt(0).performClick();
        MapScreen.idle(Duration.ofSeconds(2));
        // The label is searched among visible views only, and its nearest ancestor with a click
        // listener is clicked, since the text view itself may have none.
        View mic = clickable(shown(activity.getWindow().getDecorView(), activity.getString(
                com.zenvozo.carrymap.base.R.string.callout_menu_attach_audio)));
        assertNotNull("no mic entry in the new point's menu", mic);
        mic.performClick();
        // Memory collected before the dialog adds its audio view must not lose that view.
        System.gc();
        MapScreen.idle(Duration.ofSeconds(1));
        AudioDialog dialog = null;
        // If several AudioDialogs were found, the last one in the list is kept; none found means
        // the mic entry did not open it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioDialog) {
                dialog = (AudioDialog) f;
            }
        }
        assertNotNull("no audio dialog", dialog);
        View root = dialog.requireView();
        // centralImageView is the record button, and its first click starts a recording so the
        // audio state has a file to return.
        View record = root.findViewById(R.id.centralImageView);
        record.performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // The microphone is a device: what it would have recorded is written here.
        File recorded = dialog.getAudioView().get().getHandler().getAudioState().getFile();
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[64]);
        }
        // ShadowMediaPlayer plays only sources registered with addMediaInfo; this path gets 3000
        // ms of length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The second click ends the recording, and idling for zero time runs only work already
        // due.
        record.performClick();
        MapScreen.idle(Duration.ZERO);
        return root;
    }

    /**
     * Depth-first search for a visible TextView whose text equals text; a view that is not VISIBLE
     * hides its whole subtree, and the first match in child order wins.
     */
    private static TextView shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Walks up from view to the first view with a click listener, and returns null once the chain
     * reaches a parent that is not a View.
     */
    private static View clickable(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void recordedNoteIsPlayedPausedAndSeeked() throws Exception {
        View root = recordedNote();
        TextView action = root.findViewById(R.id.action_tv);
        assertTrue(action.isEnabled());
        // Time left is shown with a minus sign, so 3000 ms left reads -00:00:03.
        assertEquals("-00:00:03", text(root, R.id.unplayedTimeTextView));

        View playPause = root.findViewById(R.id.leftImageView);
        playPause.performClick();
        // 1.1 s of play is just past one second, so the played clock reads 00:00:01.
        MapScreen.idle(Duration.ofMillis(1100));
        assertEquals("00:00:01", text(root, R.id.playedTimeTextView));
        playPause.performClick();
        // While paused, two more seconds pass without the clock moving.
        MapScreen.idle(Duration.ofSeconds(2));
        assertEquals("00:00:01", text(root, R.id.playedTimeTextView));

        // Dragging the seeker to the middle shows 1 s played of 3.
        SeekBar seeker = root.findViewById(R.id.seekBar);
        seeker.setProgress(500);
        // The listener is called by hand with fromUser true, and onStopTrackingTouch ends the
        // drag, as a user's touch would.
        shadowOf(seeker).getOnSeekBarChangeListener().onProgressChanged(seeker, 500, true);
        shadowOf(seeker).getOnSeekBarChangeListener().onStopTrackingTouch(seeker);
        assertEquals("00:00:01", text(root, R.id.playedTimeTextView));
        assertEquals("-00:00:02", text(root, R.id.unplayedTimeTextView));
        // Played on to the end, the player rewinds.
        playPause.performClick();
        MapScreen.idle(Duration.ofSeconds(3));
        assertEquals("00:00:00", text(root, R.id.playedTimeTextView));
        // Reaching the end sets both the clock and the seek bar back to zero.
        assertEquals(0, seeker.getProgress());
    }

    @Test
    public void deletedNoteIsNotAttached() throws Exception {
        View root = recordedNote();
        // rightImageView is the delete button, which first opens a confirmation.
        root.findViewById(R.id.rightImageView).performClick();
        MapScreen.idle(Duration.ZERO);
        DialogFragment confirm = null;
        AudioDialog audio = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioDialog) {
                audio = (AudioDialog) f;
                // The confirmation is tagged DELETE in the child manager of the audio dialog's
                // first child fragment, two managers down.
                confirm = (DialogFragment) f.getChildFragmentManager().getFragments().get(0)
                        .getChildFragmentManager().findFragmentByTag("DELETE");
            }
        }
        assertNotNull("no delete confirmation", confirm);
        // While the confirmation shows, the audio dialog itself is hidden.
        assertFalse(audio.getDialog().isShowing());
        Dialog shown = confirm.getDialog();
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // Confirmed, the note goes with the closed audio dialog.
        assertFalse(shown.isShowing());
        assertFalse(audio.isAdded());
        // No AttachmentsAdd call was ever recorded, so the deleted note never reached the engine.
        assertTrue(EngineShadow.calls.stream().noneMatch(c -> c.startsWith("AttachmentsAdd")));
    }
}
