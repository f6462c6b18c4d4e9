package com.zenvozo.carrymap.sdk.map.renderer;

import com.zenvozo.carrymap.sdk.IDisposable;
import com.zenvozo.carrymap.sdk.Native;

/**
 * A renderer of the engine that draws on a surface. Holds the handle the engine gave; renderers
 * with a higher priority are drawn above the others.
 */
public abstract class MapRenderer implements IDisposable {

    /**
     * Drawing order of the renderers the map view adds itself, above any layer.
     */
    public enum Priority {
        GRAPHICS(900),
        TRACK(1000),
        PAINT_FREEHAND(1100),
        PAINT_ARROW(1200),
        DRAW(1300),
        MEASURE(1400);

        public final int value;

        Priority(int value) {
            this.value = value;
        }
    }

    /**
     * Set to 0 once the handle is released.
     */
    protected long handle;
    private boolean isDisposed;

    protected MapRenderer(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public int getPriority() {
        return Native.RendererGetPriority(handle);
    }

    public void setPriority(int priority) {
        Native.RendererSetPriority(handle, priority);
    }

    public boolean isVisible() {
        return Native.RendererGetVisible(handle);
    }

    public void setVisible(boolean visible) {
        Native.RendererSetVisible(handle, visible);
    }

    @Override
    public boolean isDispose() {
        return isDisposed;
    }

    @Override
    public void dispose() {
        // A second dispose does nothing, so the handle is released at most once.
        if (isDisposed) {
            return;
        }
        // Set before onDispose, so isDispose is already true during a subclass's cleanup while the
        // handle is still valid.
        isDisposed = true;
        onDispose();
        // A handle of 0 has nothing to release.
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }

    /**
     * Called once before the handle is released.
     */
    protected void onDispose() {
    }
}
