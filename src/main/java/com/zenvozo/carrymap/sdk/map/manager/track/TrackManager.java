/*
 * Records a track line from location fixes and draws it as one graphic with a fixed id in a
 * private GraphicsManager. The presence of that graphic is the started flag used by every public
 * method. Location providers are built from all known creators, and getLocationProvider picks the
 * lowest-priority ready one. A Bluetooth connect or disconnect broadcast adds providers built
 * again. Fixes passed to the listener from getLocationListener extend the geometry once they pass
 * a distance or turn threshold, and each extension is reported to TrackListeners. The render
 * listener confirms or drops a started track when drawing begins and stops it when drawing ends.
 * dispose releases the broadcast receiver.
 */
package com.zenvozo.carrymap.sdk.map.manager.track;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.SimpleLocationListener;
import com.zenvozo.carrymap.gps.badelf.BadElfDevice;
import com.zenvozo.carrymap.gps.creators.Creator;
import com.zenvozo.carrymap.gps.creators.CreatorsFactory;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.R;
import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackManager extends MapManager {

    /**
     * Namespaces the Bundle keys below so they cannot clash with other managers' state in the same
     * Bundle.
     */
    private static final String TAG = TrackManager.class.getName();
    private static final String KEY_BUNDLE_SYMBOL =
            TAG + ".key_bundle_symbol";
    private static final String KEY_BUNDLE_GRAPHICS_MANAGER_STATE =
            TAG + ".key_bundle_graphics_manager_state";
    private static final String KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS =
            TAG + ".key_bundle_location_provider_settings";
    private static final String KEY_BUNDLE_IS_LOCATION_TRACKED =
            TAG + ".key_bundle_is_location_tracked";

    /**
     * Shared between invalidateLocationProviders, which appends to it, and getLocationProvider,
     * which sorts it in place.
     */
    private final List<ILocationProvider> locationProviders =
            new ArrayList<>();
    private final GraphicsManager graphicsManager;
    private final TrackObservable trackObservable = new TrackObservable();
    /**
     * Applied to the graphic created by start, and pushed to the live graphic by setSymbol.
     */
    private Symbol symbol;
    /**
     * Identifies the single track graphic. Whether a graphic with this id exists is what isStarted
     * reports.
     */
    private final static int GRAPHICS_ID = 1;

    // Rebuilds the location providers when a Bluetooth device connects or disconnects.
    private BroadcastReceiver mReceiver;

    public TrackManager(
            final MapView mapView,
            final ObjectProvider<Surface> surfaceProvider,
            final ObjectProvider<MapController> mapControllerProvider
    ) {
        super(mapView);

        graphicsManager = new GraphicsManager(
                mapView,
                surfaceProvider,
                mapControllerProvider,
                MapRenderer.Priority.TRACK
        );

        symbol = getDefaultSymbol();

        mapView.addRendererListener(renderListener);
        invalidateLocationProviders();

        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
        // Called after the providers are built, so a later broadcast adds to a populated list.
        registerReceiver();
    }

    public LocationListener getLocationListener() {
        return locationListener;
    }

    private void invalidateLocationProviders() {
        for (Creator creator : CreatorsFactory.allCreators()) {
            // Each creator gets fresh default Settings and a device looked up from the context. A
            // creator that returns null contributes no provider.
            ILocationProvider locationProvider = creator.build(context, new Settings(), BadElfDevice.getBadElfDevice(context));
            if (locationProvider != null) {
                locationProviders.add(locationProvider);
            }
        }
    }

    /**
     * Any previous receiver is unregistered before the new one is registered, so repeated calls
     * from the constructor and onRestoreInstanceState leave only one registered.
     */
    private void registerReceiver() {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                invalidateLocationProviders();

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending broadcasts to this receiver.
        ContextCompat.registerReceiver(context, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Builds four layers in this order: a round-joined solid line and a dashed line over it, then
     * two circle markers. Colours and sizes come from resources.
     */
    public Symbol getDefaultSymbol() {
        final MultiLayerSymbol symbol = new MultiLayerSymbol();

        symbol.addLayer(new SimpleLineSymbol(
                SimpleLineSymbol.Style.SOLID,
                getColor(R.color.track_first_line_color),
                getFloat(R.dimen.track_first_line_size),
                LineSymbolEx.JoinType.ROUND
        ));
        symbol.addLayer(new SimpleLineSymbol(
                SimpleLineSymbol.Style.DASH,
                getColor(R.color.track_second_line_color),
                getFloat(R.dimen.track_second_line_size),
                LineSymbolEx.JoinType.ROUND
        ));
        symbol.addLayer(new SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE,
                getColor(R.color.track_first_marker_color),
                getFloat(R.dimen.track_first_marker_size)
        ));
        symbol.addLayer(new SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE,
                getColor(R.color.track_second_marker_color),
                getFloat(R.dimen.track_second_marker_size)
        ));

        return symbol;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The graphics state goes into its own nested Bundle, and onRestoreInstanceState reads it
        // back under the same key.
        final Bundle bundle = new Bundle();
        graphicsManager.onSaveInstanceState(bundle);

        outState.putBundle(KEY_BUNDLE_GRAPHICS_MANAGER_STATE, bundle);
        // Settings and tracked state come from whichever provider is ready now;
        // getLocationProvider returns null when none is ready, and then they are not stored.
        final ILocationProvider locationProvider = getLocationProvider();
        if (locationProvider != null) {
            outState.putSerializable(KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS, locationProvider.getSettings());
            outState.putBoolean(KEY_BUNDLE_IS_LOCATION_TRACKED, locationProvider.isTracked());
        }
        outState.putSerializable(KEY_BUNDLE_SYMBOL, symbol);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Graphics are restored first, so a track that was running comes back as started before
        // its provider restarts tracking.
        graphicsManager.onRestoreInstanceState(savedInstanceState
                .getBundle(KEY_BUNDLE_GRAPHICS_MANAGER_STATE));

        final ILocationProvider locationProvider = getLocationProvider();
        final Settings settings = (Settings) savedInstanceState.getSerializable(KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS);
        if (locationProvider != null && settings != null) {
            locationProvider.setSettings(settings);
        }

        // Bundle.getBoolean returns false for a missing key, so tracking restarts only when a
        // ready provider existed at save time and was tracking then.
        if (locationProvider != null && savedInstanceState.getBoolean(KEY_BUNDLE_IS_LOCATION_TRACKED)) {
            locationProvider.startTrack();
        }

        symbol = (Symbol) savedInstanceState.getSerializable(KEY_BUNDLE_SYMBOL);
        registerReceiver();
    }

    /**
     * Sorts the shared list by getPriority in ascending natural order, then returns the first
     * provider whose isReady is true. Returns null when none is ready or the list is empty.
     */
    public ILocationProvider getLocationProvider() {
        if (locationProviders.size() > 1) {
            Collections.sort(locationProviders, new Comparator<ILocationProvider>() {
                @Override
                public int compare(ILocationProvider o1, ILocationProvider o2) {
                    return o1.getPriority().compareTo(o2.getPriority());
                }
            });
        }
        for (int i = 0; i < locationProviders.size(); i++) {
            ILocationProvider locationProvider = locationProviders.get(i);
            if (locationProvider.isReady()) {
                return locationProvider;
            }
        }
        return null;
    }

    public void addTrackListener(final TrackListener trackListener) {
        trackObservable.registerObserver(trackListener);
    }

    public void removeTrackListener(final TrackListener trackListener) {
        trackObservable.unregisterObserver(trackListener);
    }

    public GraphicsManager getGraphicsManager() {
        return graphicsManager;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    /**
     * When no track is running, the symbol is only stored and takes effect at the next start.
     */
    public void setSymbol(final Symbol symbol) {
        this.symbol = symbol;

        if (isStarted()) {
            graphicsManager.getGraphics(GRAPHICS_ID).setSymbol(symbol);
            graphicsManager.invalidate();
        }
    }

    public boolean isStarted() {
        return graphicsManager.getGraphics(GRAPHICS_ID) != null;
    }

    /**
     * A second start without stop throws. When layers are being drawn, onBeginDraw runs at once
     * and may remove the new graphic again if no usable provider exists.
     */
    public void start(final Geometry geometry) {
        if (isStarted()) {
            throw new IllegalStateException("TrackManager already started.");
        }

        graphicsManager.putGraphics(new Graphics(GRAPHICS_ID, geometry, symbol));

        final ILocationProvider locationProvider = getLocationProvider();
        if (locationProvider != null) {
            locationProvider.startTrack();
        }

        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    public void stop() {
        if (!isStarted()) {
            return;
        }

        // removeGraphics hands back the removed graphic, so its geometry can still be passed to
        // listeners after the track is gone.
        final Graphics graphics = graphicsManager.removeGraphics(GRAPHICS_ID);

        final ILocationProvider locationProvider = getLocationProvider();
        if (locationProvider != null) {
            locationProvider.stopTrack();
        }
        trackObservable.notifyStopTrack(graphics.getGeometry());
    }

    /**
     * Redraws and reports the current geometry, for example after the geometry was edited
     * directly. Does nothing when not started.
     */
    public void invalidate() {
        if (isStarted()) {
            graphicsManager.invalidate();
            trackObservable.notifyGeometryChanged(getGeometry());
        }
    }

    public Geometry getGeometry() {
        if (isStarted()) {
            return graphicsManager.getGraphics(GRAPHICS_ID).getGeometry();
        }
        return null;
    }

    public void dispose() {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Used both as a 10 metre distance threshold and as a 10 degree turn threshold in
     * onLocationChanged.
     */
    private static final int MIN_DISTANCE_FOR_UPDATE = 10;
    private final LocationListener locationListener = new SimpleLocationListener() {


        // The last accepted fix, not the last received one. It persists across stop and start
        // because the listener object is reused.
        private Location location;

        private double targetAngle = 0;
        // Null until the first fix is accepted. After that it holds the heading of the last
        // accepted segment.
        private Double lastAngle; // The last angle for comparing.

        @Override
        public void onLocationChanged(final Location location, boolean fromLocationManager) {
            if (!isStarted()) {
                return;
            }

            final Geometry geometry = getGeometry();

            double deltaAngle = 0;

            // The heading is computed from raw longitude and latitude differences. Going from the
            // old fix to a new one due north gives deltaX 0 and deltaY -1, so atan2 returns 180.
            if (this.location != null && lastAngle != null) {

                double deltaX = this.location.getLongitude() - location.getLongitude();
                double deltaY = this.location.getLatitude() - location.getLatitude();
                targetAngle = Math.toDegrees(Math.atan2(deltaX, deltaY));
                deltaAngle = lastAngle - targetAngle;
            }
            final GeoPoint point =
                    new GeoPoint(location, geometry.getSpatialReference());

            double distance = 0;
            if (!geometry.isEmpty() && this.location != null) {
                distance = this.location.distanceTo(location);
            }

            // && binds tighter than ||, so a fix is accepted when the track is empty, there is no
            // previous fix, it is more than 10 m away, or it is more than 2 m away and the heading
            // turned more than 10 degrees. At 12 m a fix is accepted. At 5 m with a 30 degree turn
            // it is accepted. At 5 m with a 4 degree turn it is skipped.
            if (geometry.isEmpty() || this.location == null ||
                    distance > MIN_DISTANCE_FOR_UPDATE ||
                    distance > 2 && Math.abs(deltaAngle) > MIN_DISTANCE_FOR_UPDATE) {

                this.location = location;

                // The heading only advances on acceptance, so rejected fixes are still compared
                // against the last accepted segment.
                lastAngle = targetAngle;

                geometry.addPoint(point);

                graphicsManager.invalidate();

                trackObservable.notifyGeometryChanged(geometry);
            }
        }
    };

    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(final MapView mapView) {
            // Removing the graphic marks the track as not started, and listeners hear that
            // providers are unavailable rather than getting a stop notification with a geometry. A
            // ready provider with available providers instead produces the start notification.
            if (isStarted()) {
                final ILocationProvider locationProvider = getLocationProvider();
                if (locationProvider == null || !locationProvider.isAvailableProviders()) {
                    graphicsManager.removeGraphics(GRAPHICS_ID);
                    if (locationProvider != null) {
                        locationProvider.stopTrack();
                    }
                    trackObservable.notifyProvidersNotAvailable();
                } else {
                    trackObservable.notifyStartTrack();
                }


            }
        }

        @Override
        public void onEndDraw(final MapView mapView) {
            // Ending layer drawing ends the track through stop. Nothing happens if it is not
            // started.
            stop();
        }
    };
}
