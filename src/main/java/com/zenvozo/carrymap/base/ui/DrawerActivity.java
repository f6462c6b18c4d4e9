package com.zenvozo.carrymap.base.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zenvozo.ade.ui.controll.drawer.DrawerHelper;
import com.zenvozo.ade.ui.controll.drawer.DrawerSettings;
import com.zenvozo.ade.ui.controll.drawer.IDrawerActivity;
import com.zenvozo.ade.ui.screen.Layout;

/**
 * A program screen with drawer menus: the drawer layout named by {@link Layout#drawerLayoutName()}
 * holds the first menu, the content and an optional second menu, as
 * {@link #onCreateDrawerSettings()} places them; a {@link DrawerHelper} drives them.
 */
public abstract class DrawerActivity<FirstMenu extends Fragment, SecondMenu extends Fragment>
        extends Activity implements IDrawerActivity {

    private DrawerLayout drawerLayout;
    private DrawerHelper<FirstMenu, SecondMenu> drawerHelper;

    /**
     * Container ids of the menus and the content, and the toggle's descriptions.
     */
    public abstract DrawerSettings onCreateDrawerSettings();

    @Override
    protected void onFindViews() {
        super.onFindViews();
        // The layout names the drawer by a resource name, so its id is looked up at run time. The
        // helper is made here because it needs the found views and the toolbar.
        drawerLayout = findViewById(getIdentifier(getLayout().drawerLayoutName(), "id"));
        drawerHelper = new DrawerHelper<>(this, drawerLayout, getToolbar(), onCreateDrawerSettings());
        // Fragments shown in the drawer's containers reach the helper's change listeners.
        addFragmentListener(drawerHelper);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerHelper stays null until onFindViews has run. These null checks keep earlier
        // callbacks from failing.
        if (drawerHelper != null) {
            drawerHelper.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerHelper != null) {
            drawerHelper.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (drawerHelper != null) {
            drawerHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (drawerHelper != null) {
            drawerHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper gets the item first, for example the drawer toggle. The screen's own handling
        // runs only when the helper does not use it.
        return (drawerHelper != null && drawerHelper.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key first, and the screen handles it only when the helper does not.
        return (drawerHelper != null && drawerHelper.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    public DrawerHelper<FirstMenu, SecondMenu> getDrawerHelper() {
        return drawerHelper;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }
}
