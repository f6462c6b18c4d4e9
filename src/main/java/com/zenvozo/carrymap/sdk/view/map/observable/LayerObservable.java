/*
 * Passes layer events of a map view to the LayerListener objects kept in mObservers, the list
 * inherited from android.database.Observable. Each notify method holds that list's lock for the
 * whole loop, so a register or unregister call from another thread waits until every listener has
 * been called.
 */
package com.zenvozo.carrymap.sdk.view.map.observable;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;

/**
 * Layer listeners of a map view; notified from the last registered to the first.
 */
public class LayerObservable extends Observable<LayerListener> {

    public void notifyAdded(MapView mapView, MapLayer layer) {
        synchronized (mObservers) {
            // Counting down from the last index calls the newest listener first; an empty list
            // runs no callback.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onAdded(mapView, layer);
            }
        }
    }

    /**
     * The success flag is passed on as given, so each listener sees the same outcome of loading
     * the layer.
     */
    public void notifyLoaded(MapView mapView, MapLayer layer, boolean isSuccessful) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onLoaded(mapView, layer, isSuccessful);
            }
        }
    }

    public void notifyRemoved(MapView mapView, MapLayer layer) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onRemoved(mapView, layer);
            }
        }
    }

    public void notifyConflict(MapView mapView, MapView.Conflict conflict) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onConflict(mapView, conflict);
            }
        }
    }

    public void notifyReinit(MapView mapView) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onReinit(mapView);
            }
        }
    }
}
