package com.zenvozo.carrymap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenvozo.carrymap.base.core.service.DownloadMapService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Android host does and Robolectric leaves to the test: binding a service that the
 * manifest declares hands the caller that service's own binder, and a GL view that is shown gets
 * its surface (the GL thread calls its renderer).
 */
public final class Host {

    private Host() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first test's app that shared a file; each test
        // has its own, so a later share would find no root for its file.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        ComponentName download = new ComponentName(app, DownloadMapService.class);
        // setupService runs onCreate, so the service is ready before anything binds to it.
        DownloadMapService service = Robolectric.setupService(DownloadMapService.class);
        // Robolectric does not start the service on bind; this hands its own binder to every
        // bindService for it.
        shadowOf(app).setComponentNameAndServiceForBindService(download,
                service.onBind(new Intent(app, DownloadMapService.class)));
        return app;
    }

    /** Gives each GL view under the root its surface, as the GL thread does once it is shown. */
    public static void surfaces(View root) throws Exception {
        if (root instanceof GLSurfaceView) {
            // The renderer is private; reflection reaches it, since no GL thread runs here.
            java.lang.reflect.Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(root);
            // Renderers get null GL objects here, so they must not use them in these calls.
            renderer.onSurfaceCreated(null, null);
            // An unmeasured view is 0 by 0; the size then falls back to 1080 by 1920, the screen
            // Launcher draws.
            renderer.onSurfaceChanged(null, Math.max(root.getWidth(), 1080), Math.max(root.getHeight(), 1920));
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                surfaces(group.getChildAt(i));
            }
        }
        // Runs what the callbacks posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
