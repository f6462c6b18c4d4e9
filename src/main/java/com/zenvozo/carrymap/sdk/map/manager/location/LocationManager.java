/*
 * Shows the device position on a map view and moves the camera to follow it, using a set of
 * location providers and a compass. Providers are built from every creator in CreatorsFactory and
 * rebuilt on Bluetooth connect and disconnect broadcasts. getLocationProvider picks the first
 * ready provider by priority and attaches locationListener, which shows or hides the marker
 * depending on the map's full extent. The render listener builds LocationRenderer and
 * DebugLocationRenderer when drawing begins and hooks a second listener onto the renderer's engine
 * that rotates and pans the camera according to PanMode; it tears both down when drawing ends.
 * Touch drags past a pixel threshold drop the pan mode, extent changes tell the provider whether
 * the position is near the screen, and Listener observers hear of pan mode changes, out-of-extent
 * fixes and renderer creation.
 */
package com.zenvozo.carrymap.sdk.map.manager.location;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.landelin.elitemap.LocationEngine;
import com.landelin.elitemap.LocationFilteringData;
import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.SimpleLocationListener;
import com.zenvozo.carrymap.gps.badelf.BadElfDevice;
import com.zenvozo.carrymap.gps.creators.Creator;
import com.zenvozo.carrymap.gps.creators.CreatorsFactory;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.gps.provider.LocationService;
import com.zenvozo.carrymap.gps.provider.SystemLocationProvider;
import com.zenvozo.carrymap.sdk.R;
import com.zenvozo.carrymap.sdk.display.ArrowMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.manager.callout.info.DebugCallout;
import com.zenvozo.carrymap.sdk.map.manager.callout.info.InfoCallout;
import com.zenvozo.carrymap.sdk.map.manager.location.compass.CompassListener;
import com.zenvozo.carrymap.sdk.map.manager.location.compass.CompassProvider;
import com.zenvozo.carrymap.sdk.map.manager.location.compass.Direction;
import com.zenvozo.carrymap.sdk.map.renderer.DebugLocationRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.map.touch.GestureHandler;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleTransformationListener;
import com.zenvozo.carrymap.sdk.view.map.listener.StateListener;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationManager extends MapManager {
    /**
     * The full class name prefixes every saved-state key below, so these entries cannot collide
     * with other keys in a shared Bundle.
     */
    private final static String TAG = LocationManager.class.getName();
    private final static String KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS = TAG + ".key_bundle_provider_settings";
    private final static String KEY_BUNDLE_IS_LOCATION_TRACKED = TAG + ".key_bundle_is_tracked";
    private final static String KEY_BUNDLE_IS_COMPASS_TRACKED = TAG + ".key_bundle_is_compass_tracked";
    private final static String KEY_BUNDLE_PAN_MODE = TAG + ".key_bundle_pan_mode";
    private final static String KEY_BUNDLE_PAN_COUNT = TAG + ".key_bundle_pan_count";
    private final static String KEY_BUNDLE_IS_MONITOR_EXTENT = TAG + ".key_bundle_is_monitor_extent";
    private final static String KEY_BUNDLE_SYMBOL = TAG + ".key_bundle_symbol";
    private final static String KEY_BUNDLE_NAVIGATE_SYMBOL = TAG + ".key_bundle_navigate_symbol";
    private final static String KEY_BUNDLE_FILL_COLOR = TAG + ".key_bundle_fill_color";
    private final static String KEY_BUNDLE_OUT_LINE_COLOR = TAG + ".key_bundle_out_line_color";

    /**
     * Held weakly and transient, so getMapController returns null both before setMapController is
     * called and after the controller has been collected; the rendering and location paths read
     * mapControllerProvider instead.
     */
    private transient WeakReference<MapController> mapController;
    /**
     * Single fan-out point for all Listener callbacks; see the nested Observable for the delivery
     * order.
     */
    private final Observable observable = new Observable();

    /**
     * Candidate providers, rebuilt in place by invalidateProviders and re-sorted by getPriority()
     * on every getLocationProvider call, so list positions are not stable.
     */
    private List<ILocationProvider> locationProviders = new ArrayList<>();

    // 定义状态监听
    private final StateListener stateListener = new StateListener() {
        @Override
        public void onSpatialReferenceChanged(MapView view, SpatialReference sr) {
        }

        // A fresh request lets the next fix be checked again against the new full extent, so the
        // marker can appear or hide without waiting for the device to move.
        @Override
        public void onFullExtentChanged(MapView view, Envelope fullExtent) {
            // 如果地图范围改变，重新请求定位
            ILocationProvider provider = getLocationProvider();
            if (provider != null) {
                provider.requestLocation();
            }
        }
    };
    /**
     * Starts at NOTHING, so the camera does not follow fixes until setPanMode chooses another
     * mode.
     */
    private PanMode panMode = PanMode.NOTHING;
    /**
     * When false, touch drags no longer cancel the pan mode (see gestureHandler).
     */
    private boolean isMonitorExtent = true;
    private boolean isDebugMode = false;


    /**
     * 基于触摸事件结束关闭导航模式，最小允许阀值
     */
    private final GestureHandler gestureHandler = new GestureHandler(Integer.MAX_VALUE) {
        // Pixel size from a dimension resource; each axis is compared to it separately.
        private final float threshold = getDimensionPixelSize(R.dimen.location_touch_threshold);
        private float downX = 0;
        private float downY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The down position is recorded on every ACTION_DOWN, and later MOVE events measure
            // their distance from it.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // 记录按下的位置，用于分析离开动作是否在阀值内
                downX = event.getX();
                downY = event.getY();
            }

            // 判断是否在不监听地图范围事件时，不关闭导航模式
            if (isMonitorExtent && panMode != PanMode.NOTHING && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Example: threshold 20 px, down at (100, 100), move to (115, 125) gives dX = 15
                // and dY = 25; since 25 > 20 the pan mode drops to NOTHING, but only if
                // isEnablePanOff is true. The diagonal distance is never used.
                float dX = Math.abs(downX - event.getX());
                float dY = Math.abs(downY - event.getY());
                // 如果移动超过阀值，关闭导航模式
                if ((dX > threshold || dY > threshold) && isEnablePanOff) {
                    // setPanMode zeroes panCount and notifies listeners before the provider's
                    // pending action is cancelled.
                    setPanMode(PanMode.NOTHING);
                    ILocationProvider provider = getLocationProvider();
                    if (provider != null) {
                        provider.cancelAction();
                    }
                }
            }
            // The event is always passed on, so the same drag that ended following still pans the
            // map.
            return super.onTouch(view, event);
        }
    };

    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;

    // 定义级别渲染监听
    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
            // Surface and controller are fetched anew each time drawing begins and a new renderer
            // pair is built; initLocationListenerCamera only creates the camera listener when it
            // is null, and onEndDraw nulls it, so each draw cycle attaches a fresh listener to the
            // new renderer's engine.
            Surface surface = surfaceProvider.get();
            MapController mapController = mapControllerProvider.get();

            // 实例化定位渲染
            locationRenderer = new LocationRenderer(mapController);

            // 初始化定位监听
            initLocationListenerCamera();

            // 设置定位监听
            locationRenderer.getEngine().addListener(locationListenerCamera);

            // The marker stays hidden until showLocation receives a fix that passes the extent
            // check.
            locationRenderer.setVisible(false);
            // Colors come from the fields, so values set before the renderer existed, or restored
            // from saved state, take effect here.
            locationRenderer.setFillColor(fillColor);
            locationRenderer.setOutlineColor(outLineColor);

            // 实例化调试定位
            debugRenderer = new DebugLocationRenderer(mapController);
            SimpleMarkerSymbol debugSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.HEXAGON, getColor(R.color.debug_location_symbol_background), getFloat(R.dimen.location_symbol_width));
            debugRenderer.setSymbol(debugSymbol);
            // Visibility follows isDebugMode at creation; setDebugMode changes it afterwards.
            debugRenderer.setVisible(isDebugMode);

            // Runs only in debug mode and writes the filter statistics into a callout placed at
            // the filtered location; every failure is swallowed so debug output cannot interrupt
            // location updates.
            locationRenderer.getEngine().setFilteringListener(new LocationEngine.FilteringListener() {
                @Override
                public void onUpdateFilteringData(LocationFilteringData locationFilteringData,
                                                  Location location, double distance, double maxCorrect, boolean isAddPoint) {
                    try {
                        if (!isDebugMode) {
                            return;
                        }
                        MapState state = mapView.getMapState();
                        if (state == null) {
                            return;
                        }

                        if (locationFilteringData == null) {
                            return;
                        }

                        if (location == null) {
                            return;
                        }

                        // 更新调试标记内容
                        Bundle bundle = new Bundle();
                        // The long casts drop the fraction, so a distance of 12.8 m prints as 12
                        // m.
                        String text = "distance = " + (long) distance + " m" +
                                "\nmaxCorrect = " + (long) maxCorrect + " m" +
                                "\nstatistics.size = " + locationFilteringData.getLastDistancesStatistics().size() +
                                "\nlocationsCount = " + locationFilteringData.getLocationsCount();

                        ILocationProvider currentProvider = getLocationProvider();
                        // Speed and update intervals come from the system provider's active
                        // service; any other provider gets the shorter text.
                        if (currentProvider instanceof SystemLocationProvider) {
                            LocationService.UpdateIntervals intervals = ((SystemLocationProvider) currentProvider).getActiveService().getUpdateIntervals();
                            double speedKmh = 0;
                            try {
                                if (currentProvider.getLocation().hasSpeed()) {
                                    // Location speed is in meters per second; multiplying by 3600
                                    // and dividing by 1000 gives km/h, e.g. 5 m/s becomes 18 km/h.
                                    speedKmh = currentProvider.getLocation().getSpeed() * 3600 / 1000;
                                }
                            } catch (Exception ex) {
                                // ignore
                            }
                            // Keeps at least one integer digit and up to two fraction digits with
                            // none forced, so 18.0 prints as "18" and 18.456 as "18.46".
                            DecimalFormat formatter = new DecimalFormat("#0.00");
                            formatter.setMaximumFractionDigits(2);
                            formatter.setMinimumFractionDigits(0);
                            text += "\nspeed = " + formatter.format(speedKmh) + " km/h";
                            text += "\nupdate.def = " + intervals.getStandard();
                            text += "\nupdate.fast = " + intervals.getFastest();
                        }

                        // The text goes under InfoCallout's description key; updateCallout selects
                        // DebugCallout as the callout class while debug mode is on.
                        bundle.putString(InfoCallout.KEY_BUNDLE_DESCRIPTION, text);

                        GeoPoint point = new GeoPoint(location, state.getSpatialReference());
                        mapView.getCalloutManager().showCallout(point, bundle);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
            // 添加到级别
            surface.addRenderer(debugRenderer);
            // Both renderers are attached to the surface only after they are fully configured.
            surface.addRenderer(locationRenderer);
            // 刷新地图
            mapController.invalidate();

            // 请求最后已知位置
            ILocationProvider lastProvider = getLocationProvider();
            // Requests a new fix and also shows the last known one at once, so the marker can
            // appear before the first fresh update arrives.
            if (lastProvider != null) {
                lastProvider.requestLocation();
                lastProvider.getLastKnownLocation(new ILocationProvider.Callback() {
                    @Override
                    public void onSuccessLoaded(Location location) {
                        try {
                            MapState state = mapView.getMapState();
                            if (state == null) {
                                return;
                            }

                            GeoPoint point = new GeoPoint(location, state.getSpatialReference());
                            // Same extent rule as locationListener: shown when inside the full
                            // extent, or anywhere when extent checking is off. Unlike the live
                            // listener, an out-of-extent last-known fix is just ignored, with no
                            // hide and no onOutsideLocation.
                            if (state.getFullExtent().contains(point) || !state.isCheckFullExtent()) {
                                showLocation(location, point);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    @Override
                    public void onFailedLoaded(Exception exception) {
                    }

                    @Override
                    public void onFailedLoaded() {
                    }
                });
            }
            // Observers get the new renderer on every begin-draw, so one manager can hand out
            // several renderers over its life.
            observable.notifyRendererCreated(locationRenderer);
        }

        @Override
        public void onEndDraw(MapView view) {
            // Each renderer is removed from the surface, disposed and nulled, so callbacks that
            // check for null or isDispose stop using it.
            if (debugRenderer != null) {
                surfaceProvider.get().removeRenderer(debugRenderer);
                debugRenderer.dispose();
                debugRenderer = null;
            }
            if (locationRenderer != null) {
                surfaceProvider.get().removeRenderer(locationRenderer);
                // The camera listener is detached from the old engine and nulled so the next
                // onBeginDraw builds a new one for the new renderer.
                if (locationListenerCamera != null) {
                    locationRenderer.getEngine().removeListener(locationListenerCamera);
                    locationListenerCamera = null;
                }
                locationRenderer.dispose();
                locationRenderer = null;
            }

            // Following is cleared when drawing ends, which fires onChangePanMode if a mode was
            // active.
            setPanMode(PanMode.NOTHING);
            // 停止跟踪定位
            getLocationProvider().stopTrack();
            // 停止跟踪罗盘
            compassProvider.stopTrack();
        }
    };

    /**
     * Returns null outside a begin-draw to end-draw cycle.
     */
    public LocationRenderer getLocationRenderer() {
        return locationRenderer;
    }

    private LocationRenderer locationRenderer;
    private DebugLocationRenderer debugRenderer;

    /**
     * symbol is drawn when a fix has no usable bearing and navigateSymbol when it has one (see
     * showLocation).
     */
    private Symbol symbol;
    private Symbol navigateSymbol;

    // 定位监听
    private final SimpleLocationListener locationListener = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location, boolean isCorrect) {
            try {
                // locationListener is registered on whatever provider getLocationProvider returns
                // and only draws the marker; camera movement comes from locationListenerCamera on
                // the renderer's engine.
                if (locationRenderer != null && !locationRenderer.isDispose()) {
                    MapController mapController = mapControllerProvider.get();
                    if (mapController == null) {
                        return;
                    }

                    MapState state = mapView.getMapState();
                    if (state == null) {
                        return;
                    }

                    GeoPoint point = new GeoPoint(location, state.getSpatialReference());
                    // With extent checking on, each fix outside the full extent hides both markers
                    // and fires onOutsideLocation once; with checking off, every fix is drawn.
                    if (state.getFullExtent().contains(point) || !state.isCheckFullExtent()) {
                        showLocation(location, point);
                    } else {
                        // 隐藏定位
                        hideLocation();
                        // 通知位置超越范围
                        observable.notifyOutsideLocation();
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onLocationLost(boolean fromBluetoothService, boolean isGpsOff) {
        }
    };

    // 罗盘提供
    private final CompassProvider compassProvider;

    // 罗盘监听
    private CompassListener compassListener = new CompassListener() {
        @Override
        public void onStartTrack() {
        }

        // Once compass bearing no longer applies, a fresh fix lets showLocation redraw the marker
        // using the fix's own bearing or the plain symbol.
        @Override
        public void onStopTrack() {
            getLocationProvider().requestLocation();
        }

        @Override
        public void onCompassChanged(Direction direction, float azimuth) {
            if (locationRenderer != null && !locationRenderer.isDispose() && getMapController() != null) {
                Location location = locationRenderer.getLocation();
                if (location == null) {
                    return;
                }

                // Bearings are compared after rounding to whole degrees, so small jitter is
                // ignored: 45.3 against 45.4 both round to 45 and nothing changes, while 45.4
                // against 45.6 (45 against 46) updates the marker.
                if (Math.round(location.getBearing()) != Math.round(azimuth)) {
                    location.setBearing(azimuth);
                    // Any accepted compass reading switches to the arrow symbol, since the stored
                    // location now carries a bearing.
                    locationRenderer.setSymbol(navigateSymbol);

                    locationRenderer.setTargetAngle(azimuth);
                }
            }
        }
    };
    /**
     * Runs on every extent change and reports to the current provider whether the fix lies within
     * the visible area widened by half a screen on each side.
     */
    private TransformationListener transformationListener = new SimpleTransformationListener() {
        @Override
        public void onExtentChanged(MapView mapView, MapState state) {
            super.onExtentChanged(mapView, state);
            ILocationProvider currentProvider = getLocationProvider();
            if (currentProvider == null) {
                return;
            }
            // Without a current fix the location counts as visible.
            Location location = currentProvider.getLocation();
            boolean isLocationVisible = true;
            if (location != null) {
                // Example: fitted bounds mapped to a 1080x1920 device rect at (0, 0) give half
                // sizes 540 and 960, so the test rect spans (-540, -960) to (1620, 2880).
                Rect mapRect = state.mapToDevice(state.getFittedBounds());
                double screenHorizontal = mapRect.width() / 2.0;
                double screenVertical = mapRect.height() / 2.0;

                // Visible area expanded by half its size on every side
                Rect rect = new Rect(
                        (int) (mapRect.left - screenHorizontal),
                        (int) (mapRect.top - screenVertical),
                        (int) (mapRect.left + (screenHorizontal * 3)),
                        (int) (mapRect.top + (screenVertical * 3)));
                PointF point = state.mapToDevice(new GeoPoint(location, state.getSpatialReference()));
                // Device coordinates are truncated to int before the containment test.
                isLocationVisible = rect.contains((int) point.x, (int) point.y);
            }
            // The provider receives visibility and planar scale on every extent change, whether or
            // not either value changed.
            currentProvider.onMapExtentChanged(isLocationVisible, state.getPlanarScale());
        }

        @Override
        public void onRealScaleChanged(MapView mapView, double scale) {
        }
    };

    /**
     * Built by initLocationListenerCamera and attached to the renderer's engine, not to a
     * provider.
     */
    private SimpleLocationListener locationListenerCamera;

    /**
     * Defaults to false; both drag-to-cancel and the one-time zoom in panToLocation require it.
     */
    private boolean isEnablePanOff;

    /**
     * 自定义最大比例尺，开始跟踪时与最优比例尺一起用于调整地图比例尺。
     */

    private Double customMaxScale;
    /**
     * Set on entering TRACKING or NAVIGATION; panToLocation clears it only when it runs the zoom
     * step in TRACKING with isEnablePanOff set.
     */
    private boolean _needsZoomToOptimalScale;

    private int fillColor;
    private int outLineColor;
    /**
     * Zeroed on every pan mode change and saved and restored with state; nothing else here changes
     * it.
     */
    private int panCount;


    /**
     * Non-null while registered; dispose unregisters and nulls it, which lets
     * onRestoreInstanceState register a new one.
     */
    private BroadcastReceiver broadcastReceiver;

    public boolean isEnablePanOff() {
        return isEnablePanOff;
    }

    /**
     * Updates the existing debug renderer at once and swaps the callout class, which also hides
     * any open callout.
     */
    public void setDebugMode(boolean value) {
        isDebugMode = value;
        if (debugRenderer != null) {
            debugRenderer.setVisible(value);
        }
        updateCallout();
    }

    /**
     * 初始化当前地址信息显示框
     */
    private void updateCallout() {
        // Callout manager failures are swallowed, so a call made before the map view is ready has
        // no effect.
        try {
            if (isDebugMode) {
                mapView.getCalloutManager().setCalloutClass(DebugCallout.class);
            } else {
                mapView.getCalloutManager().setCalloutClass(InfoCallout.class);
            }
            mapView.getCalloutManager().hideCallout();
        } catch (Exception e) {
            // Ignore
        }
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    public void setEnablePanOff(boolean value) {
        this.isEnablePanOff = value;
    }

    public MapController getMapController() {
        if (mapController == null) {
            return null;
        }
        return mapController.get();
    }

    public void setMapController(MapController mapController) {
        // Each call wraps the argument in a new weak reference; passing null makes
        // getMapController return null.
        this.mapController = new WeakReference<>(mapController);
    }

    /**
     * @param customScale 自定义比例尺。
     */
    public void setCustomMaxScale(Double customScale) {
        // Null disables the custom bound; only panToLocation reads this value.
        this.customMaxScale = customScale;
    }

    public LocationManager(MapView mapView,
                           ObjectProvider<Surface> surfaceProvider,
                           ObjectProvider<MapController> mapControllerProvider) {
        super(mapView);

        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;

        // Providers are built first because later steps, including an immediate onBeginDraw, call
        // getLocationProvider.
        invalidateProviders();

        compassProvider = new CompassProvider(context);

        // Colors and symbols must be set before onBeginDraw reads them into the renderer.
        setDefaultStyle();

        // Регистрация слушателей
        mapView.addRendererListener(renderListener);
        mapView.addStateListener(stateListener);

        mapView.addGestureHandler(gestureHandler);
        mapView.addTransformationListener(transformationListener);

        compassProvider.addListener(compassListener);
        // Compass tracking starts right away, so showLocation applies compass bearing from the
        // first fix on.
        compassProvider.startTrack();

        registerReceiver();

        // If the view is already drawing layers the begin-draw event has passed, so it is replayed
        // here to build the renderers.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    /**
     * Rebuilds the provider list from every creator with default settings; creators returning null
     * are skipped, and the previous providers are stopped and dropped, with tracking moved to the
     * new current provider.
     */
    private void invalidateProviders() {
        List<Creator> creators = CreatorsFactory.allCreators();
        // Tracking is noted across all old providers before they are replaced, then restarted on
        // just one new provider.
        boolean wasTracked = false;
        for (ILocationProvider oldProvider : locationProviders) {
            if (oldProvider.isTracked()) {
                wasTracked = true;
                oldProvider.stopTrack();
            }
        }
        locationProviders.clear();
        for (Creator creator : creators) {
            ILocationProvider newProvider = creator.build(context, new Settings(), BadElfDevice.getBadElfDevice(context));
            if (newProvider != null) {
                locationProviders.add(newProvider);
            }
        }
        if (wasTracked) {
            // getLocationProvider picks the first ready provider and attaches locationListener, so
            // the restarted provider reports to this manager.
            ILocationProvider provider = getLocationProvider();
            if (provider != null) {
                provider.startTrack();
            }
        }
    }

    /**
     * Only the fields change; a renderer that already exists keeps its colors until setFillColor,
     * setOutlineColor or the next onBeginDraw.
     */
    public void setDefaultStyle() {
        this.fillColor = getColor(R.color.location_fill_background);
        this.outLineColor = getColor(R.color.location_fill_stroke);
        this.symbol = getDefaultSymbol();
        this.navigateSymbol = getDefaultNavigateSymbol();
    }

    private void registerReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Connect and disconnect are handled alike: any intent with an action rebuilds the
                // provider list.
                if (intent != null && intent.getAction() != null) {
                    invalidateProviders();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // Not exported, so other apps cannot send to it, while the system's Bluetooth broadcasts
        // still arrive.
        ContextCompat.registerReceiver(context, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public Symbol getDefaultSymbol() {
        // A new outlined circle symbol is built on every call.
        SimpleMarkerSymbol symbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, getColor(R.color.location_symbol_background), getFloat(R.dimen.location_symbol_size));
        symbol.setOutlineSize(getFloat(R.dimen.location_outline_symbol_size));
        symbol.setOutlineColor(getColor(R.color.location_symbol_outline));
        symbol.setOutline(true);
        return symbol;
    }

    /**
     * Outline arrow is added as the first layer and fill arrow as the second; both are set to 90
     * degrees so they share one orientation.
     */
    public Symbol getDefaultNavigateSymbol() {
        ArrowMarkerSymbol outlineSymbol = new ArrowMarkerSymbol(getFloat(R.dimen.location_symbol_outline_length), getFloat(R.dimen.location_symbol_outline_width), getColor(R.color.location_symbol_outline));
        outlineSymbol.setAngle(90d);

        ArrowMarkerSymbol fillSymbol = new ArrowMarkerSymbol(getFloat(R.dimen.location_symbol_length), getFloat(R.dimen.location_symbol_width), getColor(R.color.location_symbol_background));
        fillSymbol.setAngle(90d);

        MultiLayerSymbol symbol = new MultiLayerSymbol();
        symbol.addLayer(outlineSymbol);
        symbol.addLayer(fillSymbol);
        return symbol;
    }

    /**
     * Settings and tracking are read from whichever provider is current at save time, and
     * onRestoreInstanceState applies them to whichever is current then.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save locate settings update
        outState.putSerializable(KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS, getLocationProvider().getSettings());
        outState.putBoolean(KEY_BUNDLE_IS_LOCATION_TRACKED, getLocationProvider().isTracked());
        outState.putBoolean(KEY_BUNDLE_IS_COMPASS_TRACKED, compassProvider.isTracked());
        outState.putSerializable(KEY_BUNDLE_PAN_MODE, panMode);
        outState.putInt(KEY_BUNDLE_PAN_COUNT, panCount);
        outState.putBoolean(KEY_BUNDLE_IS_MONITOR_EXTENT, isMonitorExtent);
        // putSerializable requires Symbol to implement Serializable.
        outState.putSerializable(KEY_BUNDLE_SYMBOL, symbol);
        outState.putSerializable(KEY_BUNDLE_NAVIGATE_SYMBOL, navigateSymbol);
        outState.putInt(KEY_BUNDLE_FILL_COLOR, fillColor);
        outState.putInt(KEY_BUNDLE_OUT_LINE_COLOR, outLineColor);
    }

    /**
     * Sorts the shared list on every call, then returns the first provider whose isReady() is
     * true, or null if none is ready or the list is empty. Each call registers locationListener on
     * the returned provider.
     */
    public ILocationProvider getLocationProvider() {
        if (locationProviders.size() > 1) {
            Collections.sort(locationProviders, new Comparator<ILocationProvider>() {
                @Override
                public int compare(ILocationProvider provider1, ILocationProvider provider2) {
                    // Ascending order of getPriority(), so the provider with the smallest priority
                    // value is tried first.
                    return provider1.getPriority().compareTo(provider2.getPriority());
                }
            });
        }
        for (int i = 0; i < locationProviders.size(); i++) {
            ILocationProvider provider = locationProviders.get(i);
            if (provider.isReady()) {
                provider.addListener(locationListener);
                return provider;
            }
        }
        return null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore locate settings update
        Settings settings = (Settings) savedInstanceState.getSerializable(KEY_BUNDLE_LOCATION_PROVIDER_SETTINGS);
        getLocationProvider().setSettings(settings);

        // Restore location track state
        if (savedInstanceState.getBoolean(KEY_BUNDLE_IS_LOCATION_TRACKED)) {
            getLocationProvider().startTrack();
        }

        // Restore compass track state
        if (savedInstanceState.getBoolean(KEY_BUNDLE_IS_COMPASS_TRACKED)) {
            compassProvider.startTrack();
        }

        // Assigned directly instead of through setPanMode, so there is no listener notification,
        // no location request and no zoom flag change.
        panMode = (PanMode) savedInstanceState.getSerializable(KEY_BUNDLE_PAN_MODE);
        panCount = savedInstanceState.getInt(KEY_BUNDLE_PAN_COUNT);
        isMonitorExtent = savedInstanceState.getBoolean(KEY_BUNDLE_IS_MONITOR_EXTENT);

        symbol = (Symbol) savedInstanceState.getSerializable(KEY_BUNDLE_SYMBOL);
        navigateSymbol = (Symbol) savedInstanceState.getSerializable(KEY_BUNDLE_NAVIGATE_SYMBOL);

        // Restored colors reach the renderer on the next onBeginDraw or setter call.
        fillColor = savedInstanceState.getInt(KEY_BUNDLE_FILL_COLOR);
        outLineColor = savedInstanceState.getInt(KEY_BUNDLE_OUT_LINE_COLOR);

        // A receiver is registered on restore only if none is held.
        if (broadcastReceiver == null) {
            registerReceiver();
        }
    }

    /**
     * Добавляет слушатель событий менеджера местоположения
     *
     * @param listener слушатель
     */
    public void addListener(Listener listener) {
        observable.registerObserver(listener);
    }

    /**
     * Удаляет слушатель событий менеджера местоположения
     *
     * @param listener слушатель
     */
    public void removeListener(Listener listener) {
        observable.unregisterObserver(listener);
    }

    public CompassProvider getCompassProvider() {
        return compassProvider;
    }

    public PanMode getPanMode() {
        return panMode;
    }

    public void setPanMode(PanMode value) {
        // Setting the same value does nothing. Example: NOTHING to TRACKING sets
        // _needsZoomToOptimalScale, zeroes panCount, notifies with (NOTHING, TRACKING) and
        // requests a fix so the camera moves without waiting for motion. Switching to POSITION or
        // NOTHING leaves the zoom flag as it was.
        if (!panMode.equals(value)) {
            PanMode oldValue = panMode;

            if (value.equals(PanMode.TRACKING) || value.equals(PanMode.NAVIGATION)) {
                _needsZoomToOptimalScale = true;
            }

            panMode = value;
            panCount = 0;
            observable.notifyChangePanMode(oldValue, value);

            // 请求最后位置
            ILocationProvider provider = getLocationProvider();
            if (provider != null) {
                provider.requestLocation();
            }
        }
    }

    public boolean isMonitorExtent() {
        return isMonitorExtent;
    }

    public void setMonitorExtent(boolean value) {
        // Read by gestureHandler on the next touch MOVE.
        isMonitorExtent = value;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(@NonNull Symbol value) {
        // The explicit check enforces @NonNull at runtime; the location request that follows lets
        // showLocation redraw with the new symbol.
        if (value == null) {
            throw new NullPointerException("Symbol is null.");
        }
        symbol = value;
        // 请求最后位置
        getLocationProvider().requestLocation();
    }

    public Symbol getNavigateSymbol() {
        return navigateSymbol;
    }

    public void setNavigateSymbol(@NonNull Symbol value) {
        if (value == null) {
            throw new NullPointerException("Symbol is null.");
        }
        navigateSymbol = value;
        // 请求最后位置
        getLocationProvider().requestLocation();
    }

    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Stored for future renderers and pushed to the current one if it exists.
     */
    public void setFillColor(@ColorInt int value) {
        fillColor = value;
        if (locationRenderer != null) {
            locationRenderer.setFillColor(value);
        }
    }

    @ColorInt
    public int getOutlineColor() {
        return outLineColor;
    }

    public void setOutlineColor(@ColorInt int value) {
        outLineColor = value;
        if (locationRenderer != null) {
            locationRenderer.setOutlineColor(value);
        }
    }

    private void showLocation(@NonNull Location location, @NonNull GeoPoint point) {
        // The debug marker is updated even when the main renderer is absent.
        if (debugRenderer != null) {
            // Обновление отладочного местоположения
            debugRenderer.setLocation(location);
            debugRenderer.setVisible(isDebugMode);
        }

        if (locationRenderer == null) {
            return;
        }

        try {
            // While the compass is tracked its bearing replaces the fix's own, so the arrow shows
            // which way the device faces rather than the direction of travel.
            if (compassProvider.isTracked()) {
                location.setBearing(compassProvider.getBearing());
            }

            // Example: a fix without bearing gets the circle symbol; once setBearing has run from
            // the compass, hasBearing is true and the arrow is used.
            if (!location.hasBearing() || Float.isNaN(location.getBearing())) {
                locationRenderer.setSymbol(symbol);
            } else {
                locationRenderer.setSymbol(navigateSymbol);
            }
        } catch (Exception e) {
            // If reading the bearing throws, the arrow symbol is used.
            locationRenderer.setSymbol(navigateSymbol);
        }
        // Определение местоположения
        locationRenderer.setLocation(location);
        // 显示定位点
        locationRenderer.setVisible(true);
    }

    /**
     * Reused while non-null; onEndDraw and dispose clear it so a new one is built for the next
     * renderer.
     */
    private void initLocationListenerCamera() {
        if (locationListenerCamera == null) {
            locationListenerCamera = new SimpleLocationListener() {
                @Override
                public void onLocationChanged(@NonNull Location location, boolean isCorrect) {
                    // Rotation runs before panning, both only while the renderer is live.
                    if (locationRenderer != null && !locationRenderer.isDispose()) {
                        updateMapRotation(location);
                        panToLocation(location);
                    }
                }
            };
        }
    }

    private void updateMapRotation(@NonNull Location location) {
        // Если нужно развернуть карту в соответствии с углом направления
        if (panMode == PanMode.NAVIGATION) {
            MapController mapController = mapControllerProvider.get();
            if (mapController == null) {
                return;
            }

            try {
                MapState mapState = mapView.getMapState();
                if (mapState == null) {
                    return;
                }
                double scale = mapState.getGeodesicalScale();
                MapCamera camera = new MapCamera(scale, Double.valueOf(location.getBearing())).expandFullExtent(false);
                camera.transform(mapView);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Zooms once if needed, then centers the camera on the fix; nothing happens in NOTHING or
     * without a map state.
     */
    private void panToLocation(@NonNull Location location) {
        MapController mapController = mapControllerProvider.get();
        if (mapController == null) {
            return;
        }

        if (panMode == PanMode.NOTHING) {
            return;
        }

        MapState mapState = mapView.getMapState();
        if (mapState == null) {
            return;
        }

        GeoPoint point = new GeoPoint(location, mapState.getSpatialReference());
        double mapScale = mapState.getPlanarScale();
        double optimalScale = MapState.getOptimalScale();

        // One-time zoom after entering TRACKING. Example: optimal 5000 and map 20000 zooms in to
        // 5000; optimal 5000, custom 2000 and map 1000 gives min(2000, 5000) = 2000, and since
        // 1000 < 2000 it zooms out to 2000.
        if (isEnablePanOff && panMode == PanMode.TRACKING && _needsZoomToOptimalScale) {
            _needsZoomToOptimalScale = false;

            if (mapScale > optimalScale) {
                new MapCamera(optimalScale, MapCamera.ScaleType.PLANAR).expandFullExtent(false).transform(mapView);
            } else if (customMaxScale != null) {
                double userOptimalScale = Math.min(customMaxScale, optimalScale);
                if (mapScale < userOptimalScale) {
                    new MapCamera(userOptimalScale, MapCamera.ScaleType.PLANAR).expandFullExtent(false).transform(mapView);
                }
            }
        }

        // Centering runs on every fix in any mode except NOTHING, including POSITION.
        new MapCamera(point).expandFullExtent(false).transform(mapView);
    }

    /**
     * Releases the listeners and receiver that outlive a draw cycle; renderers are released by
     * onEndDraw.
     */
    public void dispose() {
        if (compassListener != null) {
            compassProvider.removeListener(compassListener);
            compassListener = null;
        }

        // The camera listener is only detached here while a renderer exists; otherwise onEndDraw
        // has already cleared it.
        if (locationListenerCamera != null && locationRenderer != null) {
            locationRenderer.getEngine().removeListener(locationListenerCamera);
            locationListenerCamera = null;
        }

        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Both markers lose their location as well as their visibility, so the previous position is
     * not drawn.
     */
    private void hideLocation() {
        if (locationRenderer != null) {
            debugRenderer.setVisible(false);
            locationRenderer.setVisible(false);
            debugRenderer.setLocation(null);
            locationRenderer.setLocation(null);
        }
    }

    /**
     * NOTHING stops following; POSITION centers on each fix; TRACKING also zooms once toward the
     * optimal scale; NAVIGATION centers and rotates the map to the bearing.
     */
    public enum PanMode {
        NOTHING,
        POSITION,
        TRACKING,
        NAVIGATION
    }

    /**
     * Callbacks are delivered through the nested Observable from whatever thread raises the event.
     */
    public interface Listener {

        void onChangePanMode(PanMode oldValue, PanMode newValue);

        void onOutsideLocation();

        void onRendererCreated(LocationRenderer renderer);
    }

    /**
     * Each notify method walks the observer list backwards while holding its lock, so the most
     * recently registered listener is called first, and callbacks run with the lock held.
     */
    private static class Observable extends android.database.Observable<Listener> {
        public void notifyChangePanMode(PanMode oldValue, PanMode newValue) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onChangePanMode(oldValue, newValue);
                }
            }
        }

        public void notifyOutsideLocation() {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onOutsideLocation();
                }
            }
        }

        public void notifyRendererCreated(LocationRenderer renderer) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onRendererCreated(renderer);
                }
            }
        }
    }
}
