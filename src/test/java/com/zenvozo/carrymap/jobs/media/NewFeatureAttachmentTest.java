package com.zenvozo.carrymap.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvozo.audio.R;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * An audio note attached to a point still being created waits as a new attachment, and is written
 * under the oid the point gets once it is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class NewFeatureAttachmentTest {

    @Test
    public void noteOfANewPointIsWrittenUnderItsOidOnSave() throws Exception {
        // The helper runs on a plain instance; recordedNote sets its activity field.
        AudioNoteJobsTest screen = new AudioNoteJobsTest();
        // action_tv attaches the recorded note to the point that is still unsaved.
        screen.recordedNote().findViewById(R.id.action_tv).performClick();
        MapScreen.idle(Duration.ofSeconds(1));
        // The point has no oid yet, so nothing is written to the engine.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().noneMatch(c -> c.startsWith("AttachmentsAdd")));

        // Cleared so call indexes count from the save.
        EngineShadow.calls.clear();
        screen.activity.findViewById(com.zenvozo.carrymap.base.R.id.featureCreationViewButtonSave).performClick();
        EngineShadow.until(() -> EngineShadow.calls.stream().anyMatch(c -> c.startsWith("AttachmentsAdd")));
        // The engine's insert answers 1000 plus the number of calls it has heard.
        long oid = 1001 + EngineShadow.calls.indexOf(EngineShadow.calls.stream()
                .filter(c -> c.startsWith("TableInsert")).findFirst().get());
        String add = EngineShadow.calls.stream().filter(c -> c.startsWith("AttachmentsAdd")).findFirst().get();
        // For example, TableInsert at index 2 is the third call heard, so its answer is 1003 and
        // the note must be added under oid 1003.
        assertTrue(add, add.matches("AttachmentsAdd " + oid + " audio_\\S+\\.m4a \\S+"));
        // The note is written once, not again for each pending attachment.
        assertEquals(1, EngineShadow.calls.stream().filter(c -> c.startsWith("AttachmentsAdd")).count());
    }
}
