/*
 * Base activity that adds, on top of AppCompatActivity, listener lists for back presses, touch
 * dispatch and fragment views, a dispose helper, values kept in a ViewModel, and binders that are
 * unbound on destroy. onCreate registers fragment lifecycle callbacks that record each fragment
 * view's container and tell the fragment listeners when the view shows or hides. Back listeners
 * are asked newest first. Dispatch listeners see every touch before the normal dispatch.
 */
package com.zenvozo.ade.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenvozo.ade.core.bind.Binder;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.ui.screen.event.back.BackEvent;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;
import com.zenvozo.ade.ui.screen.event.dispatch.DispatchEvent;
import com.zenvozo.ade.ui.screen.event.dispatch.OnDispatchListener;
import com.zenvozo.ade.ui.screen.event.fragment.FragmentEvent;
import com.zenvozo.ade.ui.screen.event.fragment.FragmentListener;
import com.zenvozo.carrymap.keyboard.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base screen. It inflates the layout its {@link Layout} annotation names, sets the named toolbar
 * as the action bar and inflates the named options menu. Set-up runs in a fixed order:
 * onActivityCreate, onFindViews, onPostFindViews, onSetListeners, onPostSetListeners, then
 * onFirstLoad (only for a fresh start) and onLoad.
 */
public abstract class Activity extends AppCompatActivity {

    /**
     * Values kept across re-creation of the screen (configuration changes).
     */
    public static class Retained extends ViewModel {
        /**
         * Held in the activity's ViewModelStore, so the map survives configuration changes and is
         * cleared once the screen finishes for good.
         */
        final Map<String, Object> values = new HashMap<>();
    }

    private final DisposeHelper activityDisposeHelper = new DisposeHelper();
    private final List<OnBackListener> backListeners = new ArrayList<>();
    private final List<OnDispatchListener> dispatchListeners = new ArrayList<>();
    private final List<FragmentListener> fragmentListeners = new ArrayList<>();
    /**
     * Weak keys, so a fragment whose view-destroyed callback never came is not kept reachable
     * through this map. Entries are normally removed in onFragmentViewDestroyed.
     */
    private final Map<androidx.fragment.app.Fragment, ViewGroup> fragmentContainers = new WeakHashMap<>();
    /**
     * Binders obtained by this instance only. onDestroy unbinds and clears them, while the binder
     * objects stay in the retained map.
     */
    private final List<Binder<?>> binders = new ArrayList<>();

    private Toolbar toolbar;
    private KeyboardUtils keyboardUtils;
    /**
     * 0 for both means finish leaves the system's default animation.
     */
    private int finishEnterAnim;
    private int finishExitAnim;

    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull androidx.fragment.app.Fragment f,
                                          @NonNull View v, @Nullable Bundle savedInstanceState) {
            // Only a view already inside a ViewGroup is counted; that parent is taken as the
            // fragment's container. A view without one sends no show event, and therefore no hide
            // event later.
            if (v.getParent() instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) v.getParent();
                fragmentContainers.put(f, container);
                FragmentEvent<androidx.fragment.app.Fragment> event = new FragmentEvent<>(Activity.this, f, container);
                for (FragmentListener listener : new ArrayList<>(fragmentListeners)) {
                    listener.onShowFragment(event);
                }
            }
        }

        @Override
        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull androidx.fragment.app.Fragment f) {
            // remove returns the container recorded at view creation. Null means no show was sent,
            // so no hide is sent either, which keeps show and hide events paired.
            ViewGroup container = fragmentContainers.remove(f);
            if (container != null) {
                FragmentEvent<androidx.fragment.app.Fragment> event = new FragmentEvent<>(Activity.this, f, container);
                for (FragmentListener listener : new ArrayList<>(fragmentListeners)) {
                    listener.onHideFragment(event);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate, so the callbacks are in place for fragments restored
        // from saved state. false limits them to this manager's own fragments and leaves out child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
        super.onCreate(savedInstanceState);
        onActivityCreate(savedInstanceState);
        Layout layout = getLayout();
        // With no annotation or an empty layoutName, no content view is set here and no toolbar is
        // looked up.
        if (layout != null && !layout.layoutName().isEmpty()) {
            setContentView(getIdentifier(layout.layoutName(), "layout"));
            if (!layout.toolbarName().isEmpty()) {
                // When the name matches no view, toolbar stays null and setSupportActionBar is
                // skipped.
                toolbar = findViewById(getIdentifier(layout.toolbarName(), "id"));
                if (toolbar != null) {
                    setSupportActionBar(toolbar);
                }
            }
        }
        onFindViews();
        onPostFindViews(savedInstanceState);
        onSetListeners();
        onPostSetListeners(savedInstanceState);
        if (savedInstanceState == null) {
            onFirstLoad();
        }
        onLoad(savedInstanceState);
    }

    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
    }

    protected void onFindViews() {
    }

    protected void onPostFindViews(@Nullable Bundle savedInstanceState) {
    }

    protected void onSetListeners() {
    }

    protected void onPostSetListeners(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Runs only when the screen starts fresh, not when it is re-created from saved state.
     */
    protected void onFirstLoad() {
    }

    protected void onLoad(@Nullable Bundle savedInstanceState) {
    }

    /**
     * The Layout annotation of this screen's class or of the nearest base class that has one.
     */
    protected Layout getLayout() {
        return getClass().getAnnotation(Layout.class);
    }

    /**
     * Id of the resource with the given name and type in this package; 0 when there is none.
     */
    public int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Layout layout = getLayout();
        // A non-empty optionsMenuName makes this return true even when no menu resource matches
        // (id 0), so the menu is still shown, only without inflated items.
        if (layout != null && !layout.optionsMenuName().isEmpty()) {
            int menuId = getIdentifier(layout.optionsMenuName(), "menu");
            if (menuId != 0) {
                getMenuInflater().inflate(menuId, menu);
            }
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public DisposeHelper getActivityDisposeHelper() {
        return activityDisposeHelper;
    }

    /**
     * Returns the same helper as getActivityDisposeHelper.
     */
    public DisposeHelper getDisposeHelper() {
        return activityDisposeHelper;
    }

    public KeyboardUtils getKeyboardUtils() {
        // Made on the first call with this activity and a main-looper Handler, then reused for the
        // rest of this instance's life.
        if (keyboardUtils == null) {
            keyboardUtils = new KeyboardUtils(this, new Handler(Looper.getMainLooper()));
        }
        return keyboardUtils;
    }

    public int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public void addBackListener(OnBackListener listener) {
        // contains compares with equals, so adding a listener again changes neither the count nor
        // its place in the order.
        if (!backListeners.contains(listener)) {
            backListeners.add(listener);
        }
    }

    public void removeBackListener(OnBackListener listener) {
        backListeners.remove(listener);
    }

    /**
     * The listener added last is asked first; the first one that handles the press stops it.
     */
    @Override
    public void onBackPressed() {
        BackEvent event = new BackEvent(this);
        // Walks a copy, so a listener may remove itself during the call; a listener added
        // meanwhile is first asked on the next press. Example: with A added before B, B is asked
        // first, then A if B returns false. If both return false, the default back handling runs.
        List<OnBackListener> listeners = new ArrayList<>(backListeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).onBackPressed(event)) {
                return;
            }
        }
        super.onBackPressed();
    }

    public void addDispatchListener(OnDispatchListener listener) {
        if (!dispatchListeners.contains(listener)) {
            dispatchListeners.add(listener);
        }
    }

    public void removeDispatchListener(OnDispatchListener listener) {
        dispatchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No event object is made while nobody listens. Listeners cannot stop the touch: it always
        // goes on to super.dispatchTouchEvent, whose result is returned.
        if (!dispatchListeners.isEmpty()) {
            DispatchEvent event = new DispatchEvent(this, ev);
            for (OnDispatchListener listener : new ArrayList<>(dispatchListeners)) {
                listener.onDispatch(event);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addFragmentListener(FragmentListener listener) {
        if (!fragmentListeners.contains(listener)) {
            fragmentListeners.add(listener);
        }
    }

    public void startActivity(Intent intent, int enterAnim, int exitAnim) {
        // overridePendingTransition applies to the transition just started, so it has to follow
        // the start call.
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Animations played when this screen finishes.
     */
    public void setFinishAnimation(int enterAnim, int exitAnim) {
        this.finishEnterAnim = enterAnim;
        this.finishExitAnim = exitAnim;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, as the pending transition must follow it. Skipped when both
        // values are 0.
        if (finishEnterAnim != 0 || finishExitAnim != 0) {
            overridePendingTransition(finishEnterAnim, finishExitAnim);
        }
    }

    private Map<String, Object> retained() {
        // A new provider is made on every call, but it returns the same Retained object from this
        // activity's store, so all keys share one map.
        return new ViewModelProvider(this).get(Retained.class).values;
    }

    public Object getRetainInstance(String key) {
        // null both for a missing key and for a key stored with null, since HashMap allows null
        // values.
        return retained().get(key);
    }

    public void putRetainInstance(String key, Object value) {
        retained().put(key, value);
    }

    public Object removeRetainInstance(String key) {
        return retained().remove(key);
    }

    /**
     * The binder kept under the key across re-creation; made with the given bindable the first
     * time. Its views are unbound when this screen is destroyed.
     */
    @SuppressWarnings("unchecked")
    public <V> Binder<V> obtainBinder(String key, Binder.Bindable<V> bindable) {
        // Only a Binder may be stored under this key; any other value put there with
        // putRetainInstance makes this cast throw ClassCastException.
        Binder<V> binder = (Binder<V>) getRetainInstance(key);
        if (binder == null) {
            binder = new Binder<>(bindable);
            putRetainInstance(key, binder);
        }
        // Added on every call, even for a retained binder, so each screen instance unbinds the
        // binders it obtained. Two calls with one key add the same binder twice, and unbind then
        // runs twice.
        binders.add(binder);
        return binder;
    }

    @Override
    protected void onDestroy() {
        // Unbinding first releases this instance's views while the binders stay retained for the
        // next instance. Disposing then reaches objects such as dialogs, which register themselves
        // with this helper.
        for (Binder<?> binder : binders) {
            binder.unbind();
        }
        binders.clear();
        activityDisposeHelper.dispose();
        // Unregistered before super.onDestroy, so fragment views destroyed during super.onDestroy
        // send no hide events.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        super.onDestroy();
    }
}
