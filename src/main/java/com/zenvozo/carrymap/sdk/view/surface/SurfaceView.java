package com.zenvozo.carrymap.sdk.view.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.rendering.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL view the engine draws the map on. It makes the engine's surface when its GL surface
 * is made and tells the factory listener, on the main thread, when the surface comes and goes;
 * frames are drawn when the engine asks for them.
 */
public class SurfaceView extends GLSurfaceView {

    /**
     * The life of the engine's surface.
     */
    public interface FactoryListener {
        /**
         * On the main thread, once the surface can take renderers.
         */
        void onSurfaceCreated(Surface surface);

        /**
         * On the main thread, before the surface is released.
         */
        void onSurfaceDestroyed();

        /**
         * On the drawing thread, before each frame.
         */
        void onDrawFrame();
    }

    /**
     * Receives a picture of what the view shows, on a worker thread.
     */
    public interface BitmapListener {
        /**
         * The same bitmap goes to every listener that waited for that frame.
         */
        void onBitmapLoaded(Bitmap bitmap);

        /**
         * Also called on the caller's thread from requestBitmap when there is no surface, and on
         * the main thread when the surface is released.
         */
        void onBitmapFailed();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by itself: filled from any thread, drained on the drawing thread or on release.
     */
    private final List<BitmapListener> bitmapListeners = new ArrayList<>();

    private FactoryListener factoryListener;
    /**
     * Written on the main thread, read on the drawing thread.
     */
    private volatile Surface surface;
    /**
     * Only read and written on the main thread.
     */
    private long surfaceListenerId;
    /**
     * Written on the drawing thread, read in the main-thread post that sets up a new surface.
     */
    private volatile int width;
    private volatile int height;
    /**
     * Keeps a frame and the release of the same native surface from overlapping.
     */
    private final Object surfaceLock = new Object();

    public SurfaceView(Context context) {
        super(context);
        // OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        // So a pause need not lose the GL context, and with it the engine's surface.
        setPreserveEGLContextOnPause(true);
        setRenderer(new EngineRenderer());
        // Frames are drawn only on requestRender: engine invalidations, bitmap requests, running
        // animations.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setFactoryListener(FactoryListener factoryListener) {
        this.factoryListener = factoryListener;
    }

    /**
     * Asks for a picture of the next frame.
     */
    public void requestBitmap(BitmapListener listener) {
        // With no surface no frame is drawn, so waiting would never end.
        if (surface == null) {
            listener.onBitmapFailed();
            return;
        }
        synchronized (bitmapListeners) {
            bitmapListeners.add(listener);
        }
        // The picture is read after the next frame is drawn.
        requestRender();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Released while the GL thread still runs; super stops it.
        releaseSurface();
        super.onDetachedFromWindow();
    }

    /**
     * Tells the listener and releases the engine's surface. Runs on the main thread.
     */
    private void releaseSurface() {
        Surface old = surface;
        if (old == null) {
            return;
        }
        // Cleared first so the drawing thread stops taking it; onDrawFrame checks it again under
        // surfaceLock.
        surface = null;
        if (factoryListener != null) {
            factoryListener.onSurfaceDestroyed();
        }
        // Listener removed before stop and release so the engine calls no invalidation on a
        // released surface.
        synchronized (surfaceLock) {
            Native.SurfaceRemoveListener(old.getHandle(), surfaceListenerId);
            Native.SurfaceStop(old.getHandle());
            Native.ObjectRelease(old.getHandle());
        }
        // Requests waiting for a frame would otherwise never be answered.
        failBitmapRequests();
    }

    private void failBitmapRequests() {
        List<BitmapListener> pending;
        synchronized (bitmapListeners) {
            pending = new ArrayList<>(bitmapListeners);
            bitmapListeners.clear();
        }
        for (BitmapListener listener : pending) {
            listener.onBitmapFailed();
        }
    }

    /**
     * Reads the pixels just drawn into a picture for each waiting listener. Runs on the drawing
     * thread, with the GL context current.
     */
    private void deliverBitmaps() {
        final List<BitmapListener> pending;
        synchronized (bitmapListeners) {
            if (bitmapListeners.isEmpty()) {
                return;
            }
            pending = new ArrayList<>(bitmapListeners);
            bitmapListeners.clear();
        }
        Bitmap bitmap = null;
        try {
            // Four bytes per RGBA pixel, e.g. 1080 × 1920 needs 8,294,400 bytes. A size of 0 makes
            // createBitmap throw, which ends as a failure.
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            // Reads the frame just drawn; needs the GL context current.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            raw.copyPixelsFromBuffer(buffer);
            // GL rows start at the bottom.
            Matrix flip = new Matrix();
            flip.preScale(1, -1);
            bitmap = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false);
        } catch (Throwable e) {
            // Reported as failed below.
        }
        final Bitmap result = bitmap;
        // Listeners run on a new thread so the drawing thread is not held up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (BitmapListener listener : pending) {
                    if (result != null) {
                        listener.onBitmapLoaded(result);
                    } else {
                        listener.onBitmapFailed();
                    }
                }
            }
        }).start();
    }

    /**
     * Draws on the GL thread.
     */
    private class EngineRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            EGLContext context = EGL14.eglGetCurrentContext();
            final Surface created = new Surface(Native.SurfaceGLCreate(context == null ? 0 : context.getNativeHandle()));
            // Registered before the surface is handed over, so invalidations reach requestRender
            // from the start.
            final long listenerId = Native.SurfaceAddListener(created.getHandle(), new EngineListener());
            // The surface is swapped on the main thread, where releaseSurface also runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A GL context lost and made again brings a new surface in place of the old.
                    releaseSurface();
                    surface = created;
                    surfaceListenerId = listenerId;
                    // onSurfaceChanged may have run while surface was still null; its size is
                    // applied here.
                    if (width > 0 && height > 0) {
                        Native.SurfaceResize(created.getHandle(), width, height);
                    }
                    if (factoryListener != null) {
                        factoryListener.onSurfaceCreated(created);
                    }
                    requestRender();
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int newWidth, int newHeight) {
            // Kept even with no surface yet, for the post in onSurfaceCreated.
            width = newWidth;
            height = newHeight;
            Surface current = surface;
            if (current != null) {
                Native.SurfaceResize(current.getHandle(), newWidth, newHeight);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            Surface current = surface;
            if (current == null) {
                return;
            }
            if (factoryListener != null) {
                factoryListener.onDrawFrame();
            }
            boolean isAnimating;
            synchronized (surfaceLock) {
                // releaseSurface may have cleared it since the read; the handle must not be used
                // after release.
                if (surface != current) {
                    return;
                }
                // True while an animation runs; another frame is then asked for.
                isAnimating = Native.SurfaceFrame(current.getHandle(), SystemClock.uptimeMillis());
            }
            deliverBitmaps();
            if (isAnimating) {
                requestRender();
            }
        }
    }

    /**
     * Called by the engine when the surface needs a new frame.
     */
    private class EngineListener {
        /**
         * Called by the engine, not from Java.
         */
        @SuppressWarnings("unused")
        public void onInvalidate() {
            requestRender();
        }
    }
}
