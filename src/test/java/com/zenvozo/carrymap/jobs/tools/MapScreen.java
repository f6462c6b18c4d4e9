package com.zenvozo.carrymap.jobs.tools;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource;
import com.zenvozo.carrymap.base.ui.screen.explorer.ItemsFragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment;
import com.zenvozo.carrymap.base.ui.screen.splash.SplashActivity;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** The map screen as a user reaches it: launcher, library, a GeoPackage layer opened there. */
final class MapScreen {

    private MapScreen() {
    }

    static MainActivity open() throws Exception {
        Host.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2000);
        OpenActivity library = Robolectric.buildActivity(OpenActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle(0);
        File file = new File(library.getFilesDir(), "points.gpkg");
        file.createNewFile();
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemsFragment) {
                ((ItemsFragment) f).openItems(Collections.singletonList(new GpkgItem.Builder().build(
                        new GpkgSource(new FileSource(file), "points", GpkgItem.TYPE, Geometry.Type.POINT))));
                break;
            }
        }
        for (int i = 0; i < 100; i++) {
            idle(0);
            Intent started = shadowOf(library).getNextStartedActivity();
            if (started != null) {
                MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
                idle(500);
                return main;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("The library did not start the map screen");
    }

    static MapFragment map(MainActivity main) {
        return (MapFragment) main.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
