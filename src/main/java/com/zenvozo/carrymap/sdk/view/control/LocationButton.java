package com.zenvozo.carrymap.sdk.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenvozo.carrymap.gps.ErrorPresenter;
import com.zenvozo.carrymap.gps.Result;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import kotlin.jvm.functions.Function2;

/**
 * The button that makes the map follow the user's location. Each tap goes one step on: from free
 * panning to following the location, then to turning the map with the heading, then back to
 * following. The button is selected while the map follows and activated while it turns; its
 * image level is the ordinal of the pan mode.
 */
public class LocationButton extends ImageButton {

    private MapView mapView;
    private LocationManager locationManager;

    /**
     * Posted so that the view state changes on the UI thread, whichever thread the manager
     * notifies from.
     */
    private final LocationManager.Listener panModeListener = new LocationManager.Listener() {
        @Override
        public void onChangePanMode(LocationManager.PanMode oldValue, LocationManager.PanMode newValue) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateState();
                }
            });
        }

        @Override
        public void onOutsideLocation() {
        }

        @Override
        public void onRendererCreated(LocationRenderer renderer) {
        }
    };

    public LocationButton(Context context) {
        super(context);
        init();
    }

    public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // No taps are handled in the layout editor.
        if (!isInEditMode()) {
            setOnClickListener(new ClickListener());
        }
    }

    /**
     * @return the location manager of the map view the button belongs to, or null while the
     * button is not attached to a window in a layout with a map view.
     */
    public LocationManager getLocationManager() {
        // The lookup is lazy. Before attaching, this returns null and tries again on the next
        // call. Once found, the manager stays set, so the listener is added only once.
        if (locationManager == null && isAttachedToWindow()) {
            MapView view = MapViews.of(this);
            if (view != null) {
                mapView = view;
                locationManager = view.getLocationManager();
                // The listener stays registered until dispose(); detaching from the window does
                // not remove it.
                locationManager.addListener(panModeListener);
                updateState();
            }
        }
        return locationManager;
    }

    /**
     * @return the location provider in use, or null when there is none.
     */
    public ILocationProvider getLocationProvider() {
        LocationManager manager = getLocationManager();
        return manager == null ? null : manager.getLocationProvider();
    }

    /**
     * Lets the button go of its map view.
     */
    public void dispose() {
        // After this, the next getLocationManager call looks up the map view again if the button
        // is attached.
        if (locationManager != null) {
            locationManager.removeListener(panModeListener);
        }
        locationManager = null;
        mapView = null;
    }

    private void updateState() {
        if (locationManager == null) {
            return;
        }
        LocationManager.PanMode mode = locationManager.getPanMode();
        // Selected in TRACKING and NAVIGATION, activated only in NAVIGATION.
        setSelected(mode != LocationManager.PanMode.NOTHING);
        setActivated(mode == LocationManager.PanMode.NAVIGATION);
        // The drawable level is the enum ordinal, so reordering PanMode changes which image each
        // mode shows.
        setImageLevel(mode.ordinal());
    }

    /**
     * The button's handling of a tap; subclasses may run their own checks before calling it.
     */
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This call can be the one that first hooks the button to the manager and adds its
            // listener.
            LocationManager manager = getLocationManager();
            final ILocationProvider provider = manager == null ? null : manager.getLocationProvider();
            if (provider == null) {
                return;
            }
            if (!provider.getPermissionsGranted(false)) {
                onPermissionDenied();
                return;
            }
            // The taps cycle as NOTHING → TRACKING → NAVIGATION → TRACKING. Every other mode falls
            // to the default branch.
            switch (manager.getPanMode()) {
                case TRACKING:
                    manager.setPanMode(LocationManager.PanMode.NAVIGATION);
                    break;
                case NAVIGATION:
                    // Turning the map back to north leaves the navigation for following.
                    if (mapView != null && mapView.isDrawLayers()) {
                        mapView.setRotation(0, true);
                    } else {
                        // Without drawn layers the map can't be turned back, so the mode is
                        // switched to TRACKING directly.
                        manager.setPanMode(LocationManager.PanMode.TRACKING);
                    }
                    break;
                default:
                    // Updates start before the mode becomes TRACKING.
                    startLocation(manager, provider);
                    manager.setPanMode(LocationManager.PanMode.TRACKING);
                    break;
            }
        }

        /**
         * The app has no permission to read the location; nothing happens unless a subclass asks
         * for it.
         */
        protected void onPermissionDenied() {
        }

        /**
         * Starts the location updates; they go on while the map follows the location.
         */
        private void startLocation(final LocationManager manager, ILocationProvider provider) {
            final Context context = getContext();
            provider.start(context, null, new Function2<Result, Boolean, Boolean>() {
                @Override
                public Boolean invoke(Result result, Boolean isLastResult) {
                    // Returning false ends the updates. After a shown error, they end only with
                    // the last result. Otherwise they go on until the pan mode drops to NOTHING.
                    if (new ErrorPresenter(context).tryPresentError(result)) {
                        return !isLastResult;
                    }
                    return manager.getPanMode() != LocationManager.PanMode.NOTHING;
                }
            });
        }
    }
}
