/*
 * Receives what a ToggleGenerator forwards, each call with a ToggleEvent naming the layout. Only
 * onOptionsItemSelected returns a value, and true stops the dispatch.
 */
package com.zenvozo.ade.ui.controll.drawer.event.toggle;

import android.content.res.Configuration;
import android.view.MenuItem;

public interface ToggleListener {

    void onConfigurationChanged(ToggleEvent event, Configuration newConfig);

    void onDrawerSlide(ToggleEvent event, float slideOffset);

    void onDrawerOpened(ToggleEvent event);

    void onDrawerClosed(ToggleEvent event);

    void onDrawerStateChanged(ToggleEvent event, int newState);

    /**
     * @return true when the listener consumed the item
     */
    boolean onOptionsItemSelected(ToggleEvent event, MenuItem item);
}
