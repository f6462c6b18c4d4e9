package com.zenvozo.ade.ui.controll.drawer.event.toggle;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.EventObject;

/**
 * A drawer of the layout moved, opened, closed or its toggle was used.
 */
public class ToggleEvent extends EventObject {

    /**
     * The layout holding the drawers; the source is whatever fired the event.
     */
    private final DrawerLayout drawerLayout;

    public ToggleEvent(Object source, DrawerLayout drawerLayout) {
        super(source);
        this.drawerLayout = drawerLayout;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }
}
