/*
 * Passes changes of a map view's extent, scale, rotation, real scale and drawing state to
 * TransformationListener objects. Each notify method first copies the listeners under the
 * mObservers lock and then calls them with the lock released. A callback that registers or
 * unregisters listeners therefore changes only later notifications and doesn't disturb the loop
 * already running.
 */
package com.zenvozo.carrymap.sdk.view.map.observable;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;

/**
 * Transformation listeners of a map view; notified from the last registered to the first over a
 * copy, so a listener may unregister itself in its callback.
 */
public class TransformationObservable extends Observable<TransformationListener> {

    /**
     * Passing an empty array lets toArray allocate one of the right size; an empty list gives a
     * zero-length array, so the notify loops run no callback.
     */
    private TransformationListener[] snapshot() {
        synchronized (mObservers) {
            return mObservers.toArray(new TransformationListener[0]);
        }
    }

    public void notifyExtentChanged(MapView mapView, MapState mapState) {
        TransformationListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onExtentChanged(mapView, mapState);
        }
    }

    public void notifyScaleChanged(MapView mapView, double scale, double planarScale) {
        TransformationListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onScaleChanged(mapView, scale, planarScale);
        }
    }

    public void notifyRotationChanged(MapView mapView, double rotation, double azimuth) {
        TransformationListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onRotationChanged(mapView, rotation, azimuth);
        }
    }

    /**
     * Only one scale value goes out here, to onRealScaleChanged, unlike notifyScaleChanged, which
     * passes the geodesic and planar pair.
     */
    public void notifyRealScaleChanged(MapView mapView, double scale) {
        TransformationListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onRealScaleChanged(mapView, scale);
        }
    }

    public void notifyDrawStateChanged(MapView mapView, boolean isDrawing) {
        TransformationListener[] listeners = snapshot();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].onDrawStateChanged(mapView, isDrawing);
        }
    }
}
