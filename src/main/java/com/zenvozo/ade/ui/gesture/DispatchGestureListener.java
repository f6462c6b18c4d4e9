package com.zenvozo.ade.ui.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture listener for the touches a screen dispatches, that can tell whether a touch fell on a
 * given view (for one, a tap outside a field being edited).
 */
public class DispatchGestureListener extends GestureDetector.SimpleOnGestureListener {

    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * True when the touch lies inside the view as it is shown on the screen; false when there is
     * no view or it is not shown.
     */
    public boolean isOnView(MotionEvent event) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
