/*
 * Shared base for providers. It keeps the listeners, the pending start callbacks, and the
 * tracking, one-shot and updating flags. updateSource derives from these flags whether the
 * subclass source should run, and calls startUpdates or stopUpdates. start checks permission,
 * enabled receivers and readiness in that order before it stores the callback and turns the source
 * on. A subclass passes each fix to deliverLocation, which stores it, notifies the listeners with
 * isCorrect true, feeds the callbacks and re-evaluates the source. deliverLocationLost ends every
 * pending callback. The callback list is guarded by its own monitor; the flags are plain fields.
 */
package com.zenvozo.carrymap.gps.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings.Secure;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenvozo.carrymap.gps.IRestrictionsResultHandler;
import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Result;
import com.zenvozo.carrymap.gps.Settings;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Common part of the location providers: listeners, start callbacks, tracking state and
 * settings. Subclasses switch their source of fixes on and off and pass each fix to
 * {@link #deliverLocation(Location)}.
 */
public abstract class DefaultLocationProvider implements ILocationProvider {

    /**
     * Request code of the location settings screen opened by {@link #start}.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 4301;

    /**
     * The application context is kept when there is one, so the provider holds no activity.
     */
    protected final Context context;
    /**
     * Never null: the constructor substitutes defaults, and setSettings ignores null.
     */
    protected Settings settings;

    private final Observable observable = new Observable();
    /**
     * Each callback gets a result and whether it is the last one. Returning true asks for more.
     */
    private final List<Function2<Result, Boolean, Boolean>> callbacks = new ArrayList<>();

    private boolean isTracked;
    /**
     * Set by start and requestLocation. Cleared after a fix once no callback remains, and also by
     * cancelAction.
     */
    private boolean isOneShot;
    /**
     * True only after startUpdates has returned normally.
     */
    private boolean isUpdating;
    protected Location location;

    protected DefaultLocationProvider(Context context, Settings settings) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.settings = settings != null ? settings : new Settings();
    }

    /**
     * A result of the settings screen opened by {@link #start}: once the receivers are switched on
     * a fix is requested.
     */
    public static void handleOnActivityResult(int requestCode, int resultCode, ILocationProvider provider) {
        // Other request codes and a null provider are ignored. If the user left the receivers off,
        // nothing is sent, because start already reported PROVIDERS_DISABLED.
        if (provider == null || requestCode != REQUEST_CODE_LOCATION_SETTINGS) {
            return;
        }
        if (provider.isGPSEnabled()) {
            provider.requestLocation();
        }
    }

    // #region source

    protected abstract void startUpdates();

    protected abstract void stopUpdates();

    /**
     * Called only when no fix has been delivered yet and permission is granted. Any exception it
     * throws becomes null.
     */
    protected abstract Location readLastKnownLocation();

    // #endregion

    @Override
    public boolean getPermissionsGranted(boolean isBackground) {
        // Either fine or coarse permission counts. Background permission is checked only from Q
        // onward, where it is granted separately.
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (granted && isBackground && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    @Override
    public boolean isAvailableProviders() {
        return getPermissionsGranted(false) && isGPSEnabled();
    }

    @Override
    public void start(Context context, Fragment fragment, Function2<Result, Boolean, Boolean> callback) {
        // Each failed check sends a final result, meaning isLast is true, and the callback is not
        // stored.
        if (!getPermissionsGranted(false)) {
            if (callback != null) {
                callback.invoke(new Result(Result.Error.PERMISSION_DENIED), true);
            }
            return;
        }
        if (!isGPSEnabled()) {
            // With an activity the user is sent to the location settings; the answer comes back
            // through handleOnActivityResult.
            if (context instanceof Activity) {
                try {
                    ((Activity) context).startActivityForResult(
                            new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            REQUEST_CODE_LOCATION_SETTINGS);
                } catch (Exception ignored) {
                }
            }
            if (callback != null) {
                callback.invoke(new Result(Result.Error.PROVIDERS_DISABLED), true);
            }
            return;
        }
        // The receivers may be on while the subclass still can't deliver, for example during a
        // pending connection.
        if (!isReady()) {
            if (callback != null) {
                callback.invoke(new Result(Result.Error.PROVIDER_NOT_READY), true);
            }
            return;
        }
        if (callback != null) {
            // The callback is stored before updateSource, so the check of whether the source is
            // needed already sees it.
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
        // The callback waits for the next fix: the stored one may be long out of date.
        isOneShot = true;
        updateSource();
    }

    @Override
    public void cancelAction() {
        // Pending callbacks are dropped without a final result. The source keeps running only
        // while a track is recorded.
        synchronized (callbacks) {
            callbacks.clear();
        }
        isOneShot = false;
        updateSource();
    }

    @Override
    public void requestLocation() {
        if (location != null) {
            // The stored fix is replayed with isCorrect false, marking it as not fresh from the
            // source.
            observable.notifyLocationChanged(location, false);
        }
        // A fresh one-shot request is made only when the source is off, because a running source
        // will deliver the next fix anyway.
        if (!isUpdating && isAvailableProviders() && isReady()) {
            isOneShot = true;
            updateSource();
        }
    }

    @Override
    public void startTrack() {
        isTracked = true;
        updateSource();
        // Runs after the source has started; the current fix may be null. Unlike stopTrack, a
        // repeated call notifies listeners again.
        observable.notifyStartTrack(isAvailableProviders(), location);
    }

    @Override
    public void stopTrack() {
        if (!isTracked) {
            return;
        }
        isTracked = false;
        updateSource();
        observable.notifyStopTrack();
    }

    @Override
    public boolean isTracked() {
        return isTracked;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public Location getLastKnownLocation() {
        if (location != null) {
            return location;
        }
        if (!getPermissionsGranted(false)) {
            return null;
        }
        try {
            // Used only before the first delivered fix; after that, the stored fix wins.
            return readLastKnownLocation();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void getLastKnownLocation(Callback callback) {
        if (callback == null) {
            return;
        }
        // A null fix leads to onFailedLoaded without an exception.
        try {
            Location last = getLastKnownLocation();
            if (last != null) {
                callback.onSuccessLoaded(last);
            } else {
                callback.onFailedLoaded();
            }
        } catch (Exception e) {
            callback.onFailedLoaded(e);
        }
    }

    @Override
    public void addListener(LocationListener listener) {
        // Null and duplicate listeners are skipped by Observable.add.
        observable.add(listener);
    }

    @Override
    public void removeListener(LocationListener listener) {
        observable.remove(listener);
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public void setSettings(Settings settings) {
        if (settings == null) {
            return;
        }
        this.settings = settings;
        // The source restarts only if it was running. isUpdating is cleared in between so that
        // updateSource calls startUpdates again with the new settings. Listeners are notified in
        // either case.
        if (isUpdating) {
            // The source is restarted so the new intervals apply.
            stopUpdates();
            isUpdating = false;
            updateSource();
        }
        observable.notifyChangeSettings();
    }

    @Override
    public void onMapExtentChanged(boolean isLocationVisible, double planarScale) {
    }

    @Override
    public IRestrictionsResultHandler getRestrictionsResultHandler() {
        return null;
    }

    // #region for subclasses

    /**
     * Passes a fix from the source to listeners and start callbacks.
     */
    protected void deliverLocation(Location newLocation) {
        if (newLocation == null) {
            return;
        }
        // Listeners come before callbacks. The one-shot flag is cleared before updateSource, so a
        // fix that leaves no callback and no track stops the source. For example, a callback that
        // returns false is removed after its first fix, and the source then stops.
        location = newLocation;
        observable.notifyLocationChanged(newLocation, true);
        deliverToCallbacks(newLocation);
        // A one-shot request ends with its first fix once no callback wants more.
        synchronized (callbacks) {
            if (callbacks.isEmpty()) {
                isOneShot = false;
            }
        }
        updateSource();
    }

    protected void deliverLocationLost() {
        // Listeners are told first. The error chosen is PROVIDER_NOT_READY while the receivers are
        // on, otherwise PROVIDERS_DISABLED. The callbacks are copied and cleared under the lock,
        // then each gets a final result outside it. isOneShot and isUpdating are left unchanged.
        observable.notifyLocationLost(isTracked, isAvailableProviders());
        Result result = new Result(isGPSEnabled() ? Result.Error.PROVIDER_NOT_READY : Result.Error.PROVIDERS_DISABLED);
        List<Function2<Result, Boolean, Boolean>> copy;
        synchronized (callbacks) {
            copy = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Function2<Result, Boolean, Boolean> callback : copy) {
            callback.invoke(result, true);
        }
    }

    protected void deliverProviderChange(String provider) {
        observable.notifyProviderChange(provider);
    }

    protected boolean isUpdating() {
        return isUpdating;
    }

    /**
     * Switches the source on while a track, a start callback or a one-shot request needs it.
     */
    protected void updateSource() {
        boolean needed;
        synchronized (callbacks) {
            // Needed while tracking, during a one-shot request, or while any callback waits.
            needed = isTracked || isOneShot || !callbacks.isEmpty();
        }
        if (needed && !isUpdating) {
            // Permission is checked only when starting. If startUpdates throws, isUpdating stays
            // false and a later call tries again.
            if (!getPermissionsGranted(false)) {
                return;
            }
            try {
                startUpdates();
                isUpdating = true;
            } catch (Exception ignored) {
            }
        } else if (!needed && isUpdating) {
            try {
                stopUpdates();
            } catch (Exception ignored) {
            }
            // Cleared even when stopUpdates throws, so the next need starts the source afresh.
            isUpdating = false;
        }
    }

    // #endregion

    private void deliverToCallbacks(Location fix) {
        List<Function2<Result, Boolean, Boolean>> copy;
        // Iterating over a copy lets a callback change the list, for example by calling start or
        // cancelAction. A null answer counts as wanting no more.
        synchronized (callbacks) {
            copy = new ArrayList<>(callbacks);
        }
        for (Function2<Result, Boolean, Boolean> callback : copy) {
            Boolean isContinue = callback.invoke(new Result(fix), false);
            if (isContinue == null || !isContinue) {
                synchronized (callbacks) {
                    callbacks.remove(callback);
                }
            }
        }
    }

    protected static boolean isLocationModeOn(Context context) {
        try {
            // If the setting can't be read, the mode is assumed on, so the checks don't block.
            return Secure.getInt(context.getContentResolver(), Secure.LOCATION_MODE) != Secure.LOCATION_MODE_OFF;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Listeners of one provider; notified from the last added to the first.
     */
    private static class Observable extends android.database.Observable<LocationListener> {

        /**
         * The platform's registerObserver throws on null or duplicates; here both are skipped
         * instead.
         */
        void add(LocationListener listener) {
            if (listener == null) {
                return;
            }
            synchronized (mObservers) {
                if (!mObservers.contains(listener)) {
                    mObservers.add(listener);
                }
            }
        }

        void remove(LocationListener listener) {
            synchronized (mObservers) {
                mObservers.remove(listener);
            }
        }

        /**
         * The copy is taken under the lock and reversed, so the newest listener is notified first,
         * and listeners may add or remove themselves while being notified.
         */
        private List<LocationListener> snapshot() {
            synchronized (mObservers) {
                List<LocationListener> list = new ArrayList<>(mObservers);
                java.util.Collections.reverse(list);
                return list;
            }
        }

        void notifyLocationChanged(Location location, boolean isCorrect) {
            for (LocationListener l : snapshot()) {
                l.onLocationChanged(location, isCorrect);
            }
        }

        void notifyLocationLost(boolean isTracked, boolean isEnableProviders) {
            for (LocationListener l : snapshot()) {
                l.onLocationLost(isTracked, isEnableProviders);
            }
        }

        void notifyProviderChange(String provider) {
            for (LocationListener l : snapshot()) {
                l.onProviderChange(provider);
            }
        }

        void notifyStartTrack(boolean isEnableProviders, Location location) {
            for (LocationListener l : snapshot()) {
                l.onStartTrack(isEnableProviders, location);
            }
        }

        void notifyStopTrack() {
            for (LocationListener l : snapshot()) {
                l.onStopTrack();
            }
        }

        void notifyChangeSettings() {
            for (LocationListener l : snapshot()) {
                l.onChangeSettings();
            }
        }
    }
}
