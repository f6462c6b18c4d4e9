/*
 * Turns raw touches into tap and long-tap callbacks on the map view's click listener. Every event
 * is fed to a platform GestureDetector, whose listener converts the touch position to a map point
 * through the current map state and calls the listener. It runs alongside the map's own gestures
 * rather than replacing them.
 */
package com.zenvozo.carrymap.sdk.map.touch;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.ClickListener;

/**
 * Tells the map view's click listener about taps and long taps. It never takes the touch, so the
 * map still moves under the finger.
 */
public class ClickGestureHandler extends GestureHandler {

    private final MapView mapView;
    private final GestureDetector detector;

    public ClickGestureHandler(MapView mapView) {
        // The lowest possible value, so by the GestureHandler ordering this handler is asked after
        // every other handler.
        super(Integer.MIN_VALUE);
        this.mapView = mapView;
        this.detector = new GestureDetector(mapView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ClickListener listener = ClickGestureHandler.this.mapView.getClickListener();
                TouchEvent event = toTouchEvent(e);
                // A null event means the layers are not drawn or there is no map state yet, so the
                // tap is dropped instead of reporting a point that cannot be placed.
                if (listener != null && event != null) {
                    listener.onClick(ClickGestureHandler.this.mapView, event);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                ClickListener listener = ClickGestureHandler.this.mapView.getClickListener();
                TouchEvent event = toTouchEvent(e);
                if (listener != null && event != null) {
                    listener.onLongClick(ClickGestureHandler.this.mapView, event);
                }
            }
        });
    }

    /**
     * Converts pixel coordinates to a map point with the state current at the moment of the tap,
     * for example a tap at (120, 300) becomes the map point deviceToMap gives for it.
     */
    private TouchEvent toTouchEvent(MotionEvent e) {
        if (!mapView.isDrawLayers()) {
            return null;
        }
        MapState state = mapView.getMapState();
        if (state == null) {
            return null;
        }
        PointF screen = new PointF(e.getX(), e.getY());
        GeoPoint point = state.deviceToMap(screen);
        return new TouchEvent(screen, point);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector must see every event, including moves and ups, or it cannot tell a tap from
        // a long press.
        detector.onTouchEvent(event);
        // Returning false leaves the touch to the other handlers and the map.
        return false;
    }
}
