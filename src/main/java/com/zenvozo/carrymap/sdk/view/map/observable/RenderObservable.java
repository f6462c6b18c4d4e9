package com.zenvozo.carrymap.sdk.view.map.observable;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

/**
 * Render listeners of a map view; notified from the last registered to the first over a copy, so
 * a listener may unregister itself in its callback.
 */
public class RenderObservable extends Observable<RenderListener> {

    /**
     * Copied under the lock that registration takes; the callbacks then run without it.
     */
    private RenderListener[] snapshot() {
        synchronized (mObservers) {
            return mObservers.toArray(new RenderListener[0]);
        }
    }

    /**
     * A listener added or removed during a notification takes effect from the next notification.
     */
    public void notifyBeginDraw(MapView mapView) {
        RenderListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onBeginDraw(mapView);
        }
    }

    public void notifyEndDraw(MapView mapView) {
        RenderListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onEndDraw(mapView);
        }
    }
}
