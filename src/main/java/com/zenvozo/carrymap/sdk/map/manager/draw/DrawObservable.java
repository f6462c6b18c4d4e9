/*
 * Tells draw listeners about each step, highest priority first. Every notification takes a fresh
 * copy of the listeners, sorted by priority. A listener added or removed during a pass therefore
 * has no effect on that pass. The vertex notifications combine the answers of all listeners and
 * still call each listener after one has refused.
 */
package com.zenvozo.carrymap.sdk.map.manager.draw;

import android.database.Observable;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draw listeners, told in order of falling priority. A vertex step is allowed only if every
 * listener allows it.
 */
class DrawObservable extends Observable<DrawListener> {

    /**
     * Registrations are guarded by the lock on mObservers, so only the copy is taken under that
     * lock and the sort runs outside it. The comparator reverses the order, so priorities 5, 1 and
     * 3 give 5, 3, 1. The sort is stable, so equal priorities keep their registration order.
     */
    private List<DrawListener> ordered() {
        List<DrawListener> list;
        synchronized (mObservers) {
            list = new ArrayList<>(mObservers);
        }
        Collections.sort(list, (a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        return list;
    }

    void notifyStartDraw() {
        for (DrawListener l : ordered()) {
            l.onStartDraw();
        }
    }

    void notifyStopDraw(Geometry geometry) {
        for (DrawListener l : ordered()) {
            l.onStopDraw(geometry);
        }
    }

    void notifyGeometryChanged(Geometry geometry) {
        for (DrawListener l : ordered()) {
            l.onGeometryChanged(geometry);
        }
    }

    void notifyBeginNewPart() {
        for (DrawListener l : ordered()) {
            l.onBeginNewPart();
        }
    }

    void notifyMissClick(TouchEvent event) {
        for (DrawListener l : ordered()) {
            l.onMissClick(event);
        }
    }

    boolean notifyNewVertex(Geometry geometry, int index, GeoPoint point) {
        // With no listeners the step is allowed.
        boolean allowed = true;
        for (DrawListener l : ordered()) {
            // The non-short-circuit &= calls every listener; e.g. answers true, false and true
            // call all three and give false.
            allowed &= l.onNewVertex(geometry, index, point);
        }
        return allowed;
    }

    boolean notifyRemoveVertex(Geometry geometry, int index) {
        boolean allowed = true;
        for (DrawListener l : ordered()) {
            allowed &= l.onRemoveVertex(geometry, index);
        }
        return allowed;
    }

    boolean notifyBeginMoveVertex(Geometry geometry, int index) {
        boolean allowed = true;
        for (DrawListener l : ordered()) {
            allowed &= l.onBeginMoveVertex(geometry, index);
        }
        return allowed;
    }
}
