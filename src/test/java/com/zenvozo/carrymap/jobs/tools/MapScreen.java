package com.zenvozo.carrymap.jobs.tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;

import java.time.Duration;

/** The map screen as a user reaches it: launcher, library, the GeoPackage layer "points" opened there. */
final class MapScreen {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private MapScreen() {
    }

    static MainActivity open() throws Exception {
        // Goes through the shared map-screen opener with the layer "points" and keeps only the
        // activity, not its controller.
        return com.zenvozo.carrymap.jobs.map.MapScreen.open("points").get();
    }

    /** A tap on the notes menu's button, then on its entry at this position. */
    static void noteMenu(MainActivity main, int entry) {
        // The notes menu is the fragment's root view, and its button and entries are looked up
        // inside it.
        ViewGroup menu = (ViewGroup) main.getGraphicNoteMenuFragment().getView();
        menu.findViewById(R.id.frg_add_feature_button).performClick();
        // Lets the menu's opening run on the main looper before an entry exists to be tapped.
        idle(1000);
        ((ViewGroup) menu.findViewById(R.id.frg_add_feature_menu_linear_layout)).getChildAt(entry).performClick();
    }

    static MapFragment map(MainActivity main) {
        // The map fragment is registered under its class name as tag, so a changed tag makes this
        // return null.
        return (MapFragment) main.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock and runs what falls due; 0 runs only what is due
        // already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
