/*
 * Delivers each track event (start, stop, geometry change and providers not available) to every
 * registered track listener, from the last one registered back to the first.
 */
package com.zenvozo.carrymap.sdk.map.manager.track;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Track listeners; notified from the last registered to the first.
 */
class TrackObservable extends Observable<TrackListener> {

    private TrackListener[] snapshot() {
        // Copies the listeners under the list's lock, so a listener that registers or unregisters
        // during a notification does not change the loop that is running.
        synchronized (mObservers) {
            return mObservers.toArray(new TrackListener[0]);
        }
    }

    void notifyStartTrack() {
        TrackListener[] listeners = snapshot();
        // Counting down from length - 1 reaches the last registered listener first; with no
        // listeners the loop does nothing.
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onStartTrack();
        }
    }

    void notifyStopTrack(Geometry geometry) {
        TrackListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onStopTrack(geometry);
        }
    }

    void notifyGeometryChanged(Geometry geometry) {
        TrackListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onGeometryChanged(geometry);
        }
    }

    void notifyProvidersNotAvailable() {
        TrackListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onProvidersNotAvailable();
        }
    }
}
