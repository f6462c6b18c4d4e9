package com.zenvozo.ade.ui.screen.event.dispatch;

import android.view.MotionEvent;

import java.util.EventObject;

/**
 * A touch the source screen is about to dispatch to its views.
 */
public class DispatchEvent extends EventObject {

    private final MotionEvent motionEvent;

    /**
     * Holds the given motion event itself, not a copy.
     */
    public DispatchEvent(Object source, MotionEvent motionEvent) {
        super(source);
        this.motionEvent = motionEvent;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
