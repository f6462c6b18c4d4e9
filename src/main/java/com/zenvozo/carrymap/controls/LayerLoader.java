/*
 * Delivers a map layer to a callback on the main thread once it has loaded, starting the load only
 * when needed. Each callback goes through a Runnable posted to a main-looper Handler, so it never
 * runs inside waitLoad itself. A layer not yet loaded gets a one-shot load listener that is
 * removed after it fires.
 */
package com.zenvozo.carrymap.controls;

import android.os.Handler;
import android.os.Looper;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

/**
 * Calls back on the main thread once a map layer has loaded, starting the load if needed. A layer
 * that fails to load gives no callback.
 */
public class LayerLoader {

    public interface Callback {
        void onLoad(MapLayer layer);
    }

    private final DisposeHelper disposeHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LayerLoader(DisposeHelper disposeHelper) {
        this.disposeHelper = disposeHelper;
    }

    public void waitLoad(final MapLayer layer, final Callback callback) {
        // A null or disposed layer is dropped at once, and the callback never fires for it.
        if (layer == null || layer.isDispose()) {
            return;
        }
        if (layer.isLoad()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoad(layer);
                }
            });
            return;
        }
        layer.addLoadListener(new MapLayer.LoadListener() {
            @Override
            public void onLoaded(final MapLayer mapLayer, boolean loadSuccess) {
                // Inside the Runnable below, this would be the Runnable, so the listener is
                // captured here for its removal.
                final MapLayer.LoadListener listener = this;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mapLayer.removeLoadListener(listener);
                    }
                });
                // On a failed load the listener is still removed, but the callback is never
                // posted.
                if (loadSuccess) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoad(mapLayer);
                        }
                    });
                }
            }
        });
        // The listener is added before load() so that a completion reported during load() still
        // reaches it.
        layer.load();
    }
}
