package com.zenvozo.carrymap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zenvozo.carrymap.base.core.service.DownloadMapService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Android host does and Robolectric leaves to the test: binding a service that the
 * manifest declares hands the caller that service's own binder.
 */
public final class Host {

    private Host() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName download = new ComponentName(app, DownloadMapService.class);
        DownloadMapService service = Robolectric.setupService(DownloadMapService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(download,
                service.onBind(new Intent(app, DownloadMapService.class)));
        return app;
    }
}
