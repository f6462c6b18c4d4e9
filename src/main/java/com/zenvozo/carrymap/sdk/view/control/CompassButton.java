package com.zenvozo.carrymap.sdk.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleTransformationListener;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;

/**
 * Shows where north is while the map is turned, its image turned with the map. A tap turns the
 * map back to north. The button hides itself while the map is not turned.
 */
public class CompassButton extends ImageButton {

    /**
     * Turns smaller than this, in degrees, count as north up.
     */
    private static final double NORTH_TOLERANCE = 0.5;

    private MapView mapView;
    private boolean isVisible = true;
    private double azimuth;

    /**
     * Kept in a field so that the same instance can be removed on detach.
     */
    private final TransformationListener transformationListener = new SimpleTransformationListener() {
        @Override
        public void onRotationChanged(MapView mapView, double rotation, final double newAzimuth) {
            // Called on the thread the engine draws on.
            post(new Runnable() {
                @Override
                public void run() {
                    // The azimuth is written only on the UI thread, here or on attach, so
                    // updateState reads it on the thread that changes the view.
                    azimuth = newAzimuth;
                    updateState();
                }
            });
        }
    };

    public CompassButton(Context context) {
        super(context);
        init();
    }

    public CompassButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while the map draws no layers.
                if (mapView != null && mapView.isDrawLayers()) {
                    mapView.setRotation(0, true);
                }
            }
        });
        // At construction the azimuth is 0, so the button starts hidden.
        updateState();
    }

    /**
     * @param visible false keeps the button hidden even while the map is turned
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
        updateState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        mapView = MapViews.of(this);
        if (mapView != null) {
            mapView.addTransformationListener(transformationListener);
            // Starts from the map's current azimuth, so a map that is already turned shows the
            // button without waiting for the next rotation.
            if (mapView.isDrawLayers()) {
                MapState state = mapView.getMapState();
                if (state != null) {
                    azimuth = state.getAzimuth();
                }
            }
        }
        updateState();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mapView != null) {
            // Dropping the listener keeps the map view from holding on to this detached button.
            mapView.removeTransformationListener(transformationListener);
            mapView = null;
        }
        super.onDetachedFromWindow();
    }

    private void updateState() {
        // Brings any azimuth into [0, 360), since Java's % keeps the sign: -90 gives (-90 + 360) %
        // 360 = 270.
        double turn = ((azimuth % 360) + 360) % 360;
        // Distance to north either way round: 359.8 gives min(359.8, 0.2) = 0.2, which counts as
        // north up.
        boolean isTurned = Math.min(turn, 360 - turn) > NORTH_TOLERANCE;
        // The image turns opposite to the map. The raw azimuth is used here, not the wrapped
        // value.
        setRotation((float) -azimuth);
        setVisibility(isVisible && isTurned ? VISIBLE : GONE);
    }
}
