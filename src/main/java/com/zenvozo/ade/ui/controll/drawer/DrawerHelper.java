/*
 * Connects a DrawerLayout holding a content container, a first menu drawer and an optional second
 * menu drawer to the hosting activity's toolbar through an ActionBarDrawerToggle. The constructor
 * finds the three container views by the ids in DrawerSettings, sets the first menu's starting
 * lock mode, then installs the toggle and registers itself as a back listener. Drawer callbacks
 * from the toggle are passed on to ToggleListeners through toggleGenerator, and fragment show or
 * hide events are sent to ChangeListeners according to their container id. The activity must
 * forward onPostCreate, onConfigurationChanged, state saving and restoring, option items and
 * key-ups here so the toggle icon and the open drawer stay correct.
 */
package com.zenvozo.ade.ui.controll.drawer;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zenvozo.ade.R;
import com.zenvozo.ade.ui.controll.drawer.event.change.ChangeGenerator;
import com.zenvozo.ade.ui.controll.drawer.event.change.ChangeListener;
import com.zenvozo.ade.ui.controll.drawer.event.toggle.ToggleEvent;
import com.zenvozo.ade.ui.controll.drawer.event.toggle.ToggleGenerator;
import com.zenvozo.ade.ui.controll.drawer.event.toggle.ToggleListener;
import com.zenvozo.ade.ui.screen.Activity;
import com.zenvozo.ade.ui.screen.event.back.BackEvent;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;
import com.zenvozo.ade.ui.screen.event.fragment.FragmentEvent;
import com.zenvozo.ade.ui.screen.event.fragment.FragmentListener;

/**
 * DrawerHelper 토글 버튼과 모든 드로어 메뉴를 Activity에 추가 가능
 */
public class DrawerHelper<FirstMenu extends Fragment, SecondMenu extends Fragment>
        implements FragmentListener, OnBackListener {

    /**
     * The class name prefixes the bundle keys below, so they cannot collide with other keys the
     * activity saves in the same bundle.
     */
    private static final String TAG = DrawerHelper.class.getName();
    private static final String KEY_BUNDLE_IS_OPEN_FIRST_MENU = TAG + ".key_bundle_is_open_first_menu";
    private static final String KEY_BUNDLE_IS_OPEN_SECOND_MENU = TAG + ".key_bundle_is_open_second_menu";

    /**
     * Each generator fans one event out to its registered listeners: toggleGenerator for drawer
     * motion and toggle clicks, changeGenerator for fragment changes in the three containers.
     */
    private final ToggleGenerator toggleGenerator = new ToggleGenerator();
    private final ChangeGenerator<FirstMenu, SecondMenu> changeGenerator = new ChangeGenerator<FirstMenu, SecondMenu>();

    private final IDrawerActivity activity;
    private final Toolbar toolbar;
    private final DrawerLayout drawerLayout;
    private final DrawerSettings drawerSettings;

    /**
     * Set once in the constructor. secondMenuView is null when the layout has no second menu
     * container, so every second-menu method checks it; firstMenuView has no such check.
     */
    private View firstMenuView;
    private View contentView;
    private View secondMenuView;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Read once from a boolean resource; the drawer callbacks in setListeners use it to switch the
     * first menu's lock mode.
     */
    private boolean isCustomToggleButton;

    public DrawerHelper(IDrawerActivity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                        DrawerSettings drawerSettings) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.drawerSettings = drawerSettings;

        // The views must be found before lockFirstMenu runs, because that call locks
        // firstMenuView.
        firstMenuView = activity.findViewById(drawerSettings.getFirstMenuContainerId());
        contentView = activity.findViewById(drawerSettings.getContentContainerId());
        secondMenuView = activity.findViewById(drawerSettings.getSecondMenuContainerId());
        //커스텀 토글 버튼 사용 유무, 커스텀 토글에서는 드로어 open, close 시 첫 메뉴의 잠금 처리를 해줘야 함.
        isCustomToggleButton = ((com.zenvozo.ade.ui.screen.Activity) activity).getResources().getBoolean(R.bool.is_custom_toggle);

        // Starts from the layout's default lock mode, or locked-closed with a custom toggle. With a
        // custom toggle, later open/close callbacks switch between unlocked and locked-closed, so
        // a swipe cannot open the first menu while it is closed.
        lockFirstMenu(isCustomToggleButton ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNDEFINED);
        // Runs last, because the toggle callbacks it installs read isCustomToggleButton and the
        // view fields.
        setListeners();
    }

    /**
     * Each override calls super first, so the toggle keeps animating its icon, then wraps this
     * helper and the layout in a new ToggleEvent for the listeners.
     */
    private void setListeners() {
        activity.addBackListener(this);
        // The cast means the IDrawerActivity passed in must also be an android.app.Activity, or
        // construction throws ClassCastException.
        drawerToggle = new ActionBarDrawerToggle((android.app.Activity) activity, drawerLayout, toolbar,
                drawerSettings.getOpenDrawerContentDescRes(), drawerSettings.getCloseDrawerContentDescRes()) {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                ToggleEvent event = new ToggleEvent(DrawerHelper.this, drawerLayout);
                toggleGenerator.fireConfigurationChanged(event, newConfig);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                ToggleEvent event = new ToggleEvent(DrawerHelper.this, drawerLayout);
                toggleGenerator.fireDrawerSlide(event, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ToggleEvent event = new ToggleEvent(DrawerHelper.this, drawerLayout);
                toggleGenerator.fireDrawerOpened(event);
                // This callback fires when either drawer opens. So with a custom toggle, opening
                // the second menu also unlocks the first, and the first menu can then be swiped
                // while open.
                if (isCustomToggleButton) {
                    lockFirstMenu(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                // Asks the activity to rebuild its options menu, so menu items can match the new
                // open or closed state.
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ToggleEvent event = new ToggleEvent(DrawerHelper.this, drawerLayout);
                toggleGenerator.fireDrawerClosed(event);
                if (isCustomToggleButton) {
                    lockFirstMenu(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                ToggleEvent event = new ToggleEvent(DrawerHelper.this, drawerLayout);
                toggleGenerator.fireDrawerStateChanged(event, newState);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                ToggleEvent event = new ToggleEvent(DrawerHelper.this, drawerLayout);
                // Listeners are asked first. If fireOptionsItemSelected returns true, the ||
                // short-circuits and the toggle's own home-button handling is skipped.
                return toggleGenerator.fireOptionsItemSelected(event, item) || super.onOptionsItemSelected(item);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        // Brings the toggle's indicator in line with the drawer's actual state. It belongs in the
        // activity's onPostCreate, after the layout's own state is restored.
        drawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Both flags are saved, but restore checks the first menu first. If both were open, only
        // the first menu reopens.
        outState.putBoolean(KEY_BUNDLE_IS_OPEN_FIRST_MENU, isShowFirstMenu());
        outState.putBoolean(KEY_BUNDLE_IS_OPEN_SECOND_MENU, isShowSecondMenu());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // getBoolean gives false for a missing key, so a bundle without these keys leaves the
        // drawers as they are.
        if (savedInstanceState.getBoolean(KEY_BUNDLE_IS_OPEN_FIRST_MENU)) {
            showFirstMenu();
            // Calling the toggle's callback directly runs the overridden onDrawerOpened now rather
            // than at the end of the open animation. It fires the opened event, unlocks the first
            // menu with a custom toggle and refreshes the options menu.
            drawerToggle.onDrawerOpened(drawerLayout);
        } else if (savedInstanceState.getBoolean(KEY_BUNDLE_IS_OPEN_SECOND_MENU)) {
            showSecondMenu();
            drawerToggle.onDrawerOpened(drawerLayout);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public DrawerSettings getDrawerSettings() {
        return drawerSettings;
    }

    public View getFirstMenuView() {
        return firstMenuView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getSecondMenuView() {
        return secondMenuView;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * First menu fragment
     */
    public FirstMenu getFirstMenu() {
        // noinspection unchecked
        return (FirstMenu) activity.getSupportFragmentManager().findFragmentById(drawerSettings.getFirstMenuContainerId());
    }

    /**
     * Content fragment.
     */
    public Fragment getContent() {
        return activity.getSupportFragmentManager().findFragmentById(drawerSettings.getContentContainerId());
    }

    /**
     * Second menu fragment
     */
    public SecondMenu getSecondMenu() {
        // noinspection unchecked
        return (SecondMenu) activity.getSupportFragmentManager().findFragmentById(drawerSettings.getSecondMenuContainerId());
    }

    public boolean isShowMenu() {
        // Checks by gravity rather than by view, so it is true when a drawer is open on either
        // side.
        return drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END);
    }

    public boolean isShowFirstMenu() {
        return drawerLayout.isDrawerOpen(firstMenuView);
    }

    public boolean isShowSecondMenu() {
        // Without a second menu container this is always false.
        return secondMenuView != null && drawerLayout.isDrawerOpen(secondMenuView);
    }

    /**
     * Does nothing if the first menu is already open. Otherwise it hides the keyboard and closes
     * the second menu first, so only one drawer is shown.
     */
    public void showFirstMenu() {
        if (!isShowFirstMenu()) {
            activity.getKeyboardUtils().hide();
            if (isShowSecondMenu()) {
                drawerLayout.closeDrawer(secondMenuView);
            }
            drawerLayout.openDrawer(firstMenuView);
        }
    }

    public void showSecondMenu() {
        if (secondMenuView != null && !isShowSecondMenu()) {
            activity.getKeyboardUtils().hide();
            if (isShowFirstMenu()) {
                drawerLayout.closeDrawer(firstMenuView);
            }
            drawerLayout.openDrawer(secondMenuView);
        }
    }

    /**
     * If any drawer is open, including the second menu, this closes all of them rather than
     * switching to the first menu.
     */
    public void toggleFirstMenu() {
        activity.getKeyboardUtils().hide();
        if (isShowMenu()) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(firstMenuView);
        }
    }

    /**
     * Without a second menu container nothing happens, and the keyboard is not hidden either.
     */
    public void toggleSecondMenu() {
        if (secondMenuView != null) {
            activity.getKeyboardUtils().hide();
            if (isShowMenu()) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(secondMenuView);
            }
        }
    }

    public void showContent() {
        activity.getKeyboardUtils().hide();
        drawerLayout.closeDrawers();
    }

    /**
     * The keyboard hides at once, but the drawers close only after delay milliseconds, on the UI
     * thread through contentView's queue. With delay 300 they start closing about 300 ms later,
     * and not at all if the activity is finishing by then.
     */
    public void showContent(int delay) {
        activity.getKeyboardUtils().hide();
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    drawerLayout.closeDrawers();
                }
            }
        }, delay);
    }

    /**
     * lockMode takes DrawerLayout's LOCK_MODE_* values. With a custom toggle, the next drawer open
     * or close callback overwrites whatever is set here.
     */
    public void lockFirstMenu(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode, firstMenuView);
    }

    public void lockSecondMenu(int lockMode) {
        if (secondMenuView != null) {
            drawerLayout.setDrawerLockMode(lockMode, getSecondMenuView());
        }
    }

    /**
     * Use default shadow
     */
    public void setShadow(boolean isSet) {
        // Uses absolute LEFT/RIGHT gravity, while the open checks use START/END. Turning shadows
        // off installs a transparent drawable instead of clearing them.
        if (isSet) {
            drawerLayout.setDrawerShadow(R.drawable.img_drawer_shadow_left, Gravity.LEFT);
            drawerLayout.setDrawerShadow(R.drawable.img_drawer_shadow_right, Gravity.RIGHT);
        } else {
            drawerLayout.setDrawerShadow(new ColorDrawable(Color.TRANSPARENT), Gravity.LEFT);
            drawerLayout.setDrawerShadow(new ColorDrawable(Color.TRANSPARENT), Gravity.RIGHT);
        }
    }

    /**
     * An ARGB color drawn over the content while a drawer is open.
     */
    public void setScrimColor(int scrimColor) {
        drawerLayout.setScrimColor(scrimColor);
    }

    public void addToggleListener(ToggleListener listener) {
        toggleGenerator.addListener(listener);
    }

    public void removeToggleListener(ToggleListener listener) {
        toggleGenerator.removeListener(listener);
    }

    public void addChangeListener(ChangeListener<FirstMenu, SecondMenu> listener) {
        changeGenerator.addListener(listener);
    }

    public void removeChangeListener(ChangeListener<FirstMenu, SecondMenu> listener) {
        changeGenerator.removeListener(listener);
    }

    @Override
    public void onShowFragment(FragmentEvent event) {
        // A shown fragment is passed through. Hiding passes null, so change listeners see a null
        // fragment when a container is emptied.
        checkChangeFragment(event.getFragment(), event.getContainer());
    }

    @Override
    public void onHideFragment(FragmentEvent event) {
        checkChangeFragment(null, event.getContainer());
    }

    private void checkChangeFragment(Fragment fragment, ViewGroup container) {
        // Ids are compared in order: first menu, content, second menu. The first match wins, and a
        // container matching none fires nothing. For example, hiding the fragment in the content
        // container fires fireChangeContent with a null fragment.
        if (container.getId() == drawerSettings.getFirstMenuContainerId()) {
            changeGenerator.fireChangeFirstMenu(new FragmentEvent<>(this, fragment, container));
        } else if (container.getId() == drawerSettings.getContentContainerId()) {
            changeGenerator.fireChangeContent(new FragmentEvent<>(this, fragment, container));
        } else if (container.getId() == drawerSettings.getSecondMenuContainerId()) {
            changeGenerator.fireChangeSecondMenu(new FragmentEvent<>(this, fragment, container));
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the first menu and is consumed. Other keys return false so
        // the activity can handle them.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleFirstMenu();
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed(BackEvent backEvent) {
        // Back closes whichever drawer is open and consumes the press. With no drawer open it
        // returns false, so normal back handling goes on.
        if (isShowMenu()) {
            showContent();
            return true;
        }
        return false;
    }

}
