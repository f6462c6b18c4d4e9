/*
 * Implements an Android map widget that hosts a SurfaceView and turns a set of prioritized layers
 * into a drawn map. Once the surface exists, each layer is loaded, and the first one to load while
 * nothing is drawn creates the MapController and RenderController in beginDraw. Layers that load
 * later have their spatial reference and full extent checked on a background thread and are added
 * on the UI thread. Touches pass through the registered gesture handlers and then the controller's
 * touch recognizer. Lazily created managers reach the current surface and controller through
 * providers, and listeners are told about layers, rendering, state and transformations through
 * four observables.
 */
package com.zenvozo.carrymap.sdk.view.map;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.sdk.R;
import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.identify.Identifiable;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.RenderController;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.manager.callout.CalloutManager;
import com.zenvozo.carrymap.sdk.map.manager.callout.info.InfoCallout;
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawManager;
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager;
import com.zenvozo.carrymap.sdk.map.manager.paint.PaintManager;
import com.zenvozo.carrymap.sdk.map.manager.tile.TileServiceManager;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackManager;
import com.zenvozo.carrymap.sdk.map.renderer.ImageRequestMode;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.map.service.TileService;
import com.zenvozo.carrymap.sdk.map.touch.ClickGestureHandler;
import com.zenvozo.carrymap.sdk.map.touch.GestureHandler;
import com.zenvozo.carrymap.sdk.map.touch.TouchRecognizer;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.listener.ClickListener;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;
import com.zenvozo.carrymap.sdk.view.map.listener.StateListener;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;
import com.zenvozo.carrymap.sdk.view.map.observable.LayerObservable;
import com.zenvozo.carrymap.sdk.view.map.observable.RenderObservable;
import com.zenvozo.carrymap.sdk.view.map.observable.StateObservable;
import com.zenvozo.carrymap.sdk.view.map.observable.TransformationObservable;
import com.zenvozo.carrymap.sdk.view.surface.SurfaceView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * Drawing exists only between a successful beginDraw and endDraw; many public methods throw
 * IllegalStateException or do nothing outside that window, so callers should check isDrawLayers
 * first.
 */
@SuppressWarnings("ALL")
public class MapView extends RelativeLayout
{
	public static final int CALLOUT_VIEW_INDEX = 3;

	@SuppressWarnings("unused")
	private static final String TAG = MapView.class.getName();
	@SuppressWarnings("unused")
	private static final String KEY_BUNDLE_INSTANCE_STATE = TAG + ".key_bundle_instance_state";
	@SuppressWarnings("unused")
	private static final String KEY_BUNDLE_MAP_LAYERS = TAG + ".key_bundle_layer_list";

	// 各管理器及触摸状态的 key 值;
	private static final String KEY_BUNDLE_CALLOUT_MANAGER_STATE = TAG + ".key_bundle_callout_manager_state";
	private static final String KEY_BUNDLE_LOCATION_MANAGER_STATE = TAG + ".key_bundle_location_manager_state";
	private static final String KEY_BUNDLE_DRAW_MANAGER_STATE = TAG + ".key_bundle_draw_manager_state";
	private static final String KEY_BUNDLE_GRAPHICS_MANAGER_STATE = TAG + ".key_bundle_graphics_manager_state";
	private static final String KEY_BUNDLE_TRACK_MANAGER_STATE = TAG + ".key_bundle_track_manager_state";
	private static final String KEY_BUNDLE_MEASURE_MANAGER_STATE = TAG + ".key_bundle_measure_manager_state";
	private static final String KEY_BUNDLE_IS_ENABLE_TOUCHES = TAG + ".key_bundle_is_enable_touches";
	private static final String KEY_BUNDLE_IS_ENABLE_MOVE_TOUCHES = TAG + ".key_bundle_is_enable_move_touches";
	private static final String KEY_BUNDLE_IS_ENABLE_ZOOM_GESTURES = TAG + ".key_bundle_is_enable_zoom_gestures";
	private static final String KEY_BUNDLE_IS_ENABLE_PAN_OFF = TAG + ".key_bundle_is_enable_pan_off";

	// 地图 Full Extent 的 key 值;
	private static final String KEY_BUNDLE_FULL_EXTENT = TAG + ".key_bundle_full_extent";
	/**
	 * Key for the camera; it is written only when a camera exists, so after a restore mapCamera
	 * may be null.
	 */
	private static final String KEY_BUNDLE_MAP_CAMERA = TAG + ".key_bundle_map_camera";

	/**
	 * Set by onSurfaceCreated and cleared by onSurfaceDestroyed; layers are passed to
	 * drawController for loading only while this is non-null.
	 */
	private Surface surface;
	/**
	 * Created in beginDraw and disposed and nulled in endDraw, so it is null before the first
	 * layer load and after the surface goes away.
	 */
	private MapController mapController;
	/**
	 * Cached full extent: beginDraw uses it instead of the base layer's extent when non-null,
	 * onSaveInstanceState refreshes it from the live state, and removing the last layer clears it.
	 */
	private Envelope fullExtent;

	/**
	 * When non-null, layers added after drawing begins are handed to the renderer without growing
	 * the controller's full extent; it is also passed to every new MapController.
	 */
	private Envelope priorityFullExtent;
	/**
	 * Applied to each layer as it is added, and passed to every new MapController.
	 */
	private SpatialReference prioritySpatialReference;

	/**
	 * Its nullness defines isDrawLayers: non-null exactly between beginDraw and endDraw.
	 */
	private RenderController renderController;

	private DrawController drawController;

	private LocationManager locationManager;
	/**
	 * Detached when the surface is destroyed and attached again when it is created; the flag below
	 * stops a second removal and marks that a reattach is due.
	 */
	private LocationManager.Listener locationListener;
	private boolean isLocationListenerRemoved;

	private TileServiceManager tileServiceManager;

	/**
	 * Last values reported by onExtentChanged, kept so only real changes are announced; endDraw
	 * resets them to 0.
	 */
	private double previousScale;
	private double previousRotation;
	private double previousUserScale;

	private boolean isCheckFullExtent;

	private boolean isAllowRotation;

	private boolean isInterpolateTouches;

	private boolean isEnableTouches;
	private boolean isEnableMoveTouches;
	private boolean isEnableZoomGestures;
	private boolean isEnablePanOff;
	/**
	 * Callout style resource read from XML, 0 when the attribute or the whole attribute set is
	 * absent; used when the callout manager is first created.
	 */
	private int calloutStyleResId;
	private DrawManager drawManager;
	private PaintManager paintManager;
	private TrackManager trackManager;
	private MeasureManager measureManager;

	private MapCamera mapCamera;
	private GraphicsManager graphicsManager;

	private CalloutManager calloutManager;

	private ClickListener clickListener;

	/**
	 * Holds membership only; getLayers derives order from each layer's priority on every call.
	 */
	private final HashSet<MapLayer> layers = new HashSet<>();

	/**
	 * Reverse natural order, so handlers are visited from greatest to least by GestureHandler's
	 * ordering; two handlers that compare equal count as one entry.
	 */
	private final TreeSet<GestureHandler> gestureHandlers = new TreeSet<>(Collections.reverseOrder());

	/**
	 * Gives managers the current controller at call time instead of a fixed reference, because the
	 * controller is replaced on each beginDraw and nulled by endDraw; get may return null.
	 */
	private final ObjectProvider<MapController> mapControllerProvider = new ObjectProvider<MapController>()
	{
		@Nullable
		@Override
		public MapController get()
		{
			return mapController;
		}
	};

	/**
	 * Same late lookup for the surface, which changes across surface creation and destruction and
	 * may be null.
	 */
	private final ObjectProvider<Surface> surfaceProvider = new ObjectProvider<Surface>()
	{
		@Override
		public Surface get()
		{
			return surface;
		}
	};

	private final LayerObservable layerObservable = new LayerObservable();
	private final RenderObservable renderObservable = new RenderObservable();
	private final StateObservable stateObservable = new StateObservable();
	private final TransformationObservable transformationObservable = new TransformationObservable();


	/**
	 * Turns controller callbacks into observable notifications for the registered listeners.
	 */
	private MapController.Listener mapControllerListener = new MapController.Listener()
	{

		@Override
		public void onFullExtentChanged(MapController controller, Envelope fullExtent)
		{
			stateObservable.notifyFullExtentChanged(MapView.this, fullExtent);
		}

		@Override
		public void onSpatialReferenceChanged(MapController controller, SpatialReference sr)
		{
			stateObservable.notifySpatialReferenceChanged(MapView.this, sr);
		}

		@Override
		public void onExtentChanged(MapController controller, MapState mapState)
		{
			// Example: previous scale 5000, rotation 0, user scale 1; new state 5000, 30, 1. Only
			// the extent and rotation notifications fire, and the previous values become 5000, 30,
			// 1.
			final double scale = mapState.getGeodesicalScale();
			final double planarScale = mapState.getPlanarScale();
			final double rotation = mapState.getRotation();
			final double userScale = mapState.getUserScale();

			// Extent listeners hear every change, before any scale, rotation or user-scale
			// notification.
			transformationObservable.notifyExtentChanged(MapView.this, mapState);

			if (previousScale != scale)
			{
				transformationObservable.notifyScaleChanged(MapView.this, scale, planarScale);
			}
			if (previousRotation != rotation)
			{
				transformationObservable.notifyRotationChanged(MapView.this, rotation, mapState.getAzimuth());
			}
			if (previousUserScale != userScale)
			{
				transformationObservable.notifyRealScaleChanged(MapView.this, userScale);
			}

			// Stored only after notifying, so the comparisons above use the values from the
			// previous call.
			previousScale = scale;
			previousRotation = rotation;
			previousUserScale = userScale;
		}

		@Override
		public void onDrawStateChanged(MapController controller, boolean drawing)
		{
			transformationObservable.notifyDrawStateChanged(MapView.this, drawing);
		}
	};


	/**
	 * Every constructor passes its arguments to init, which does all setup.
	 */
	public MapView(Context context)
	{
		super(context);
		init(context, null, 0, 0);
	}

	public MapView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		init(context, attributeSet, 0, 0);
	}

	public MapView(Context context, AttributeSet attributeSet, int defaultStyleAttr)
	{
		super(context, attributeSet, defaultStyleAttr);
		init(context, attributeSet, 0, defaultStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MapView(Context context, AttributeSet attributeSet, int defaultStyleAttr, int defaultStyleRes)
	{
		super(context, attributeSet, defaultStyleAttr, defaultStyleRes);
		init(context, attributeSet, defaultStyleAttr, defaultStyleRes);
	}


	/***
	 * MapView 初始化操作;
	 *
	 * @param context           view 上下文;
	 * @param attributeSet      属性配置;
	 * @param defaultStyleAttr  默认style属性;
	 * @param defaultStyleRes   style属性资源;
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void init(@NonNull Context context, @Nullable AttributeSet attributeSet, int defaultStyleAttr, int defaultStyleRes)
	{
		// In the layout editor only a placeholder background is set; no surface, controllers or
		// gesture handlers are created.
		if (isInEditMode())
		{
			setBackgroundResource(R.drawable.img_bg_map);
		}
		else
		{
			SDK.getContext();
			// Anything but an Activity context is rejected with IllegalArgumentException before
			// any child view is built.
			if (!(context instanceof Activity))
			{
				throw new IllegalArgumentException("MapView can only be created from a context activity.");
			}

			// 参数设置;
			setAttributes(context, attributeSet);

			// Must exist before the SurfaceView is built, since it becomes that view's factory
			// listener and receives its surface callbacks.
			drawController = new DrawController();

			// 手势操作监听器添加;
			gestureHandlers.add(new ClickGestureHandler(this));

			// 实例化地图容器(RelativeLayout布局);
			RelativeLayout mapContainer = new RelativeLayout(context);
			// The container is the only direct child added here; the surface and its two border
			// views live inside it.
			this.addView(mapContainer);

			// 实例化地图视图Surface;
			SurfaceView surfaceView = new SurfaceView(getContext());
			// Children are added top border, surface, bottom border; a later RelativeLayout child
			// is drawn above earlier ones.
			surfaceView.setFactoryListener(drawController);
			mapContainer.addView(boundView(RelativeLayout.ALIGN_PARENT_TOP));
			mapContainer.addView(surfaceView);
			mapContainer.addView(boundView(RelativeLayout.ALIGN_PARENT_BOTTOM));

		}
	}


	/***
	 * 从配置属性中获取参数配置;
	 *
	 * @param attributeSet  属性配置对象;
	 */
	private void setAttributes(@NonNull Context context, @Nullable AttributeSet attributeSet)
	{
		// Without attributes the flags take the same defaults as the XML attributes.
		if (attributeSet != null)
		{
			Resources.Theme theme = context.getTheme();
			// Default style attribute and resource are both 0 here, so only values from the XML
			// and the theme apply; the array is recycled once the values are read.
			TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.MapView, 0, 0);

			calloutStyleResId = typedArray.getResourceId(R.styleable.MapView_calloutStyle, 0);
			isEnableTouches = typedArray.getBoolean(R.styleable.MapView_isEnableTouches, true);
			isEnableMoveTouches = typedArray.getBoolean(R.styleable.MapView_isEnableMoveTouches, true);
			isEnableZoomGestures = typedArray.getBoolean(R.styleable.MapView_isEnableZoomGestures, true);
			isEnablePanOff = typedArray.getBoolean(R.styleable.MapView_isEnablePanOff, true);

			isInterpolateTouches = typedArray.getBoolean(R.styleable.MapView_isInterpolateTouches, true);
			// Full-extent checking is the one flag that defaults to false; every other flag
			// defaults to true.
			isCheckFullExtent = typedArray.getBoolean(R.styleable.MapView_isCheckFullExtent, false);
			isAllowRotation = typedArray.getBoolean(R.styleable.MapView_isAllowRotation, true);

			typedArray.recycle();
		}
		else
		{
			// isCheckFullExtent is not assigned in this branch and keeps the field's default of
			// false, which matches the XML default.
			isEnableTouches = true;
			isEnableMoveTouches = true;
			isEnableZoomGestures = true;
			isEnablePanOff = true;
			isInterpolateTouches = true;
			isAllowRotation = true;
		}
	}


	/**
	 * Builds a full-width, 1 pixel high transparent view pinned to the container's top or bottom
	 * by the given RelativeLayout rule.
	 */
	private View boundView(int rule)
	{
		View view = new View(this.getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.addRule(rule);
		view.setLayoutParams(layoutParams);
		view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}


	/**
	 * Null until drawing has begun and again after endDraw.
	 */
	@Nullable
	public MapController getMapController()
	{
		return mapController;
	}

	/**
	 * Requires drawing to have begun, because renderController is null otherwise.
	 */
	public void refreshLabeling() {
		renderController.refreshLabeling();
	}


	/**
	 * Check is enable touch events.
	 *
	 * @return true is enable touch events; false is disable touch events.
	 */
	public boolean isEnableTouches() {
		return isEnableTouches;
	}


	/**
	 * Enable or disable touch events.
	 *
	 * @param enableTouches true is enable touch events; false is disable touch events.
	 */
	public void setEnableTouches(boolean enableTouches) {
		// Read only by handleTouchEvent, so it takes effect on the next touch event.
		isEnableTouches = enableTouches;
	}

	/**
	 * Check is enable move touch events.
	 *
	 * @return true is enable move touch events;
	 */
	public boolean isEnableMoveTouches() {
		return isEnableMoveTouches;
	}

	/**
	 * Check is enable pan off map, mean when hold location to center.
	 *
	 * @return true is enable;
	 */
	public boolean isEnablePanOff() {
		return isEnablePanOff;
	}

	/**
	 * Enable or disable pan off map, mean when hold location to center.
	 */
	public void setEnablePanOff(boolean enablePanOff) {
		// Sent to the location manager if it already exists; otherwise getLocationManager applies
		// the stored value when it creates one.
		isEnablePanOff = enablePanOff;
		if (locationManager != null)
			locationManager.setEnablePanOff(enablePanOff);
	}

	/**
	 * Enable or disable move touch events.
	 *
	 * @param enableMoveTouches - true is enable move touch events; false is disable touch events.
	 */
	public void setEnableMoveTouches(boolean enableMoveTouches) {
		isEnableMoveTouches = enableMoveTouches;
	}

	/**
	 * Check is enable zoom gestures.
	 *
	 * @return true if enable zoom gestures; false is disable zoom gestures.
	 */
	public boolean isEnableZoomGestures() {
		return isEnableZoomGestures;
	}

	/**
	 * Enable or disable zoom gestures. If disable this gestures then you can not zoom the map.
	 *
	 * @param enableZoomGestures true is enable zoom gestures; false is disable zoom gestures.
	 */
	public void setEnableZoomGestures(boolean enableZoomGestures) {
		isEnableZoomGestures = enableZoomGestures;
	}

	/**
	 * Read only when beginDraw builds a MapController, so a change made while drawing reaches the
	 * next controller, not the current one.
	 */
	public void setCheckFullExtent(boolean isCheckFullExtent) {
		this.isCheckFullExtent = isCheckFullExtent;
	}

	public boolean isAllowRotation() {
		return isAllowRotation;
	}

	/**
	 * Applied to the current controller at once and to each later controller in beginDraw.
	 */
	public void setAllowRotation(boolean allowRotation) {
		this.isAllowRotation = allowRotation;
		if (mapController != null) {
			mapController.setAllowRotation(isAllowRotation);
		}
	}

	/**
	 * Add gesture handler. Gesture handlers are called when one of the available gestures occurs.
	 * Each gesture handler defines value, which determine a order to calling.
	 *
	 * @param gestureHandler gesture handler to add.
	 */
	public void addGestureHandler(GestureHandler gestureHandler) {
		// Kept in the set so beginDraw registers it with every new touch recognizer; if drawing is
		// already under way it is also registered with the current one now.
		gestureHandlers.add(gestureHandler);

		if (isDrawLayers() && mapController != null) {
			mapController.getTouchRecognizer().addHandler(gestureHandler);
		}
	}

	/**
	 * True between beginDraw and endDraw; several methods throw or return early when it is false.
	 */
	public boolean isDrawLayers() {
		return renderController != null;
	}

	/**
	 * Remove gesture handler. Removes gesture handler from event handling
	 * and gesture handler will not called when gesture is occurred.
	 *
	 * @param gestureHandler gesture handler to remove.
	 */
	public void removeGestureHandler(GestureHandler gestureHandler) {
		// The handler leaves the current recognizer only while drawing; this relies on
		// mapController being non-null whenever renderController is.
		gestureHandlers.remove(gestureHandler);

		if (isDrawLayers()) {
			mapController.getTouchRecognizer().removeHandler(gestureHandler);
		}
	}


	@Override
	@SuppressWarnings("deprecation")
	@Deprecated
	public void setOnClickListener(OnClickListener l) {
		// The standard View listeners are refused; map clicks go through setClickListener and
		// gesture handlers instead.
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public void setOnLongClickListener(OnLongClickListener l) {
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public void setOnTouchListener(OnTouchListener l) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A null result means the map ignored the event, so RelativeLayout's default handling
		// runs.
		Boolean handled = handleTouchEvent(event);
		return handled != null ? handled : super.onTouchEvent(event);
	}

	/**
	 * Pass the touch event to the gesture handlers and then to the touch recognizer.
	 *
	 * @param event - the touch event.
	 * @return null - touches are disabled, layers are not drawn, or a single-pointer move is ignored.
	 * true - touch handled.
	 * false - touch not handled.
	 */
	public Boolean handleTouchEvent(@NonNull MotionEvent event) {
		if (!isEnableTouches || !isDrawLayers()) {
			return null;
		}

		int count = event.getPointerCount();
		int action = event.getAction();
		// Only single-pointer moves are dropped when move touches are off; a two-pointer
		// ACTION_MOVE, such as a pinch, is still processed.
		if (!isEnableMoveTouches) {
			if (action == MotionEvent.ACTION_MOVE && count == 1) {
				return null;
			}
		}

		// Handlers are tried in the set's order, and the first one that returns true ends
		// dispatch, so later handlers and the touch recognizer never see that event.
		Iterator<GestureHandler> iterator = gestureHandlers.iterator();
		GestureHandler gestureHandler;

		while (iterator.hasNext()) {
			gestureHandler = iterator.next();
			if (gestureHandler.onTouch(this, event)) {
				return true;
			}
		}

		// The recognizer gets the event only when no gesture handler consumed it; without a
		// controller the result is false.
		return mapController != null && mapController.getTouchRecognizer().onTouch(this, event);
	}

	/**
	 * @see View#onSaveInstanceState()
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The returned Bundle nests the superclass state, so onRestoreInstanceState must unwrap it
		// the same way.
		bundle.putParcelable(KEY_BUNDLE_INSTANCE_STATE, super.onSaveInstanceState());
		bundle.putSerializable(KEY_BUNDLE_MAP_LAYERS, layers);

		// Managers that were never created are skipped, so a restore recreates only the managers
		// that existed.
		saveInstanceState(bundle, KEY_BUNDLE_CALLOUT_MANAGER_STATE, calloutManager);
		saveInstanceState(bundle, KEY_BUNDLE_LOCATION_MANAGER_STATE, locationManager);
		saveInstanceState(bundle, KEY_BUNDLE_DRAW_MANAGER_STATE, drawManager);
		saveInstanceState(bundle, KEY_BUNDLE_GRAPHICS_MANAGER_STATE, graphicsManager);
		saveInstanceState(bundle, KEY_BUNDLE_TRACK_MANAGER_STATE, trackManager);
		saveInstanceState(bundle, KEY_BUNDLE_MEASURE_MANAGER_STATE, measureManager);

		bundle.putBoolean(KEY_BUNDLE_IS_ENABLE_TOUCHES, isEnableTouches);
		bundle.putBoolean(KEY_BUNDLE_IS_ENABLE_MOVE_TOUCHES, isEnableMoveTouches);
		bundle.putBoolean(KEY_BUNDLE_IS_ENABLE_ZOOM_GESTURES, isEnableZoomGestures);
		bundle.putBoolean(KEY_BUNDLE_IS_ENABLE_PAN_OFF, isEnablePanOff);

		// While drawing, the full extent and camera are taken from the live map state; otherwise
		// the cached values, such as a camera passed to setMapCamera before drawing, are saved as
		// they are.
		if (isDrawLayers() && mapController != null) {
			MapState mapState = getMapState();
			if (mapState != null) {
				fullExtent = mapState.getFullExtent();
				mapCamera = new MapCamera(mapState);
			}
		}

		// May be null when no layers were drawn and none had been cached.
		bundle.putSerializable(KEY_BUNDLE_FULL_EXTENT, fullExtent);

		if (mapCamera != null) {
			bundle.putSerializable(KEY_BUNDLE_MAP_CAMERA, mapCamera);
		}
		return bundle;
	}

	/**
	 * Save specified state of {@link MapManager} into bundle.
	 *
	 * @param bundle     bundle to save state.
	 * @param bundleKey  key in bundle.
	 * @param mapManager specified {@link MapManager}.
	 */
	private void saveInstanceState(Bundle bundle, String bundleKey, MapManager mapManager) {
		// Each manager writes into its own nested Bundle under its key, so managers cannot
		// overwrite each other's entries.
		if (mapManager != null) {
			Bundle inBundle = new Bundle();
			mapManager.onSaveInstanceState(inBundle);
			bundle.putBundle(bundleKey, inBundle);
		}
	}

	/**
	 * Throws when not drawing; returns null if the controller is missing.
	 */
	public MapState getMapState() {
		if (!isDrawLayers()) {
			throw new IllegalStateException("MapView doesn't draw layers");
		}
		return mapController == null ? null : mapController.getMapState();
	}

	/**
	 * @see View#onRestoreInstanceState(Parcelable)
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle built by onSaveInstanceState, with the superclass state nested under
		// its key.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable(KEY_BUNDLE_INSTANCE_STATE));

		// Restored layers are only placed in the set here; they are loaded when onSurfaceCreated
		// passes every layer to the draw controller.
		layers.addAll((Collection<MapLayer>) bundle.getSerializable(KEY_BUNDLE_MAP_LAYERS));

		if (bundle.containsKey(KEY_BUNDLE_CALLOUT_MANAGER_STATE)) {
			// The getters create managers on demand, so restoring a key also instantiates that
			// manager.
			getCalloutManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_CALLOUT_MANAGER_STATE));
		}

		if (bundle.containsKey(KEY_BUNDLE_LOCATION_MANAGER_STATE)) {
			getLocationManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_LOCATION_MANAGER_STATE));
		}

		if (bundle.containsKey(KEY_BUNDLE_DRAW_MANAGER_STATE)) {
			getDrawManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_DRAW_MANAGER_STATE));
		}

		if (bundle.containsKey(KEY_BUNDLE_GRAPHICS_MANAGER_STATE)) {
			getGraphicsManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_GRAPHICS_MANAGER_STATE));
		}

		if (bundle.containsKey(KEY_BUNDLE_TRACK_MANAGER_STATE)) {
			getTrackManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_TRACK_MANAGER_STATE));
		}

		if (bundle.containsKey(KEY_BUNDLE_MEASURE_MANAGER_STATE)) {
			getMeasureManager().onRestoreInstanceState(bundle.getBundle(KEY_BUNDLE_MEASURE_MANAGER_STATE));
		}

		// getBoolean returns false for a missing key, so a bundle without these entries leaves all
		// touch flags off.
		isEnableTouches = bundle.getBoolean(KEY_BUNDLE_IS_ENABLE_TOUCHES);
		isEnableMoveTouches = bundle.getBoolean(KEY_BUNDLE_IS_ENABLE_MOVE_TOUCHES);
		isEnableZoomGestures = bundle.getBoolean(KEY_BUNDLE_IS_ENABLE_ZOOM_GESTURES);
		isEnablePanOff = bundle.getBoolean(KEY_BUNDLE_IS_ENABLE_PAN_OFF);

		this.fullExtent = (Envelope) bundle.getSerializable(KEY_BUNDLE_FULL_EXTENT);

		// The restored camera is applied once by setInitialPosition at the next beginDraw and then
		// cleared.
		mapCamera = (MapCamera) bundle.getSerializable(KEY_BUNDLE_MAP_CAMERA);
	}

	/**
	 * Get MapView related {@link CalloutManager}.
	 *
	 * @return {@link CalloutManager} instance.
	 */
	public CalloutManager getCalloutManager() {
		// Created on first request with InfoCallout as the callout type and the style resource
		// read from XML.
		if (calloutManager == null) {
			calloutManager = new CalloutManager(this, InfoCallout.class, calloutStyleResId);
		}
		return calloutManager;
	}

	/**
	 * Get location manager.
	 *
	 * @return LocationManager instance.
	 */
	public LocationManager getLocationManager() {
		if (locationManager == null) {
			// The controller passed here may still be null; beginDraw calls setMapController again
			// each time it builds a new one.
			locationManager = new LocationManager(this, surfaceProvider, mapControllerProvider);
			locationManager.setMapController(mapController);
			locationManager.setEnablePanOff(isEnablePanOff);

			locationListener = new LocationManager.Listener() {
				@Override
				public void onRendererCreated(LocationRenderer renderer) {
					if (trackManager != null) {
						// Track recording is wired to the location engine only if the track
						// manager already exists when the renderer is created.
						renderer.getEngine().addListener(trackManager.getLocationListener());
					}
				}

				@Override
				public void onOutsideLocation() {
					// Do nothing
				}

				@Override
				public void onChangePanMode(LocationManager.PanMode oldPanMode, LocationManager.PanMode newPanMode) {
					if (renderController != null) {
						// Any mode other than NOTHING counts as tracking. Labeling images use
						// TIMEOUT when nothing is followed and IDLE in POSITION, TRACKING and
						// NAVIGATION.
						renderController.setTrackingMode(newPanMode != LocationManager.PanMode.NOTHING);

						switch (newPanMode) {
							case NOTHING:
								renderController.setLabelingImageRequestMode(ImageRequestMode.TIMEOUT);
								break;
							case POSITION:
								renderController.setLabelingImageRequestMode(ImageRequestMode.IDLE);
								break;
							case TRACKING:
								renderController.setLabelingImageRequestMode(ImageRequestMode.IDLE);
								break;
							case NAVIGATION:
								renderController.setLabelingImageRequestMode(ImageRequestMode.IDLE);
								break;
							default:
								break;
						}
					}
				}
			};
			// Attached once, when the manager is created; after that onSurfaceDestroyed and
			// onSurfaceCreated detach and reattach it.
			locationManager.addListener(locationListener);
		}
		return locationManager;
	}

	/**
	 * 在对应图层中绘制元素的方法;
	 *
	 * @return  DrawManager instance;
	 */
	public DrawManager getDrawManager() {
		if (drawManager == null) {
			// Every manager gets the two providers rather than fixed objects, so it sees whichever
			// surface and controller are current.
			drawManager = new DrawManager(this, surfaceProvider, mapControllerProvider);
		}
		return drawManager;
	}

	public PaintManager getPaintManager()
	{
		if (paintManager == null)
		{
			paintManager = new PaintManager(this, surfaceProvider, mapControllerProvider);
		}
		return paintManager;
	}

	/**
	 * 设置数据源绘制、编辑方法;
	 *
	 * @return GraphicsManager instance;
	 */
	public GraphicsManager getGraphicsManager()
	{
		if (graphicsManager == null)
		{
			graphicsManager = new GraphicsManager(this, surfaceProvider, mapControllerProvider);
		}
		return graphicsManager;
	}

	/**
	 * 设置轨迹记录的方法;
	 *
	 * @return TrackManager instance;
	 */
	public TrackManager getTrackManager()
	{
		if (trackManager == null)
		{
			trackManager = new TrackManager(this, surfaceProvider, mapControllerProvider);
		}
		return trackManager;
	}

	/**
	 * 测量地图中的距离、面积;
	 *
	 * @return MeasureManager instance;
	 */
	public MeasureManager getMeasureManager()
	{
		if (measureManager == null)
		{
			measureManager = new MeasureManager(this, surfaceProvider, mapControllerProvider);
		}
		return measureManager;
	}


	/**
	 * Get click listener.
	 *
	 * @return current click listener.
	 */
	public ClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * Set click listener.
	 *
	 * @param clickListener listener to set.
	 */
	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}


	public void addLayerListener(@NonNull LayerListener layerListener) {
		layerObservable.registerObserver(layerListener);
	}

	public void removeLayerListener(@NonNull LayerListener layerListener) {
		layerObservable.unregisterObserver(layerListener);
	}

	public void addRendererListener(@NonNull RenderListener rendererListener) {
		renderObservable.registerObserver(rendererListener);
	}

	public void removeRendererListener(@NonNull RenderListener rendererListener) {
		renderObservable.unregisterObserver(rendererListener);
	}

	public void addStateListener(@NonNull StateListener stateListener) {
		stateObservable.registerObserver(stateListener);
	}

	public void removeStateListener(@NonNull StateListener stateListener) {
		stateObservable.unregisterObserver(stateListener);
	}

	public void addTransformationListener(@NonNull TransformationListener transformationListener) {
		transformationObservable.registerObserver(transformationListener);
	}

	public void removeTransformationListener(@NonNull TransformationListener transformationListener) {
		transformationObservable.unregisterObserver(transformationListener);
	}

	/**
	 * Add tile service to map.
	 *
	 * @param tileService instance of class implements {@link TileService} interface.
	 */
	public void addTileService(@NonNull TileService tileService) {
		// The tile service manager is created on the first add; removing a service before any add
		// does nothing.
		if (tileServiceManager == null) {
			tileServiceManager = new TileServiceManager(this, surfaceProvider, mapControllerProvider);
		}
		tileServiceManager.addService(tileService);
	}

	/**
	 * Remove tile service.
	 *
	 * @param tileService instance of class implements {@link TileService} interface.
	 */
	public void removeTileService(@NonNull TileService tileService) {
		if (tileServiceManager == null) {
			return;
		}
		tileServiceManager.removeService(tileService);
	}

	/**
	 * Set map camera.
	 *
	 * @param mapCamera       camera to save position or setup position of map.
	 * @param cancelLocation  true if need cancel current location provider actions;
	 * false if not need to do it.
	 */
	public void setMapCamera(MapCamera mapCamera, boolean cancelLocation) {
		// Before drawing, the camera is only stored; setInitialPosition applies it when the first
		// layer begins drawing.
		if (!isDrawLayers()) {
			this.mapCamera = mapCamera;
			return;
		}

		// Outside navigation, moving the camera switches location following off; the provider's
		// current action is cancelled only when cancelLocation is true.
		if (locationManager != null && !locationManager.getPanMode().equals(LocationManager.PanMode.NAVIGATION)) {
			locationManager.setPanMode(LocationManager.PanMode.NOTHING);
			ILocationProvider locationProvider = locationManager.getLocationProvider();

			if (locationProvider != null && cancelLocation) {
				locationProvider.cancelAction();
			}
		}

		if (mapController != null) {
			// Applied only when a controller exists; the camera positions the map by calling back
			// into this view.
			mapCamera.transform(this);
		}
	}


	public void insertLayer(MapLayer mapLayer) {
		// Makes room at the target priority. Example: priorities 3, 2, 1 and a new layer at 2 give
		// 4, 3, 1, and the new layer takes 2.
		synchronized (layers) {
			int targetPriority = mapLayer.getPriority();
			for (MapLayer layer : getLayers(LayerPriorityOrder.DESC)) {
				if (layer.getPriority() >= targetPriority) {
					layer.setPriority(layer.getPriority() + 1);
				}
			}
			addLayer(mapLayer);
		}
	}


	public LinkedList<MapLayer> getLayers() {
		return getLayers(LayerPriorityOrder.DESC);
	}

	/**
	 * Sorts a fresh copy of the set, ascending by PriorityComparator for INC and descending
	 * otherwise; changing the returned list does not change the map's layers.
	 */
	public LinkedList<MapLayer> getLayers(LayerPriorityOrder layerPriorityOrder) {
		LinkedList<MapLayer> list = new LinkedList<>(layers);
		if (layerPriorityOrder == LayerPriorityOrder.INC) {
			Collections.sort(list, new MapLayer.PriorityComparator());
		} else {
			Collections.sort(list, Collections.reverseOrder(new MapLayer.PriorityComparator()));
		}

		return list;
	}


	public void addLayer(MapLayer mapLayer) {
		// A layer already in the set is ignored: no priority change, notification or load.
		if (layers.contains(mapLayer)) {
			return;
		}

		if (prioritySpatialReference != null) {
			mapLayer.setPrioritySpatialReference(prioritySpatialReference);
		}

		layers.add(mapLayer);

		// A negative priority becomes one above the current maximum. Example: priorities 4 and 2
		// plus a new layer at -1 give it 5; if the new layer is the only one, the maximum is its
		// own -1, so it gets 1.
		if (mapLayer.getPriority() < 0) {
			LinkedList<MapLayer> mapLayerList = getLayers(LayerPriorityOrder.DESC);
			int priority = mapLayerList.getFirst().getPriority();
			priority = priority >= 0 ? ++priority : 1;
			mapLayer.setPriority(priority);
		}

		// Listeners are told about the addition before loading starts; the loaded notification
		// comes later from onLoaded.
		layerObservable.notifyAdded(MapView.this, mapLayer);

		// Without a surface, the layer waits in the set until onSurfaceCreated loads it.
		if (surface != null) {
			drawController.addLayer(mapLayer);
		}
	}


	public void addLayers(Collection<? extends MapLayer> mapLayers) {
		for (MapLayer mapLayer : mapLayers) {
			addLayer(mapLayer);
		}
	}


	public void removeLayers(boolean isRecycle) {
		// 遍历副本，removeLayer 会修改 layers;
		for (MapLayer mapLayer : new ArrayList<>(layers)) {
			removeLayer(mapLayer);
			if (isRecycle) {
				mapLayer.dispose();
			}
		}
	}

	public void removeLayer(MapLayer mapLayer) {
		if (!layers.contains(mapLayer)) {
			return;
		}
		layers.remove(mapLayer);

		if (surface != null) {
			drawController.removeLayer(mapLayer);
		}

		// Clearing the cached extent makes the next beginDraw take its full extent from the new
		// base layer.
		if (layers.isEmpty()) {
			fullExtent = null;
		}

		layerObservable.notifyRemoved(MapView.this, mapLayer);
	}


	public Pair<MapLayer, Boolean> removeLayerWithReinit(MapLayer mapLayer)
	{
		// Returns (null, false) when the layer was not in the map or no surface exists; otherwise
		// it returns the draw controller's reinit result.
		Pair<MapLayer, Boolean> result = new Pair<>(null, false);
		if (!layers.contains(mapLayer))
			return result;

		layers.remove(mapLayer);

		if (surface != null) {
			result = drawController.removeLayerWithReinit(mapLayer);
		}

		if (layers.isEmpty())
			fullExtent = null;

		layerObservable.notifyRemoved(MapView.this, mapLayer);

		return result;
	}


	/**
	 * Outside navigation, zooming switches location following off and cancels the provider's
	 * action, so the location does not pull the map back.
	 */
	public void zoom(double scale)
	{
		if (!isDrawLayers())
		{
			throw new IllegalStateException("MapView doesn't draw layers");
		}

		if (locationManager != null && !locationManager.getPanMode().equals(LocationManager.PanMode.NAVIGATION))
		{
			locationManager.setPanMode(LocationManager.PanMode.NOTHING);
			ILocationProvider locationProvider = locationManager.getLocationProvider();

			if (locationProvider != null)
				locationProvider.cancelAction();
		}

		if (mapController != null)
			mapController.zoom(scale);
	}

	/**
	 * Unlike zoom, this leaves TRACKING as well as NAVIGATION running and does not check
	 * isDrawLayers; it does nothing without a controller.
	 */
	public void beginZoom(double scale) {
		if (locationManager != null && !locationManager .getPanMode().equals(LocationManager.PanMode.NAVIGATION)
				&& !locationManager .getPanMode().equals(LocationManager.PanMode.TRACKING))
		{
			locationManager.setPanMode(LocationManager.PanMode.NOTHING);
			ILocationProvider locationProvider = locationManager.getLocationProvider();

			if (locationProvider != null)
				locationProvider.cancelAction();
		}

		if (mapController != null)
			mapController.beginZoom(scale);
	}

	/**
	 * Closes a zoom started by beginZoom; it does nothing without a controller.
	 */
	public void endZoom() {
		if (mapController != null)
		{
			mapController.endZoom();
		}
	}

	public void zoom(PointF screenPoint, double scale)
	{
		if (!isDrawLayers())
		{
			throw new IllegalStateException("MapView doesn't draw layers");
		}

		if (locationManager != null && !locationManager.getPanMode().equals(LocationManager.PanMode.NAVIGATION))
		{
			locationManager.setPanMode(LocationManager.PanMode.NOTHING);
			ILocationProvider locationProvider = locationManager.getLocationProvider();

			if (locationProvider != null)
			{
				locationProvider.cancelAction();
			}
		}

		if (mapController != null)
		{
			mapController.zoom(screenPoint, scale);
		}
	}

	/**
	 * NAVIGATION is lowered to TRACKING without cancelling the provider; POSITION and TRACKING
	 * drop to NOTHING and cancel it. An animated rotation takes 1000 ms, otherwise it is
	 * immediate.
	 */
	public void setRotation(double rotation, boolean animate) {
		if (!isDrawLayers()) {
			throw new IllegalStateException("MapView doesn't draw layers");
		}

		if (locationManager != null) {
			LocationManager.PanMode panMode = locationManager.getPanMode();

			if (panMode != LocationManager.PanMode.NOTHING) {
				if (panMode == LocationManager.PanMode.NAVIGATION) {
					locationManager.setPanMode(LocationManager.PanMode.TRACKING);
				} else {
					locationManager.setPanMode(LocationManager.PanMode.NOTHING);
					ILocationProvider locationProvider = locationManager.getLocationProvider();

					if (locationProvider != null) {
						locationProvider.cancelAction();
					}
				}
			}
		}

		if (mapController != null) {
			mapController.moveToAngle(rotation, animate ? 1000 : 0);
		}
	}

	/**
	 * Both overloads throw when not drawing and do nothing without a controller; the growing
	 * itself is done by MapController.
	 */
	public void expandFullExtent(GeoPoint geoPoint) {
		if (!isDrawLayers()) {
			throw new IllegalStateException("MapView doesn't draw layers");
		}

		if (mapController != null) {
			mapController.expandFullExtent(geoPoint);
		}
	}

	public void expandFullExtent(Envelope envelope) {
		if (!isDrawLayers()) {
			throw new IllegalStateException("MapView doesn't draw layers");
		}

		if (mapController != null) {
			mapController.expandFullExtent(envelope);
		}
	}

	/**
	 * flash, invalidate and refresh silently do nothing when not drawing, unlike zoom and
	 * setRotation, which throw.
	 */
	public void flash(Geometry geometry, int count) {
		if (!isDrawLayers()) {
			return;
		}

		renderController.flash(geometry, count);
	}

	public void invalidate(MapLayer mapLayer) {
		if (!isDrawLayers()) {
			return;
		}

		renderController.invalidate(mapLayer);
	}

	public void refresh() {
		if (!isDrawLayers()) {
			return;
		}

		if (mapController != null) {
			mapController.invalidate();
		}
	}

	/**
	 * 在当前地图中搜索需要的图形;
	 *
	 * @param geoPoint  地理点坐标;
	 * @return          搜索结果;
	 */
	public List<DetectResult> identify(@NonNull GeoPoint geoPoint) {
		return identify(geoPoint, null, null);
	}

	/**
	 * Visits layers from highest to lowest priority and queries only those that are Identifiable,
	 * loaded and visible. Layers returning null add nothing, and a null tolerance selects the
	 * identify overload without one. Without map state the result is an empty list.
	 */
	private List<DetectResult> identify(@NonNull GeoPoint geoPoint, @Nullable Integer tolerance, @Nullable TrackCancel trackCancel) {
		if (!isDrawLayers()) {
			throw new IllegalStateException("MapView doesn't draw layers");
		}

		MapState mapState = getMapState();

		if (mapState == null) {
			return Collections.emptyList();
		}
		List<DetectResult> results = new ArrayList<>();
		DetectResult result;

		for (MapLayer layer : getLayers(LayerPriorityOrder.DESC)) {
			Identifiable identifiable = layer instanceof Identifiable ? (Identifiable) layer : null;
			if (identifiable != null && layer.isLoad() && layer.isVisible()) {
				result = tolerance == null ? identifiable.identify(geoPoint, mapState, trackCancel)
						: identifiable.identify(geoPoint, mapState, tolerance.intValue(), trackCancel);

				if (result != null) {
					results.add(result);
				}
			}
		}
		return results;
	}

	public List<DetectResult> identify(@NonNull GeoPoint geoPoint, @Nullable TrackCancel trackCancel) {
		return identify(geoPoint, null, trackCancel);
	}

	public List<DetectResult> identify(@NonNull GeoPoint geoPoint, int tolerance, @Nullable TrackCancel trackCancel) {
		return identify(geoPoint, Integer.valueOf(tolerance), trackCancel);
	}


	/**
	 * Applied to each layer added afterwards and passed to the next MapController; it does not
	 * change layers or a controller that already exist.
	 */
	public void initMapViewWithSpatialReference(SpatialReference spatialReference) {
		this.prioritySpatialReference = spatialReference;
	}

	/**
	 * Takes effect for the next MapController and for how layers loaded after it are added.
	 */
	public void setPriorityFullExtent(Envelope envelope) {
		this.priorityFullExtent = envelope;
	}

	/**
	 * 设置 Surface 是否启用压缩;
	 *
	 * @param isEnabled 是否进行压缩操作;
	 */
	public void setCompressionEnabled(boolean isEnabled) {
		// Has no effect until a surface exists, and onSurfaceCreated turns compression off for
		// each new surface.
		if (surface != null) {
			surface.setCompressionEnabled(isEnabled);
		}
	}

	public Pair<MapLayer, Boolean> reinitMap(boolean isReset) {
		// Throws when not drawing. The state is captured before the reinit so the same position,
		// planar scale and rotation can be applied afterwards, without expanding to the full
		// extent.
		MapState mapState = getMapState();
		Pair<MapLayer, Boolean> pair = drawController.reinitMapImpl(isReset, false);
		if (mapState != null) {
			MapCamera mapCamera = new MapCamera(mapState.getPosition(), mapState.getPlanarScale(), MapCamera.ScaleType.PLANAR, mapState.getRotation());
			mapCamera.expandFullExtent(false);
			setMapCamera(mapCamera, false);
		}

		return pair;
	}

	/**
	 * INC sorts layers by ascending priority and DESC by descending.
	 */
	public enum LayerPriorityOrder {
		INC,
		DESC
	}


	/**
	 * Conflict between the main layer and an added layer.
	 */
	public class Conflict {
		/**
		 * Main layer at the time of the conflict; it may be null when beginDraw failed before a
		 * controller existed.
		 */
		public final MapLayer existLayer;
		public final MapLayer addedLayer;
		private boolean isResolved;

		public Conflict(MapLayer existLayer, MapLayer addedLayer) {
			this.existLayer = existLayer;
			this.addedLayer = addedLayer;
		}

		/**
		 * Can be called once; a second call throws. The layer is treated as newly loaded again
		 * only if it is still in the map.
		 */
		public void resolved() {
			if (isResolved) {
				throw new IllegalStateException("Conflict already resolved.");
			}

			// 仅当图层仍在地图容器中时才重新处理加载;
			if (layers.contains(addedLayer)) {
				drawController.onLoaded(addedLayer, true);
			}

			isResolved = true;
		}
	}


	/**
	 * Connects the surface lifecycle to layer loading and owns the begin and end of drawing,
	 * including main-layer selection and reinitialization.
	 */
	private class DrawController implements SurfaceView.FactoryListener, MapLayer.LoadListener
	{
		@Override
		public void onDrawFrame() {
			// Runs on each surface frame and lets the location renderer, if any, draw alongside
			// the map.
			if (locationManager != null)
			{
				LocationRenderer locationRenderer = locationManager.getLocationRenderer();
				if (null != locationRenderer)
					locationRenderer.onDrawFrame();
			}
		}

		@Override
		public void onSurfaceCreated(Surface surface) {
			MapView.this.surface = surface;
			// Each new surface starts with compression off, whatever was set on a previous
			// surface.
			MapView.this.surface.setCompressionEnabled(false);

			// Restores the location listener that onSurfaceDestroyed detached.
			if (isLocationListenerRemoved && locationListener != null && locationManager != null)
			{
				locationManager.addListener(locationListener);
				isLocationListenerRemoved = false;
			}

			// 创建新的 ArrayList 接受添加的图层信息;
			ArrayList<MapLayer> list = new ArrayList<MapLayer>();
			// 添加图层集合;
			try
			{
				// If sorting throws, the unsorted set is used, so every layer is still loaded.
				list.addAll(getLayers(LayerPriorityOrder.INC));
			}
			catch (Exception e)
			{
				list.addAll(layers);
			}

			// 遍历添加的图层;
			for (MapLayer mapLayer : list) {
				// Calls this class's addLayer, not MapView's, so already-known layers are loaded
				// without being re-added to the set; in ascending order, the lowest-priority layer
				// is requested first.
				addLayer(mapLayer);
			}
		}

		/***
		 * 绘制解除;
		 */
		@Override
		public void onSurfaceDestroyed() {
			// Controllers are disposed only if drawing had begun.
			if (isDrawLayers()) {
				endDraw();
			}

			try
			{
				// The flag stops the listener being removed twice and tells onSurfaceCreated to
				// attach it again.
				if (locationListener != null && locationManager != null && !isLocationListenerRemoved)
				{
					locationManager.removeListener(locationListener);
					isLocationListenerRemoved = true;
				}
			}
			catch (Exception e)
			{
				// Do nothing
			}

			// Load listeners are detached here and registered again by addLayer when the next
			// surface is created.
			for (MapLayer layer : layers)
			{
				layer.removeLoadListener(this);
			}

			MapView.this.surface = null;
		}

		/**
		 * Listeners are told before the controllers are disposed. The previous values are reset so
		 * the first extent after the next beginDraw reports scale, rotation and user scale as
		 * changed.
		 */
		private void endDraw() {
			renderObservable.notifyEndDraw(MapView.this);

			renderController.dispose();
			renderController = null;

			if (mapController != null) {
				mapController.dispose();
				mapController = null;
			}

			previousScale = 0;
			previousRotation = 0;
			previousUserScale = 0;
		}


		private void addLayer(final MapLayer layer)
		{
			// 注册加载监听，加载完成后回调 onLoaded;
			layer.addLoadListener(this);

			// The listener is registered before load is called so completion is not missed; an
			// already-loaded layer goes straight to onLoaded as a success.
			if (!layer.isLoad())
			{
				layer.load();
			}
			else
			{
				onLoaded(layer, true);
			}
		}

		/***
		 * Implement {@link MapLayer.LoadListener#onLoaded(MapLayer, boolean)}.
		 *
		 * @param layer               the load operated layer;
		 * @param isLoadSuccessful    is successful to add layer, true is successful, otherwise false;
		 */
		@Override
		public void onLoaded(final MapLayer layer, final boolean isLoadSuccessful) {
			// A failed load is ignored here: no listener is notified and the layer stays in the
			// set.
			if (isLoadSuccessful)
			{
				// 地图中是否存在已加载到容器中的图层;
				if (!isDrawLayers()) {
					beginDraw(layer);

					layer.setMapController(mapController);

					layerObservable.notifyLoaded(MapView.this, layer, true);
				}
				else {
					// 已在绘制时，于后台线程检查空间参考后再添加图层;
					layer.setMapController(mapController);

					// The spatial-reference checks run on a background thread; changes to the
					// controller and renderer are posted to the view's handler, which runs them in
					// posting order.
					Executors.newCachedThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							boolean isSuccessful = true;
							// A one-element array so the posted add runnables can report failure.
							// Because they are posted before the final notification, the flag is
							// set before that notification runs.
							final boolean[] isAddFailed = {false};

							try
							{
								MapLayer mainLayer = mapController.getMainLayer();
								// 获取 layer 的空间参考;
								SpatialReference layerSR = layer.getSpatialReference();
								SpatialReference mainSR = mainLayer.getSpatialReference();

								// An unknown spatial reference on the layer or the main layer
								// makes it a conflict, and the layer is reported as not loaded.
								if (layerSR.isUnknown() || mainSR.isUnknown())
								{
									notifyConflictLayer(layer);
									isSuccessful = false;
								}
								else
								{
									// A layer with lower priority than the main layer becomes the
									// new main layer, with all layers given in ascending order.
									if (layer.getPriority() < mainLayer.getPriority())
									{
										getHandler().post(new Runnable() {
											@Override
											public void run() {
												if (mapController != null) {
													try {
														mapController.setMainLayer(layer, getLayers(LayerPriorityOrder.INC));
														renderController.addLayer(layer);
													} catch (Exception e) {
														isAddFailed[0] = true;
														notifyConflictLayer(layer);

														layerObservable.notifyLoaded(MapView.this, layer, false);
													}
												}
											}
										});
									}
									else
									{
										getHandler().post(new Runnable() {
											@Override
											public void run() {
												if (mapController != null) {
													try {
														// With a priority full extent, the layer is added as
														// is. Otherwise the controller's extent is grown to
														// cover it, and an invalid combined extent rejects
														// the layer.
														if (priorityFullExtent != null) {
															renderController.addLayer(layer);
														} else {
															Envelope addedFullExtent = layer.getFullExtent();
															Envelope envelope = mapController.getFullExtent().clone();
															envelope.expand(addedFullExtent);

															if (MapController.isExtentValid(envelope)) {
																mapController.setFullExtent(envelope);
																renderController.addLayer(layer);
															} else {
																isAddFailed[0] = true;
																notifyConflictLayer(layer);
																layerObservable.notifyLoaded(MapView.this, layer, false);
															}
														}
													} catch (Exception e) {
														notifyConflictLayer(layer);
													}
												}
											}
										});
									}
								}

								// Every layer with positive priority is checked against the map's
								// current spatial reference, now that the main layer may have
								// changed.
								List<MapLayer> layers = getLayers(LayerPriorityOrder.DESC);
								for (MapLayer l: layers) {
									if (l.getPriority() > 0) {
										MapState mapState = getMapState();
										if (mapState != null) {
											l.checkForSpatialReference(mapState.getSpatialReference());
										}
									}
								}
							}
							catch (Exception e)
							{
								isSuccessful = false;
								notifyConflictLayer(layer);
							}

							// Skipped when a posted add already failed, because that path reported
							// the layer as not loaded.
							final boolean finalIsSuccessful = isSuccessful;
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									if (!isAddFailed[0])
										layerObservable.notifyLoaded(MapView.this, layer, finalIsSuccessful);
								}
							});
						}
					});
				}
			}
		}

		/**
		 * Walks the loaded layers in ascending priority; the first one accepted becomes the main
		 * layer. Every later layer must grow the combined extent validly, or success is false.
		 * Example: A accepted, B's extent valid, C invalid gives (A, false).
		 */
		private Pair<MapLayer, Boolean> reinitMapImpl(boolean isReset, boolean mainLayerRemoved) {
			LinkedList<MapLayer> mapLayers = getLayers(MapView.LayerPriorityOrder.INC);
			final String srName;
			if (!mainLayerRemoved) {
				MapState mapState = null;
				try
				{
					mapState = getMapState();
				}
				catch (Exception ex)
				{
					// Empty
				}

				// With no map state, or after the main layer was removed, srName is null, so any
				// non-null projection counts as different and forces the rebuild.
				srName = mapState != null ? mapState.getSpatialReference().getProjection() : null;
			}
			else {
				srName = null;
			}

			MapLayer layer = null;
			Envelope fullExtent = null;
			boolean success = true;

			for (MapLayer mapLayer: mapLayers)
			{
				if (!mapLayer.isLoad()) {
					continue;
				}

				boolean added;
				SpatialReference sr = mapLayer.getSpatialReference();

				if (layer == null) {
					String targetName = sr.getProjection();

					// A first loaded layer without a projection name ends the reinit without
					// rebuilding anything.
					if (targetName == null) {
						return finishReinit(null, false, false);
					}

					// Same projection and no reset means the map would not change, so the reinit
					// ends early; otherwise this layer becomes the main layer with its own full
					// extent.
					if (!targetName.equals(srName) || isReset) {
						fullExtent = mapLayer.getFullExtent();

						// When drawing has ended, beginDraw builds a new controller and renderer
						// with this layer as the base.
						if (mapController == null) {
							beginDraw(mapLayer);
						}

						mapController.setMainLayerForReinit(mapLayer, fullExtent);

						added = true;
					}
					else {
						return finishReinit(null, false, false);
					}
				}
				else {
					Envelope candidateExtent = mapLayer.getFullExtent();
					Envelope extent = fullExtent.clone();
					extent.expand(candidateExtent.clone());

					if (!MapController.isExtentValid(extent)) {
						added = false;
					}
					else {
						// The main layer stays the first accepted layer, and its extent grows to
						// the combined valid extent.
						mapController.setMainLayerForReinit(layer, extent);
						fullExtent = extent;
						added = true;
					}
				}

				// Every visited layer is taken out of the renderer and loses its renderer, and is
				// added back only if it was accepted.
				renderController.removeLayer(mapLayer);
				mapLayer.removeRenderer();

				if (added) {
					try {
						renderController.addLayer(mapLayer);
					}
					catch (Exception e) {
						added = false;
					}
				}

				if (added) {
					// 第一个成功添加的图层作为主图层;
					if (layer == null) {
						layer = mapLayer;
					}
					continue;
				}

				// A layer that fails before any main layer is found only lets the next layer try
				// to become main; it does not mark failure.
				if (layer != null) {
					success = false;
				}
			}

			return finishReinit(layer, success, true);
		}

		/**
		 * Ends drawing when no layers remain in the renderer. Listeners are told about a reinit
		 * only when a real rebuild happened.
		 */
		private Pair<MapLayer, Boolean> finishReinit(MapLayer layer, boolean success, boolean reinit) {
			if (renderController.getLayersCount() == 0) {
				endDraw();
			}

			if (reinit) {
				notifyReinit();
			}

			return new Pair<MapLayer, Boolean>(layer, success);
		}

		private void notifyConflictLayer(final MapLayer layer) {
			// Posted to the UI thread; dropped if the controller was disposed before the runnable
			// runs.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mapController != null) {
						Conflict conflict = new Conflict(mapController.getMainLayer(), layer);
						layerObservable.notifyConflict(MapView.this, conflict);
					}
				}
			});
		}

		private void notifyReinit() {
			// Posted so the reinit notification reaches listeners on the UI thread.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					layerObservable.notifyReinit(MapView.this);
				}
			});
		}

		/***
		 * 以给定图层为主图层开始绘制;
		 *
		 * @param baseLayer 主图层;
		 */
		private void beginDraw(MapLayer baseLayer)
		{
			try
			{
				// A cached or restored extent takes precedence over the base layer's own full
				// extent.
				if (fullExtent == null) {
					fullExtent = baseLayer.getFullExtent();
				}

				// 生成 MapController 对象;
				mapController = new MapController(surface, baseLayer, fullExtent, isInterpolateTouches,
						mapControllerListener, prioritySpatialReference, priorityFullExtent)
						.setCheckFullExtent(isCheckFullExtent)
						.setAllowRotation(isAllowRotation);

				if (locationManager != null)
				{
					// The location manager, if created, is pointed at the new controller.
					locationManager.setMapController(mapController);
				}

				// 生成对应的渲染对象;
				renderController = new RenderController(surface, mapController);
				// The base layer is the first layer given to the renderer; later layers arrive
				// through onLoaded or a reinit.
				renderController.addLayer(baseLayer);

				// 将基本的图层参数设置到地图中;
				setInitialPosition(baseLayer.getInitialExtent());

				final TouchRecognizer touchRecognizer = mapController.getTouchRecognizer();
				
				// Every layer with positive priority is checked against the new map's spatial
				// reference.
				for (MapLayer mapLayer: layers) {
					if (mapLayer.getPriority() > 0) {
						MapState mapState = getMapState();
						if (mapState != null) {
							mapLayer.checkForSpatialReference(mapState.getSpatialReference());
						}
					}
				}
				
				// Handlers added while not drawing are attached here to the new controller's
				// recognizer.
				for (GestureHandler gestureHandler : gestureHandlers) {
					touchRecognizer.addHandler(gestureHandler);
				}

				renderObservable.notifyBeginDraw(MapView.this);
			}
			catch (Exception e)
			{
				// Any failure during setup becomes a conflict, with the main layer set to null if
				// no controller was created.
				MapLayer mainLayer = mapController == null ? null : mapController.getMainLayer();
				Conflict conflict = new Conflict(mainLayer, baseLayer);
				layerObservable.notifyConflict(MapView.this, conflict);
			}
		}

		private void setInitialPosition(Envelope initialExtent) {
			// A camera set earlier or restored from saved state wins over the base layer's initial
			// extent, and is cleared after use so it applies only once.
			if (mapCamera == null) {
				mapCamera = new MapCamera(initialExtent);
			}

			mapCamera.transform(MapView.this);
			mapCamera = null;

			MapState mapState = getMapState();

			// Only scale and rotation are seeded from the positioned state; the user scale is not.
			if (mapState != null) {
				previousScale = mapState.getGeodesicalScale();
				previousRotation = mapState.getRotation();
			}
		}

		private Pair<MapLayer, Boolean> removeLayerWithReinit(MapLayer layer) {
			// Needs drawing to have begun; otherwise it returns (null, false). The main-layer flag
			// makes reinitMapImpl ignore the old projection, and the camera is captured before the
			// rebuild and applied after it.
			layer.removeLoadListener(this);

			if (isDrawLayers()) {
				MapState mapState = getMapState();
				renderController.removeLayer(layer);
				Pair<MapLayer, Boolean> pair = drawController.reinitMapImpl(true, layer.equals(mapController.getMainLayer()));

				if (mapState != null && mapController != null) {
					MapCamera mapCamera = new MapCamera(mapState.getPosition(), mapState.getPlanarScale(), MapCamera.ScaleType.PLANAR, mapState.getRotation());
					mapCamera.expandFullExtent(false);
					setMapCamera(mapCamera, false);
				}

				return pair;
			}

			return new Pair<MapLayer, Boolean>(null, false);
		}

		@SuppressWarnings("IfCanBeSwitch")
		private void removeLayer(MapLayer layer) {
			// When the renderer is left empty, drawing ends. When the main layer is removed, the
			// first layer the renderer returns becomes the new main layer, and a failure there is
			// ignored.
			layer.removeLoadListener(this);

			if (isDrawLayers()) {
				renderController.removeLayer(layer);

				if (renderController.getLayersCount() == 0) {
					endDraw();
				}
				else if (mapController.getMainLayer().equals(layer)) {
					Iterator<MapLayer> i = renderController.getLayers().iterator();
					MapLayer newMainLayer = null;

					// The loop keeps only the first layer in the renderer's iteration order.
					while (i.hasNext()) {
						MapLayer candidateLayer = i.next();
						if (newMainLayer == null) {
							newMainLayer = candidateLayer;
						}

					}

					if (newMainLayer != null)
					{
						try
						{
							mapController.setMainLayer(newMainLayer, getLayers(LayerPriorityOrder.INC));
						}
						catch (Exception e)
						{
							// Do nothing
						}
					}
				}
			}

		}

	}

}
