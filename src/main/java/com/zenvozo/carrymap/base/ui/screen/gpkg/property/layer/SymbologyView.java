/*
 * A horizontal strip that previews a layer's symbology. It shows one given symbol as a thumbnail,
 * or as many legend entries of the layer's feature layer as fit the width, followed by "..." when
 * some are left out, or else a placeholder image. setMapLayer stores the layer, symbol and flag
 * and rebuilds the children through invalidateViews, which also runs on every size change because
 * the count depends on width. Nothing is drawn while the width is zero or the layer is not loaded,
 * so callers must redraw after loading.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.Legend;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

/**
 * Представление для отображения вида слоя
 */
public class SymbologyView extends LinearLayout {

    /**
     * Only GPKG layers are kept; any other MapLayer leaves this null and the view empty.
     */
    private GPKGMapLayer mapLayer;
    /**
     * Edge in pixels of each square image.
     */
    private int symbolSize;
    /**
     * False when a symbol was requested but was null, so the placeholder is drawn instead of the
     * legend.
     */
    private boolean isDrawSymbol;
    private Symbol symbol;

    public SymbologyView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SymbologyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SymbologyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SymbologyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    protected void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SymbologyView, defStyleAttr, defStyleRes);
        symbolSize = a.getDimensionPixelSize(R.styleable.SymbologyView_symbolSize, 0);
        // A missing or zero attribute falls back to 32 dp.
        if (symbolSize == 0) {
            symbolSize = (int) UiUtils.dipToPixel(context, 32);
        }
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The number of legend images depends on the width, so the children are rebuilt.
        invalidateViews();
    }

    public void setMapLayer(@NonNull MapLayer mapLayer) {
        // State is cleared first so a previous layer or symbol is not left over when the new layer
        // is not a GPKG layer.
        this.mapLayer = null;
        symbol = null;
        isDrawSymbol = true;
        if (mapLayer instanceof GPKGMapLayer) {
            this.mapLayer = (GPKGMapLayer) mapLayer;
        }
        invalidateViews();
    }

    public void setMapLayer(@NonNull MapLayer mapLayer, Symbol symbol) {
        this.mapLayer = null;
        this.symbol = null;
        isDrawSymbol = true;
        if (mapLayer instanceof GPKGMapLayer) {
            this.mapLayer = (GPKGMapLayer) mapLayer;
            this.symbol = symbol;
            // In this overload a null symbol means the placeholder is drawn, not the whole legend.
            if (symbol == null) {
                isDrawSymbol = false;
            }
        }
        invalidateViews();
    }

    public void invalidateViews() {
        removeAllViews();
        // Before layout the width is 0 and no count can be worked out; onSizeChanged redraws
        // later.
        if (getWidth() == 0) {
            return;
        }
        // A given symbol takes precedence over the legend; symbol is only set together with a GPKG
        // layer here.
        if (symbol != null && mapLayer.isLoad()) {
            drawSymbol(symbol);
            return;
        }
        if (mapLayer == null || !mapLayer.isLoad()) {
            return;
        }
        if (!isDrawSymbol) {
            drawNothing();
            return;
        }
        FeatureLayer featureLayer = mapLayer.getFeatureLayer();
        if (featureLayer == null) {
            drawNothing();
            return;
        }
        // An IllegalArgumentException from the legend is treated like an empty legend.
        try {
            Legend<? extends Legend.Entry> legend = featureLayer.getLegend();
            if (legend == null || legend.isEmpty()) {
                drawNothing();
            } else {
                drawSymbols(legend);
            }
        } catch (IllegalArgumentException e) {
            drawNothing();
        }
    }

    private void drawSymbols(Legend<? extends Legend.Entry> legend) {
        int symbolSpace = (int) UiUtils.dipToPixel(getContext(), 3);
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Rounds to the nearest count, so it can be one more than fits. For example, width 200,
        // size 96, space 9 gives 200/105 = 1.90, plus 0.5, so count is 2. A legend of 3 then drops
        // count to 1, leaving room for "...". A legend of 2 with a non-zero remainder also drops
        // it to 1.
        int count = (int) ((float) totalWidth / (symbolSize + symbolSpace) + 0.5);
        // Надо уменьшить одно изображение, потому что при его показе будет текст "..."
        if (legend.size() > count
                || (count == legend.size() && (float) totalWidth % (symbolSize + symbolSpace) != 0)) {
            count--;
        }
        for (int i = 0; i < legend.size() && i < count; i++) {
            Legend.Entry entry = legend.get(i);
            ImageView imageView = createImageView();
            // отступ в 3 dp между картинками
            if (i != 0) {
                ((LayoutParams) imageView.getLayoutParams()).setMargins(symbolSpace, 0, 0, 0);
            }
            // Each entry is rendered at the square symbolSize.
            imageView.setImageBitmap(entry.getBitmap(symbolSize, symbolSize));
            addView(imageView);
        }
        // Shown whenever any entry was left out; it is bottom-aligned with a 3 dp bottom margin so
        // it sits near the base of the images.
        if (legend.size() > count) {
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, (int) UiUtils.dipToPixel(getContext(), 3));
            layoutParams.gravity = Gravity.BOTTOM;
            textView.setLayoutParams(layoutParams);
            textView.setPadding((int) UiUtils.dipToPixel(getContext(), 5), 0, 0, 0);
            textView.setText("...");
            textView.setTextScaleX(1.3f);
            textView.setTextColor(UiUtils.getColor(getContext(), R.color.color_action_icon));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(com.zenvozo.ade.R.dimen.font_size_p5));
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            addView(textView);
        }
    }

    private void drawSymbol(Symbol symbol) {
        // The thumbnail depends on the geometry type of the layer's feature class.
        Geometry.Type type = mapLayer.getFeatureClass().getGeometryType();
        ImageView imageView = createImageView();
        imageView.setImageBitmap(symbol.getThumbnail(symbolSize, symbolSize, type));
        addView(imageView);
    }

    private void drawNothing() {
        ImageView imageView = createImageView();
        imageView.setImageResource(R.drawable.img_layer_properties_no_images_available); // Default
        addView(imageView);
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        // Every image has the same fixed square size, and is not clickable or focusable so it does
        // not take touches or focus.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(symbolSize, symbolSize));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);
        imageView.setContentDescription(null);
        return imageView;
    }
}
