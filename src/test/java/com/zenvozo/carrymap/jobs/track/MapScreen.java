package com.zenvozo.carrymap.jobs.track;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.core.manager.explorer.task.OpenItemsTask;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Reaches the map screen as the user does: the launcher hands on to the library, and the library's
 * OpenItemsTask builds the intent that starts MainActivity.
 */
public final class MapScreen {

    /**
     * Only static helpers: opening goes through open() or start(), and the last map screen is kept
     * in the static controller.
     */
    private MapScreen() {
    }

    /**
     * Follows the real hand-offs: the launcher activity starts the library, and the library starts
     * the map. The map screen's intent is whatever the library builds, not one made here.
     */
    public static MainActivity open() {
        Application app = Host.start();
        // The launcher is looked up from the app's own MAIN/LAUNCHER entry, so a change to the
        // manifest's entry point is followed without editing this code.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity splash;
        try {
            splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // A launcher class missing from the classpath fails the test as an assertion.
            throw new AssertionError(e);
        }
        // Lets the splash run its posted work so that its start of the library is queued before it
        // is read.
        settle();
        Intent toLibrary = shadowOf(splash).getNextStartedActivity();
        OpenActivity library = Robolectric.buildActivity(OpenActivity.class, toLibrary).setup().get();
        settle();
        // With no items, the task's completion on the library's fragment is what asks for the map
        // screen.
        new OpenItemsTask(new ArrayList<>()).onLoaded(new ArrayList<>(), null, library.getFragment());
        Intent toMap = shadowOf(library).getNextStartedActivity();
        assertNotNull("the library starts the map screen", toMap);
        return start(toMap);
    }

    /** The last map screen started, to take it through its lifecycle. */
    public static ActivityController<MainActivity> controller;

    /**
     * Replaces controller, so the lifecycle calls of a test act on the screen started last.
     */
    public static MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** What the host does for a started, declared service: binding it hands back its binder. */
    public static TrackService trackService(Application app) {
        // Binding to TrackService hands back this instance's binder, so the test and the map drive
        // the same service.
        TrackService service = Robolectric.setupService(TrackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackService.class),
                service.onBind(new Intent(app, TrackService.class)));
        return service;
    }

    /** Runs the main looper (animations included) and lets the serial worker thread finish. */
    public static void settle() {
        // Ten rounds of 200 ms move the fake clock 2 s. The 20 ms real sleeps, about 200 ms in
        // all, give the worker thread actual time to run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is not swallowed: the flag is set again and the remaining rounds
                // still run.
                Thread.currentThread().interrupt();
            }
        }
    }
}
