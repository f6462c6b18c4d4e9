/*
 * Drives a drawer at the end edge from a toolbar menu item. setToggleOnMenu adds an item whose
 * icon is a DrawerArrowDrawable, and a click opens or closes the drawer at Gravity.END. As a
 * DrawerListener, it turns the arrow with the slide offset and swaps the item title between the
 * two description strings on open and close. Drawers at other edges are ignored.
 */
package com.zenvozo.ade.ui.controll.drawer.event.toggle;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Toggle of a drawer at the end edge: an arrow icon placed in the toolbar's menu opens and closes
 * the drawer and follows its slide.
 */
public class EndDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final DrawerArrowDrawable arrowDrawable;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    /**
     * Null until setToggleOnMenu runs. Each later call replaces it with the newly added item.
     */
    private MenuItem toggleItem;

    public EndDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                           int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        // With no toolbar, the activity is the drawable's context.
        this.arrowDrawable = new DrawerArrowDrawable(toolbar != null ? toolbar.getContext() : activity);
        this.arrowDrawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_END);
    }

    public void setToggleButtonColor(int color) {
        arrowDrawable.setColor(color);
    }

    /**
     * Adds the toggle as an action item of the menu, shown always.
     */
    public void setToggleOnMenu(Menu menu) {
        // View.generateViewId gives an id that cannot collide with build-time resource ids. The
        // title starts as the open description.
        toggleItem = menu.add(Menu.NONE, View.generateViewId(), Menu.CATEGORY_SYSTEM, openDrawerContentDescRes);
        toggleItem.setIcon(arrowDrawable);
        toggleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toggleItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggle();
                return true;
            }
        });
        // Matches the title to the drawer's state, since the menu may be built while the drawer is
        // already open.
        updateDescription(drawerLayout.isDrawerOpen(Gravity.END));
    }

    public void toggle() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    private void updateDescription(boolean open) {
        if (toggleItem != null) {
            toggleItem.setTitle(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }

    private boolean isEndDrawer(View drawerView) {
        int layoutDirection = ViewCompat.getLayoutDirection(drawerLayout);
        int gravity = ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity;
        // Both gravities are made absolute for the layout direction, and the mask drops vertical
        // bits. Example: in a right-to-left layout END resolves to LEFT, so a drawer with gravity
        // LEFT matches, while one with START resolves to RIGHT and is ignored.
        return (GravityCompat.getAbsoluteGravity(gravity, layoutDirection) & Gravity.HORIZONTAL_GRAVITY_MASK)
                == GravityCompat.getAbsoluteGravity(Gravity.END, layoutDirection);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (!isEndDrawer(drawerView)) {
            return;
        }
        // Clamps to 0..1, the drawable's progress range: 0 is the closed icon, 1 the full arrow.
        arrowDrawable.setProgress(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (!isEndDrawer(drawerView)) {
            return;
        }
        arrowDrawable.setProgress(1f);
        // The title now names the next action, because the next click closes the drawer.
        updateDescription(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (!isEndDrawer(drawerView)) {
            return;
        }
        arrowDrawable.setProgress(0f);
        updateDescription(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
