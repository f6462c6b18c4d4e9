/*
 * A foreground Android service that records a location track as a polyline, can load and save it
 * through GeometryStorage keyed by track id, and shows it as a graphic on bound map views.
 * onStartCommand reads the extras written by obtainIntent, resumes any stored line, starts the
 * location provider and enters the foreground. Fixes come from the provider while no map view is
 * bound, or from the map's LocationEngine after one is bound. They pass through locationListener,
 * which filters them, appends the point under lock, then on the serial background thread pushes a
 * generalized copy to bound views on the main thread and writes the raw line to storage.
 * Binder.bind and unbind add and remove views, and removing the last view switches recording back
 * to the provider.
 */
package com.zenvozo.carrymap.sdk.map.manager.track;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.landelin.elitemap.LocationEngine;
import com.zenvozo.carrymap.gps.LocationListener;
import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.SimpleLocationListener;
import com.zenvozo.carrymap.gps.creators.DefaultCreator;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.GeometryStorage;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.threading.MainThread;
import com.zenvozo.threading.SerialBackgroundThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TrackService extends Service {

    private static final String TAG = TrackService.class.getName();

    /**
     * Minimum gap in metres between recorded fixes at walking speed or when speed is zero; it is
     * compared with Location.distanceTo, which returns metres.
     */
    private static final float MIN_DISTANCE_FOR_UPDATE = 10;

    /**
     * Threshold in km/h; getDistanceForUpdate multiplies the m/s speed by 3.6 before comparing
     * against it.
     */
    private static final float MAX_WALK_SPEED = 20;

    /**
     * Id under which the track graphic is put into, read from and removed from each bound
     * GraphicsManager.
     */
    public static final int GRAPHICS_ID = 2;

    /**
     * Static, so callers can test it without binding; set true at the end of onStartCommand and
     * false in onDestroy.
     */
    public static boolean isRunning = false;

    /**
     * Each key is prefixed with the class name; obtainIntent writes these extras and
     * onStartCommand reads them.
     */
    public static final String KEY_INTENT_TRACK_ID = TAG + ".key_intent_track_id";
    public static final String KEY_INTENT_GEOMETRY_TYPE = TAG + ".key_intent_geometry_type";
    public static final String KEY_INTENT_NOTIFICATION = TAG + ".key_intent_notification";
    public static final String KEY_INTENT_STORAGE_INPUT = TAG + ".key_intent_storage_input";

    /**
     * Message passed to GraphicsManager.invalidate after each track update reaches a bound view.
     */
    public static final String MESSAGE_GEOMETRY_DID_UPDATE = TAG + ".message_geometry_did_update";

    public interface BindCallback {
        void onBindLoaded(TrackService service);
    }

    public interface UnbindCallback {
        void onUnbindLoaded(Geometry geometry);
    }

    /**
     * Stays null unless a StorageInput extra arrives; onDestroy nulls it so background tasks still
     * queued skip saving.
     */
    private GeometryStorage storage;
    private String trackId;
    private Notification notification;
    private Geometry.Type geometryType;

    // calculate Geometry
    private Geometry geometry = new Geometry(Geometry.Type.POLYLINE, true, false, SpatialReference.wgs84());
    private Location lastLocation;
    private ILocationProvider locationProvider;
    private LocationEngine mapLocationEngine;

    /**
     * Boxed Boolean, so reads check for null, although the code only ever assigns true or false.
     */
    private Boolean isInBackground = true;

    // binder
    private final Binder binder = new Binder();
    /**
     * Guards geometry, storage, trackId and bindMapViews across the listener callbacks, the serial
     * background thread and onDestroy.
     */
    private final Object lock = new Object();
    /**
     * Each bound view maps to its TrackManager's GraphicsManager, which holds the track graphic
     * under GRAPHICS_ID.
     */
    private final Map<MapView, GraphicsManager> bindMapViews = new HashMap<>();

    public class Binder extends android.os.Binder {

        /**
         * An already bound view only gets its callback. Otherwise, on the serial thread, the
         * generalized track is added as a graphic, the view is recorded and background recording
         * stops; then, on the main thread, the view's provider is started and the map mover is
         * attached now or once the renderer exists, and the callback runs last.
         */
        public void bind(final MapView view, final BindCallback callback) {
            if (bindMapViews.containsKey(view)) {
                if (callback != null) callback.onBindLoaded(TrackService.this);
                return;
            }
            final TrackManager trackManager = view.getTrackManager();
            final GraphicsManager graphicsManager = trackManager.getGraphicsManager();
            SerialBackgroundThread.getInstance().post(() -> {
                Geometry geometry = getGraphicsGeometry();
                Graphics graphics = new Graphics(GRAPHICS_ID, geometry, trackManager.getSymbol());
                graphicsManager.putGraphics(graphics);
                synchronized (lock) {
                    bindMapViews.put(view, graphicsManager);
                    // Hands recording from provider fixes to the map's location engine;
                    // stopBackground also requests a fresh fix.
                    stopBackground();
                    MainThread.getInstance().post(() -> {
                        final LocationManager locationManager = view.getLocationManager();
                        final ILocationProvider locationProvider = locationManager.getLocationProvider();
                        locationProvider.start(null, null, null);
                        LocationRenderer renderer = locationManager.getLocationRenderer();
                        // The renderer may not exist yet, so rendererListener attaches the mover
                        // when onRendererCreated fires.
                        if (renderer == null) {
                            locationManager.addListener(rendererListener);
                        } else {
                            createMapMover(renderer);
                        }
                        if (callback != null) callback.onBindLoaded(TrackService.this);
                    });
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        // One provider per service instance, reused across start commands; onDestroy stops it and
        // sets it to null.
        locationProvider = new DefaultCreator().build(context, new Settings(), null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start re-reads all extras; with START_REDELIVER_INTENT a restarted service
        // receives the same intent again, so the stored line is reloaded.
        trackId = intent.getStringExtra(KEY_INTENT_TRACK_ID);
        notification = intent.getParcelableExtra(KEY_INTENT_NOTIFICATION);
        StorageInput input = (StorageInput) intent.getSerializableExtra(KEY_INTENT_STORAGE_INPUT);
        geometryType = (Geometry.Type) intent.getSerializableExtra(KEY_INTENT_GEOMETRY_TYPE);
        // Without a storage extra, storage keeps any value from an earlier start, and geometry is
        // left as it is when storage is null.
        if (input != null) storage = new GeometryStorage(input, this.getApplicationContext());
        if (storage != null) {
            StorageOutput output = storage.getStorageOutput(trackId);
            Geometry geometry = (output != null) ? output.getTrackLine() : null;
            if (geometry != null) {
                // A stored line is reopened before it replaces the current geometry and receives
                // new points.
                geometry.open();
                this.geometry = geometry;
            } else {
                this.geometry = new Geometry(Geometry.Type.POLYLINE, true, false, SpatialReference.wgs84());
            }
        }

        // start track
        Settings.TrackInterval = 3000L;
        locationProvider.startTrack();
        locationProvider.requestLocation();
        locationProvider.addListener(providerLocationListener);
        isRunning = true;
        // The notification id is derived from the track id, so onRebind re-promotes with the same
        // id.
        startForeground(trackId.hashCode(), notification);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        startForeground(trackId.hashCode(), notification);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Returning true makes the system call onRebind, not onBind, for later binds.
        return true;
    }

    public String getTrackId() {
        return trackId;
    }

    public ILocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * Attaches the map mover once the bound view's LocationManager creates its renderer; the other
     * two events are ignored.
     */
    private final LocationManager.Listener rendererListener = new LocationManager.Listener() {
        @Override
        public void onRendererCreated(LocationRenderer renderer) {
            createMapMover(renderer);
        }

        @Override
        public void onChangePanMode(LocationManager.PanMode oldMode, LocationManager.PanMode newMode) { }

        @Override
        public void onOutsideLocation() { }
    };

    private final LocationListener providerLocationListener = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(Location location, boolean fromMapView) {
            // while a live map mover exists, skip updates from the location provider.
            if (mapLocationEngine != null) {
                LocationRenderer renderer = mapLocationEngine.getLocationRenderer();
                if (renderer != null && !renderer.isDispose()) return;
            }
            // isInBackground is true until a map view is bound, so provider fixes are recorded
            // while no map view is bound.
            if (isInBackground != null && isInBackground) {
                locationListener.onLocationChanged(location, fromMapView);
            }
        }
    };

    /**
     * A fix is dropped when geometry is null after destroy, when it lies closer to the last
     * recorded fix than getDistanceForUpdate, or when it equals the line's last point. Example: at
     * 5 m/s, about 18 km/h, the threshold is 10 m, so a fix 8 m away is dropped.
     */
    private final LocationListener locationListener = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(Location location, boolean fromMapView) {
            if (geometry == null) return;
            if (lastLocation != null) {
                float distance = location.distanceTo(lastLocation);
                if (distance < getDistanceForUpdate(location)) return;
            }
            GeoPoint toPoint = new GeoPoint(location, geometry.getSpatialReference());
            GeoPoint endPoint = geometry.isEmpty() ? null : geometry.getPoint(geometry.getPointCount() - 1);
            if (!geometry.isEmpty() && toPoint.equals(endPoint)) return;
            // lastLocation moves only on accepted fixes, so distance is measured from the last
            // recorded point, not from the last fix received.
            lastLocation = location;
            synchronized (lock) {
                geometry.addPoint(toPoint);
            }
            // Display update and storage write run on the serial thread in posting order, off the
            // caller's thread.
            SerialBackgroundThread.getInstance().post(() -> {
                Geometry geometry;
                synchronized (lock) {
                    if (TrackService.this.geometry == null) return;
                    // Views get the generalized copy, while storage below receives the raw
                    // geometry.
                    geometry = getGraphicsGeometry();
                }
                synchronized (lock) {
                    // This is a copy of the map's values, so the main-thread loop does not see views
                    // added or removed after this point.
                    Collection<GraphicsManager> managers = new ArrayList<>(bindMapViews.values());
                    // update graphics geometry.
                    MainThread.getInstance().post(() -> {
                        for (GraphicsManager manager: managers) {
                            Graphics graphics = manager.getGraphics(GRAPHICS_ID);
                            if (graphics != null) {
                                graphics.setGeometry(geometry);
                                manager.invalidate(MESSAGE_GEOMETRY_DID_UPDATE);
                            }
                        }
                    });
                }

                // sync storage
                synchronized (lock) {
                    // Writes the full ungeneralized line; because onDestroy nulls storage under
                    // the same lock, tasks queued before destroy skip the write.
                    if (storage != null) storage.putTrackLine(trackId, TrackService.this.geometry, geometryType);
                }
            });
        }
    };

    /**
     * Returns the update distance in metres. Example: 4 m/s is 14.4 km/h, at most 20, so 10 m; 10
     * m/s is 36 km/h, so 10 × 0.0005 × 3600 = 18 m, the distance covered in 1.8 s. Just above 20
     * km/h (5.56 m/s) this gives about 10 m, so the two branches meet.
     */
    public float getDistanceForUpdate(Location location) {
        if (location == null) return MIN_DISTANCE_FOR_UPDATE;
        float speed = location.getSpeed();
        if (speed == 0) return MIN_DISTANCE_FOR_UPDATE;
        float currentSpeedInKmPerHour = 3.6f * speed;
        if (currentSpeedInKmPerHour <= MAX_WALK_SPEED) {
            return MIN_DISTANCE_FOR_UPDATE;
        } else {
            // above walking speed the update distance grows with speed
            return speed * 0.0005f * 3600;
        }
    }

    /**
     * Uses the renderer's engine as the fix source: it is seeded with the last recorded fix and
     * then feeds locationListener directly, so its fixes bypass the checks in
     * providerLocationListener.
     */
    private void createMapMover(LocationRenderer renderer) {
        mapLocationEngine = renderer.getEngine();
        if (mapLocationEngine != null) {
            if (lastLocation != null) mapLocationEngine.setLocation(lastLocation, true);
            mapLocationEngine.addListener(locationListener);
        }
    }

    /**
     * Detaches locationListener from the engine so its fixes stop being recorded; provider fixes
     * then pass the live-mover check again.
     */
    private void removeMapMover() {
        if (mapLocationEngine != null) {
            mapLocationEngine.removeListener(locationListener);
            mapLocationEngine = null;
        }
    }

    private void startBackground() {
        isInBackground = true;
    }

    /**
     * Only the change from true to false requests a location, so repeated binds do not request
     * again.
     */
    private void stopBackground() {
        if (isInBackground != null && isInBackground) {
            isInBackground = false;
            getLocationProvider().requestLocation();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // storage and trackId are nulled under lock first, so background tasks still queued skip
        // the storage write.
        synchronized (lock) {
            storage = null;
            trackId = null;
        }
        // Any exception while removing graphics is ignored, and bindMapViews is cleared afterwards
        // anyway.
        try {
            for (MapView view: bindMapViews.keySet()) {
                GraphicsManager manager = bindMapViews.remove(view);
                if (manager != null) manager.removeGraphics(GRAPHICS_ID);
            }
        } catch (Exception e) {
        }
        bindMapViews.clear();
        // Leaves isInBackground false, so provider fixes are no longer recorded while the service
        // shuts down.
        stopBackground();
        removeMapMover();
        Settings.TrackInterval = null;
        locationProvider.removeListener(providerLocationListener);
        locationProvider.stopTrack();
        locationProvider = null;
        synchronized (lock) {
            // A null geometry makes locationListener and queued background tasks return early.
            geometry = null;
        }
        isRunning = false;
        super.onDestroy();
    }

    /**
     * The callback gets null when the view was not bound or had no graphic, else the graphic's
     * last set geometry. The not-bound case runs on the caller's thread; the others are posted to
     * the main thread.
     */
    public void unbind(final MapView view, final UnbindCallback callback) {
        if (!bindMapViews.containsKey(view)) {
            if (callback != null) callback.onUnbindLoaded(null);
            return;
        }
        SerialBackgroundThread.getInstance().post(() -> {
            synchronized (lock) {
                GraphicsManager manager = bindMapViews.remove(view);
                Graphics graphics = (manager != null) ? manager.removeGraphics(GRAPHICS_ID) : null;
                // no more track view, and start background track service
                if (bindMapViews.isEmpty()) {
                    try {
                        removeMapMover();
                    } catch (Exception e) {
                    } finally {
                        // finally makes background recording resume even if detaching the map
                        // mover throws.
                        startBackground();
                    }
                }
                if (graphics == null) {
                    if (callback != null)
                        MainThread.getInstance().post(() -> {
                            callback.onUnbindLoaded(null);
                        });
                } else {
                    if (callback != null)
                        MainThread.getInstance().post(() -> {
                            callback.onUnbindLoaded(graphics.getGeometry());
                        });
                }
            }
        });
    }

    /**
     * Simplifies the raw track with the storage epsilon for display; when that yields null, an
     * empty WGS84 polyline is returned, so graphics always receive a non-null geometry.
     */
    private Geometry getGraphicsGeometry() {
        Geometry generalizedGeometry = StorageOutput.getGeneralizedGeometry(
                geometry, geometryType, GeometryStorage.Companion.getGeneralizedEpsilon());
        return (generalizedGeometry != null)
                ? generalizedGeometry
                : new Geometry(Geometry.Type.POLYLINE, true, false, SpatialReference.wgs84());
    }

    /**
     * Always supplies a default StorageInput, so onStartCommand creates storage for this track id.
     */
    public static Intent obtainIntent(Context context, String trackId, Geometry.Type type, Notification notification) {
        return obtainIntent(context, new StorageInput(null, null, null,
                null, null, true, null), trackId, type, notification);
    }

    /**
     * With a null input no storage extra is written, and storage stays as any earlier start left
     * it.
     */
    public static Intent obtainIntent(Context context, StorageInput input, String trackId, Geometry.Type type,
                                      Notification notification) {
        Intent intent = new Intent(context, TrackService.class);
        intent.putExtra(KEY_INTENT_GEOMETRY_TYPE, type);
        intent.putExtra(KEY_INTENT_TRACK_ID, trackId);
        intent.putExtra(KEY_INTENT_NOTIFICATION, notification);
        if (input != null) intent.putExtra(TrackService.KEY_INTENT_STORAGE_INPUT, input);
        return intent;
    }
}
