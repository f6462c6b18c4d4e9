/*
 * Takes the app from its launcher screen to the library screen and from there to the screens in
 * the library's drawer, for the settings and library tests. library() runs the splash screen and
 * follows the intent it starts. pick() and start() then open a drawer item's screen in two steps.
 * Each step idles the main looper, so that posted work has finished before the caller looks at the
 * screens.
 */
package com.zenvozo.carrymap.jobs.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.splash.SplashActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The library screen as the launcher hands it on, and the items of its drawer. */
final class Drawer {

    private Drawer() {
    }

    /**
     * The splash screen starts the library only after a delay, so the looper is run two seconds
     * ahead. The library is then built from the very intent the splash started, extras included.
     */
    static OpenActivity library() {
        Host.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        OpenActivity library = Robolectric.buildActivity(OpenActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return library;
    }

    /** Picks a drawer item and returns the intent of the screen it started, if any. */
    static Intent pick(OpenActivity library, int itemId) {
        NavigationView nav = library.findViewById(R.id.act_library_nav_view);
        // The menu item is chosen as if tapped; the screen it starts is read back from the
        // library's shadow, which gives null when nothing was started.
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(library).getNextStartedActivity();
    }

    /**
     * Builds the activity through its whole setup with the given intent, then idles so that
     * fragments and posted work are in place.
     */
    static <A extends Activity> A start(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
