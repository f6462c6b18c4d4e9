/*
 * Passes changes of a map view's full extent and spatial reference to the StateListener objects in
 * the inherited mObservers list. Like the layer observable, it calls them while holding the list's
 * lock, so the set of listeners can't change from another thread during a notification.
 */
package com.zenvozo.carrymap.sdk.view.map.observable;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.StateListener;

/**
 * State listeners of a map view; notified from the last registered to the first.
 */
public class StateObservable extends Observable<StateListener> {

    public void notifyFullExtentChanged(MapView mapView, Envelope fullExtent) {
        synchronized (mObservers) {
            // With no listeners registered the loop does nothing.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onFullExtentChanged(mapView, fullExtent);
            }
        }
    }

    public void notifySpatialReferenceChanged(MapView mapView, SpatialReference spatialReference) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onSpatialReferenceChanged(mapView, spatialReference);
            }
        }
    }
}
