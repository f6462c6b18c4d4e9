/*
 * Passes drawer toggle events to a duplicate-free list of listeners, in the order they were added.
 * The void fire methods reach every listener. fireOptionsItemSelected stops at the first listener
 * that returns true, so later listeners never see a consumed item. Every method walks a copy of
 * the list, so listeners may register or unregister while being called.
 */
package com.zenvozo.ade.ui.controll.drawer.event.toggle;

import android.content.res.Configuration;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands drawer toggle events to the registered listeners.
 */
public class ToggleGenerator {

    private final List<ToggleListener> listeners = new ArrayList<>();

    public void addListener(ToggleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ToggleListener listener) {
        listeners.remove(listener);
    }

    public void fireConfigurationChanged(ToggleEvent event, Configuration newConfig) {
        for (ToggleListener listener : new ArrayList<>(listeners)) {
            listener.onConfigurationChanged(event, newConfig);
        }
    }

    public void fireDrawerSlide(ToggleEvent event, float slideOffset) {
        for (ToggleListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(event, slideOffset);
        }
    }

    public void fireDrawerOpened(ToggleEvent event) {
        for (ToggleListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerOpened(event);
        }
    }

    public void fireDrawerClosed(ToggleEvent event) {
        for (ToggleListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerClosed(event);
        }
    }

    public void fireDrawerStateChanged(ToggleEvent event, int newState) {
        for (ToggleListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerStateChanged(event, newState);
        }
    }

    /**
     * @return true as soon as one listener consumes the item
     */
    public boolean fireOptionsItemSelected(ToggleEvent event, MenuItem item) {
        // Example: with listeners A, B and C, where B returns true, A and B are called but C is
        // not, and the result is true. With no listeners the result is false.
        for (ToggleListener listener : new ArrayList<>(listeners)) {
            if (listener.onOptionsItemSelected(event, item)) {
                return true;
            }
        }
        return false;
    }
}
