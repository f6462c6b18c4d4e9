package com.zenvozo.carrymap.sdk.rendering;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;

/**
 * 绘制表面: the engine's GL surface the renderers draw on, in order of their priority.
 */
public class Surface {
    /**
     * This class never releases the handle.
     */
    private final long handle;

    public Surface(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public void addRenderer(MapRenderer renderer) {
        // After dispose a renderer's handle is 0, so adding and removing must happen before the
        // renderer is disposed.
        Native.SurfaceAddRenderer(handle, renderer.getHandle());
    }

    public void removeRenderer(MapRenderer renderer) {
        Native.SurfaceRemoveRenderer(handle, renderer.getHandle());
    }

    /**
     * Compressed textures use less memory but draw images less sharply.
     */
    public void setCompressionEnabled(boolean enabled) {
        Native.SurfaceGLSetCompressionEnabled(handle, enabled);
    }
}
