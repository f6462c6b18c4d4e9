/*
 * Drives the arrow kind of graphic note from the main screen's note menu to its save, over a
 * screen opened on the "points" layer. A recorder registered with DENotification collects what the
 * screen announces, so the start of drawing is read as the first notification and the finish as
 * the second.
 */
package com.zenvozo.carrymap.jobs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.view.GraphicNoteFragment;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Drawing a graphic note from the map screen's note menu, with its colour, and saving it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class GraphicNoteTest {

    @Test
    public void arrowNoteFromTheMenuWithItsColour() throws Exception {
        EngineShadow.reset();
        EngineShadow.featureClass("points", "FID", 8, "NAME", 6);
        MainActivity main = MapScreen.open();
        com.zenvozo.carrymap.jobs.map.MapScreen.drawn(main);
        // Registered before any tap, so the start notification lands at index 0 and the finish at
        // index 1 of this list.
        List<DENotification> told = new ArrayList<>();
        DENotification.register(main, told::add);

        ViewGroup menu = (ViewGroup) main.getGraphicNoteMenuFragment().getView();
        menu.findViewById(R.id.frg_add_feature_button).performClick();
        MapScreen.idle(1000);
        ViewGroup items = menu.findViewById(R.id.frg_add_feature_menu_linear_layout);
        // The menu offers three kinds of note, and index 2 is the one whose type the asserts below
        // expect to be ARROW.
        assertEquals(3, items.getChildCount());
        items.getChildAt(2).performClick();
        MapScreen.idle(1000);

        GraphicNoteFragment note = main.getGraphicNoteFragment();
        assertTrue(note.getState().isPresented());
        assertEquals(GraphicNote.ARROW, note.getState().getType());
        assertEquals(GraphicNote.ARROW, ((DENotification.GraphicNotes.DID_START) told.get(0)).getType());

        // Index 1 of the palette is chosen through the handler, the path a colour tap takes, and
        // the state must then hold that exact value.
        int red = GraphicNote.Companion.getColors()[1];
        note.getHandler().graphicNoteViewColorDidSelect(red);
        assertEquals(red, note.getState().getColor());
        main.findViewById(R.id.graphic_note_save).performClick();
        // Up to 40 rounds of 100 ms looper idling plus a real 25 ms sleep wait for the finish.
        // Idling only advances the main looper, and the sleep gives other threads wall time.
        for (int i = 0; i < 40 && told.size() < 2; i++) {
            MapScreen.idle(100);
            Thread.sleep(25);
        }
        assertFalse(note.getState().isPresented());
        DENotification.GraphicNotes.DID_FINISH finish = (DENotification.GraphicNotes.DID_FINISH) told.get(1);
        assertEquals(GraphicNote.ARROW, finish.getType());
        // The engine shadow draws nothing, so no arrow was drawn to save.
        assertFalse(finish.getDidCreate());
    }
}
