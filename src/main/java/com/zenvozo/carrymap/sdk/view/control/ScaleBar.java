/*
 * Draws a scale bar for the map view that MapViews.of finds on attach. A listener posts extent and
 * scale changes to the UI thread, where update measures a fixed screen span across the map's
 * middle and picks a unit with Calculator.bestResult. It then rounds the length down and stores
 * the bar width and label that onMeasure and onDraw use. Scale changes also restart the optional
 * fade. setCalculator may come before or after attach, since attach calls update again.
 */
package com.zenvozo.carrymap.sdk.view.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.SimpleTransformationListener;
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener;

import java.util.List;

/**
 * A bar of a round length on the ground, with the length written above it, measured across the
 * middle of the map with the calculator's units. It can fade out a while after the map stops
 * changing its scale.
 */
public class ScaleBar extends View {

    /**
     * The delay after the last scale change before the fade starts, and the fade's length.
     */
    private static final long FADE_DELAY_MS = 3000;
    private static final long FADE_DURATION_MS = 500;
    /**
     * update measures exactly this screen span, then shrinks the bar to fit the rounded length.
     */
    private static final float MAX_WIDTH_DP = 100;
    private static final float LINE_WIDTH_DP = 2;
    private static final float TICK_HEIGHT_DP = 6;
    private static final float TEXT_SIZE_SP = 12;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This white stroke is drawn under the dark line as an outline.
     */
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxBarWidth;
    private final float tickHeight;

    /**
     * Set on attach and cleared on detach; while it is null, update shows no bar.
     */
    private MapView mapView;
    private Calculator calculator;
    private boolean shouldFade;
    /**
     * Stays zero until a scale callback or getPlanarScale fills it; update never reads it.
     */
    private double planarScale;
    /**
     * update rewrites this together with label; onDraw draws only when label is set and the width
     * is positive.
     */
    private float barWidth;
    private String label;

    /**
     * Fades the bar only to transparent, so it keeps its place in the layout.
     */
    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(FADE_DURATION_MS);
        }
    };

    private final TransformationListener transformationListener = new SimpleTransformationListener() {
        @Override
        public void onExtentChanged(MapView mapView, MapState newState) {
            // Called on the thread the engine draws on; the length differs with the latitude.
            post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }

        @Override
        public void onScaleChanged(MapView mapView, double scale, final double newPlanarScale) {
            // The work is posted because Android views may only be changed on their UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    planarScale = newPlanarScale;
                    update();
                    showForAWhile();
                }
            });
        }
    };

    public ScaleBar(Context context) {
        this(context, null);
    }

    public ScaleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxBarWidth = dp(MAX_WIDTH_DP);
        tickHeight = dp(TICK_HEIGHT_DP);

        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(dp(LINE_WIDTH_DP));
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        haloPaint.setColor(Color.WHITE);
        // At 2.5 times the line width, with square caps, the halo sticks out 0.75 line widths on
        // every side of the line.
        haloPaint.setStrokeWidth(dp(LINE_WIDTH_DP) * 2.5f);
        haloPaint.setStrokeCap(Paint.Cap.SQUARE);

        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        textPaint.setShadowLayer(dp(2), 0, 0, Color.WHITE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param calculator measures the bar in its units; null shows no bar
     */
    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
        update();
    }

    /**
     * @param shouldFade true to fade the bar out a while after the scale stops changing
     */
    public void setShouldFade(boolean shouldFade) {
        this.shouldFade = shouldFade;
        // The pending fade is cancelled first, so repeated calls never queue two.
        removeCallbacks(fadeOut);
        if (shouldFade) {
            postDelayed(fadeOut, FADE_DELAY_MS);
        } else {
            // Stops a fade that is already running and makes the bar fully opaque again.
            animate().cancel();
            setAlpha(1f);
        }
    }

    /**
     * @return the planar scale of the map as last shown, or the map's own when none was shown.
     */
    public double getPlanarScale() {
        // Zero means no scale callback has arrived yet. The map state is read only while the map
        // draws layers, and any value found is cached.
        if (planarScale == 0 && mapView != null && mapView.isDrawLayers()) {
            MapState state = mapView.getMapState();
            if (state != null) {
                planarScale = state.getPlanarScale();
            }
        }
        return planarScale;
    }

    private void showForAWhile() {
        // Every scale change cancels the fade and restarts the delay, so the bar fades only after
        // the scale has stayed still for FADE_DELAY_MS.
        removeCallbacks(fadeOut);
        animate().cancel();
        setAlpha(1f);
        if (shouldFade) {
            postDelayed(fadeOut, FADE_DELAY_MS);
        }
    }

    /**
     * Measures the widest bar across the middle of the map and rounds it down to 1, 2 or 5 times
     * a power of ten of the chosen unit.
     */
    private void update() {
        // The bar is cleared first, so every early return or exception below leaves no bar drawn.
        barWidth = 0;
        label = null;
        if (calculator == null || mapView == null || !mapView.isDrawLayers()) {
            invalidate();
            return;
        }
        try {
            MapState state = mapView.getMapState();
            Rect rect = state.getDeviceRect();
            float centerX = rect.exactCenterX();
            float centerY = rect.exactCenterY();
            // The two ends lie maxBarWidth apart on the centre row, so the measured length is what
            // the full bar covers at the map's middle.
            GeoPoint start = state.deviceToMap(new PointF(centerX - maxBarWidth / 2, centerY));
            GeoPoint end = state.deviceToMap(new PointF(centerX + maxBarWidth / 2, centerY));
            if (start != null && end != null) {
                Geometry line = new Geometry(Geometry.Type.POLYLINE, state.getSpatialReference());
                line.addPoint(start);
                line.addPoint(end);
                List<Calculator.Result> results = calculator.calculate(line);
                // With the length calculators, 740 m gives 740 m and 0.74 km; bestResult keeps
                // metres because only that result reaches one.
                Calculator.Result best = Calculator.bestResult(results);
                double measure = best.getMeasure();
                // A zero, infinite or NaN length would break the logarithm in roundDown and the
                // division below.
                if (measure > 0 && !Double.isInfinite(measure) && !Double.isNaN(measure)) {
                    double nice = roundDown(measure);
                    // The bar shrinks in proportion: if 100 dp spans 740 m, the 500 m bar gets 100
                    // × 500 / 740, about 67.6 dp.
                    barWidth = (float) (maxBarWidth * nice / measure);
                    label = format(nice, best);
                }
            }
        } catch (Exception e) {
            // The map can't be measured now; no bar is shown.
        }
        // The label's width can change the measured width, so a new layout is requested as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Rounds down to 1, 2 or 5 times the value's power of ten. 740 has power 100 and leading digit
     * 7.4, giving 500; 0.3 has power 0.1 and a leading value of about 3, giving 0.2.
     */
    private static double roundDown(double value) {
        double power = Math.pow(10, Math.floor(Math.log10(value)));
        double leading = value / power;
        double factor = leading >= 5 ? 5 : leading >= 2 ? 2 : 1;
        return factor * power;
    }

    private String format(double value, Calculator.Result result) {
        String units = result.getUnitsResId() != 0 ? getContext().getString(result.getUnitsResId()) : "";
        // Values below one skip the format resource, so their fraction is not rounded to a whole
        // number; the resource gets a long and the units text.
        if (result.getFormatResId() != 0 && value >= 1) {
            return String.format(getContext().getString(result.getFormatResId()), Math.round(value), units);
        }
        String number = value >= 1 ? String.valueOf(Math.round(value)) : String.valueOf((float) value);
        return units.isEmpty() ? number : number + " " + units;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textWidth = label == null ? 0 : textPaint.measureText(label);
        // The full halo width is added, half for each end, because the square caps reach past the
        // bar's ends.
        int width = (int) Math.ceil(Math.max(maxBarWidth, textWidth) + haloPaint.getStrokeWidth())
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + tickHeight + haloPaint.getStrokeWidth())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label == null || barWidth <= 0) {
            return;
        }
        // Half the halo stroke is added as an inset, so the caps and the halo stay inside the
        // padding.
        float inset = haloPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + inset;
        float right = left + barWidth;
        float bottom = getHeight() - getPaddingBottom() - inset;
        float top = bottom - tickHeight;

        // The halo is drawn first and the dark line on top of it; in the reverse order the halo
        // would cover the line.
        for (Paint paint : new Paint[]{haloPaint, linePaint}) {
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, bottom, left, top, paint);
            canvas.drawLine(right, bottom, right, top, paint);
        }
        // The baseline is raised by the text's descent, so descenders stay above the tops of the
        // ticks.
        canvas.drawText(label, left, top - textPaint.getFontMetrics().descent, textPaint);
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
        }
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any queued fade, so it cannot run after the view is detached.
        removeCallbacks(fadeOut);
        if (mapView != null) {
            mapView.removeTransformationListener(transformationListener);
            mapView = null;
        }
        super.onDetachedFromWindow();
    }
}
