package com.zenvozo.carrymap.sdk.map.touch;

import android.view.MotionEvent;
import android.view.View;

import com.zenvozo.carrymap.sdk.Native;

import java.util.Collections;
import java.util.TreeSet;

/**
 * Turns the touches of a map view into pans, zooms and rotations of the engine's map view.
 * Gesture handlers registered here are asked first.
 */
public class TouchRecognizer {

    private final long handle;
    /**
     * Reversed, so the set runs from the highest value down. Among equal values, the handler made
     * first comes first.
     */
    private final TreeSet<GestureHandler> handlers = new TreeSet<>(Collections.reverseOrder());

    public TouchRecognizer(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public void addHandler(GestureHandler handler) {
        // Every access to the set must hold its lock.
        synchronized (handlers) {
            // The set keeps a handler only once. Distinct handlers never compare equal because
            // their order differs.
            handlers.add(handler);
        }
    }

    public void removeHandler(GestureHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Passes each pointer of the event to the engine.
     *
     * @return true, the touch is always used by the map.
     */
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        switch (action) {
            // Only the pointer at the action index went up; the others stay down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                Native.TouchRecognizerOnPointerUp(handle, event.getPointerId(index));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel lifts every pointer, so none stays pressed in the engine.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    Native.TouchRecognizerOnPointerUp(handle, event.getPointerId(i));
                }
                break;
            default:
                // Downs and moves send the position of every pointer, not only the one at the
                // action index.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    Native.TouchRecognizerOnPointer(handle, event.getPointerId(i), event.getX(i), event.getY(i));
                }
                break;
        }
        return true;
    }
}
