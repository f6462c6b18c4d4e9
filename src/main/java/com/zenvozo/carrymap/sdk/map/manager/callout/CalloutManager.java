package com.zenvozo.carrymap.sdk.map.manager.callout;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleTransformationListener;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;

/**
 * Shows one callout at a time over the map view, pinned to a point of the map: it follows the
 * point while the map moves. The callout's class decides what it shows.
 */
public class CalloutManager extends MapManager {

    private static final String TAG = CalloutManager.class.getName();
    /**
     * Keys are prefixed with the class name so they do not clash with other entries in the same
     * bundle.
     */
    private static final String KEY_BUNDLE_CALLOUT_CLASS = TAG + ".key_bundle_callout_class";
    private static final String KEY_BUNDLE_POINT = TAG + ".key_bundle_point";
    private static final String KEY_BUNDLE_ARGUMENTS = TAG + ".key_bundle_arguments";

    /**
     * What a callout is pinned to: a point of the map, which it follows, or a place on the screen.
     */
    public enum PinType {
        GEO,
        SCREEN
    }

    private final int styleResId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Class<? extends Callout> calloutClass;
    private Callout callout;
    private View calloutView;
    private GeoPoint point;
    private Bundle arguments;
    private PinType pinType;

    private final TransformationListener transformationListener = new SimpleTransformationListener() {
        @Override
        public void onExtentChanged(MapView mapView, MapState newState) {
            // Called on the thread the engine draws on.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePosition();
                }
            });
        }
    };

    /**
     * @param mapView      the map view the callouts are shown over
     * @param calloutClass the class of the callouts; it needs a public constructor without
     *                     arguments
     * @param styleResId   the style resource handed to the callouts, or 0
     */
    public CalloutManager(MapView mapView, Class<? extends Callout> calloutClass, int styleResId) {
        super(mapView);
        this.calloutClass = calloutClass;
        this.styleResId = styleResId;
        mapView.addTransformationListener(transformationListener);
    }

    /**
     * The next callout shown is of this class.
     */
    public void setCalloutClass(Class<? extends Callout> calloutClass) {
        this.calloutClass = calloutClass;
    }

    /**
     * @return the callout shown now, or null.
     */
    public Callout getCallout() {
        return callout;
    }

    /**
     * @return what the callout shown now is pinned to, or null when none is shown.
     */
    public PinType getPinType() {
        return pinType;
    }

    /**
     * Shows a new callout at the point, in place of the one shown. May be called from any thread.
     *
     * @param point  the point the callout marks
     * @param bundle the arguments of the callout
     */
    public void showCallout(final GeoPoint point, final Bundle bundle) {
        // Off the main thread the call is posted and returns at once. getCallout right after may
        // still return the previous callout.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCallout(point, bundle);
                }
            });
            return;
        }
        show(point, bundle, null);
    }

    private void show(GeoPoint point, Bundle bundle, Bundle savedInstanceState) {
        // The shown callout is removed first, even when no new one ends up shown, for example when
        // the context is not an Activity.
        hideCallout();
        if (!(context instanceof Activity)) {
            return;
        }
        Callout newCallout;
        try {
            // This needs a public constructor without arguments. Any failure becomes an
            // IllegalStateException carrying the cause.
            newCallout = calloutClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Callout " + calloutClass.getName() + " can't be created.", e);
        }
        View view = newCallout.create(this, (Activity) context, mapView, bundle, styleResId, savedInstanceState);
        // A null view leaves nothing shown, and the state stays as hideCallout cleared it.
        if (view == null) {
            return;
        }
        this.callout = newCallout;
        this.calloutView = view;
        this.point = point;
        this.arguments = bundle;
        // show always pins to a map point.
        this.pinType = PinType.GEO;

        // Hidden until it is measured and placed at the point.
        view.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The index is capped at the child count, because addView throws for an index past it.
        mapView.addView(view, Math.min(MapView.CALLOUT_VIEW_INDEX, mapView.getChildCount()), params);
        // Placing needs the measured size, so it runs on every layout, including size changes.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updatePosition();
            }
        });
    }

    /**
     * Removes the callout shown, if any.
     */
    public void hideCallout() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideCallout();
                }
            });
            return;
        }
        if (calloutView != null) {
            mapView.removeView(calloutView);
        }
        callout = null;
        calloutView = null;
        point = null;
        arguments = null;
        pinType = null;
    }

    /**
     * Puts the callout above its point: centred on it, its lower edge on it. It stays hidden while
     * the map has no position or the point is off the map.
     */
    private void updatePosition() {
        View view = calloutView;
        if (view == null || point == null) {
            return;
        }
        MapState state = getMapState();
        PointF screen = state == null ? null : state.mapToDevice(point);
        // A width of 0 means the view is not measured yet, and the layout listener places it
        // later.
        if (screen == null || view.getWidth() == 0) {
            return;
        }
        // The map may be shifted inside the view, as when a panel slides up.
        View mapContainer = mapView.getChildAt(0);
        float shiftX = mapContainer == null ? 0 : mapContainer.getX();
        float shiftY = mapContainer == null ? 0 : mapContainer.getY();
        // For example, a point at (200, 500), the map container at (0, -100), a view 120 by 80 and
        // offset 0 give x = 200 - 60 = 140 and y = 500 - 100 - 80 = 320.
        view.setX(screen.x + shiftX - view.getWidth() / 2f + callout.getOffsetX());
        view.setY(screen.y + shiftY - view.getHeight());
        // Visibility tests the unshifted point against the map view's size.
        boolean isInside = screen.x >= 0 && screen.y >= 0 && screen.x <= mapView.getWidth() && screen.y <= mapView.getHeight();
        view.setVisibility(isInside ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The class is always saved so that a changed class survives. The point and arguments are
        // saved only while a callout is shown.
        outState.putSerializable(KEY_BUNDLE_CALLOUT_CLASS, calloutClass);
        if (callout != null) {
            outState.putSerializable(KEY_BUNDLE_POINT, point);
            outState.putBundle(KEY_BUNDLE_ARGUMENTS, arguments);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Class<? extends Callout> savedClass = (Class<? extends Callout>) savedInstanceState.getSerializable(KEY_BUNDLE_CALLOUT_CLASS);
        if (savedClass != null) {
            calloutClass = savedClass;
        }
        GeoPoint savedPoint = (GeoPoint) savedInstanceState.getSerializable(KEY_BUNDLE_POINT);
        if (savedPoint != null) {
            // The saved bundle is handed to the callout as its saved state, and the callout shows
            // again at the saved point.
            show(savedPoint, savedInstanceState.getBundle(KEY_BUNDLE_ARGUMENTS), savedInstanceState);
        }
    }
}
