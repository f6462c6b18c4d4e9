/*
 * Tells every registered paint listener that painting ended, starting from the last one
 * registered.
 */
package com.zenvozo.carrymap.sdk.map.manager.paint;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Paint listeners; notified from the last registered to the first.
 */
class PaintObservable extends Observable<PaintListener> {

    void notifyRendererStop(Geometry geometry) {
        PaintListener[] listeners;
        synchronized (mObservers) {
            // The copy lets a listener register or unregister during the call without changing
            // this loop.
            listeners = mObservers.toArray(new PaintListener[0]);
        }
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onRendererStop(geometry);
        }
    }
}
