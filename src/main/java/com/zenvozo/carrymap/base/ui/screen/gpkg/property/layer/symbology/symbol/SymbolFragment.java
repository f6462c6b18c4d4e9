/*
 * Lets the user edit one map symbol for a layer and previews the result live. onLoad fetches the
 * symbol asynchronously from the SymbolSource in the arguments. Each invalidate method then shows
 * or hides a row and copies the symbol's values into its controls. Listeners and dialog callbacks
 * write user changes back through SymbologyUtils and call invalidatePreview. A background thread
 * started in onCreate renders thumbnails and posts them to the main thread; it is woken through a
 * shared lock and the requestFrame flag. The symbol is saved back to its source when the view is
 * destroyed or saveSymbol is called, and the thread is interrupted in onDestroy.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.symbol;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.camera.domain.DECameraSettings;
import com.zenvozo.camera.domain.DEMediaResult;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.gpkg.GpkgSymbolManager;
import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.ColorAction;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.LineGridAction;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.PhotoGridAction;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.ShapeGridAction;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.BorderedLineSymbol;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.SymbolSource;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.dialog.ColorDialog;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.dialog.LineDialog;
import com.zenvozo.carrymap.base.ui.screen.main.map.action.dialog.ActionDialog;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.FeatureInfoUtils;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.FileType;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.sdk.display.PictureMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Implements the shape, line and photo grid handlers, so the dialogs opened here report the user's
 * choice back to this fragment.
 */
@Layout(layoutName = "frg_symbol")
public class SymbolFragment extends com.zenvozo.carrymap.base.ui.Fragment<com.zenvozo.carrymap.base.ui.Activity> implements ShapeGridAction.Handler,
        PhotoGridAction.Handler<Symbol>, LineGridAction.Handler {

    private static final String TAG = SymbolFragment.class.getName();

    private final static int LINE_SEEK_BAR_MULTIPLY = 100;

    /**
     * Bundle key for the Serializable SymbolSource that supplies the symbol and later receives the
     * edited one; read in readArguments.
     */
    public static final String KEY_BUNDLE_SYMBOL_SOURCE = TAG + ".key_bundle_symbol_source";

    /**
     * Bundle key for the Serializable Geometry.Type; it picks the dialog behind the type row and
     * is passed to every thumbnail request.
     */
    public static final String KEY_BUNDLE_GEOMETRY_TYPE = TAG + ".key_bundle_geometry_type";

    private RelativeLayout typeRelativeLayout;

    private TextView typeTextView;

    private Button typeButton;

    private TextView sizeTextView;

    private LinearLayout sizeLinearLayout;

    private TextView sizeMinTextView;

    private SeekBar sizeSeekBar;

    private TextView sizeMaxTextView;

    private TextView fillTextView;

    private RelativeLayout fillColorRelativeLayout;

    private RelativeLayout fillRelativeLayout;

    private ImageView fillImageView;

    private SwitchCompat fillSwitchCompat;

    private TextView imageTextView;

    private RelativeLayout imageRelativeLayout;

    private ImageView imageImageView;

    private TextView borderTextView;

    private RelativeLayout borderRelativeLayout;

    private SwitchCompat borderSwitchCompat;

    private View borderDivider;

    private RelativeLayout borderColorRelativeLayout;

    private ImageView borderColorImageView;

    private TextView transparencyTextView;

    private LinearLayout transparencyLinearLayout;

    private SeekBar transparencySeekBar;

    /**
     * Builds replacement symbols when the user switches between a simple marker and a picture
     * marker.
     */
    private GpkgSymbolManager symbolManager;

    private SymbolSource symbolSource;

    private ImageView symbolImageView;

    /**
     * Size of the preview view in pixels. It stays zero until the first layout pass, and the draw
     * loop skips drawing while either value is zero.
     */
    private int previewWidth;

    private int previewHeight;

    /**
     * The symbol being edited. It may be swapped for a wrapper or a new symbol, so listeners read
     * this field at event time rather than keeping their own reference.
     */
    private Symbol symbol;

    private Geometry.Type geometryType;

    /**
     * Slider bounds stored as size times 100; for example, a minimum of 0.5 gives 50. The size
     * slider runs from zero to the difference of the two.
     */
    private int minSizeMultiply;

    private int maxSizeMultiply;

    /**
     * Reference pair for scaling the outline with the size: calcOutlineSize keeps the ratio
     * defaultOutlineSize / defaultSize for plain symbols.
     */
    private double defaultSize;

    private double defaultOutlineSize;

    /**
     * Dialog opened by choosePointStyle or chooseLineStyle, kept so the chosen-item callbacks can
     * cancel it.
     */
    private Dialog actionDialog;

    /**
     * Set when a redraw is requested. The draw loop clears it before each frame, so a request that
     * arrives while drawing makes the loop draw again instead of waiting.
     */
    private boolean requestFrame;

    /**
     * Renders preview thumbnails off the main thread. The loop draws once, then waits until
     * invalidatePreview notifies it or sets requestFrame; interrupting it ends the loop.
     */
    private final Thread drawThread = new Thread(new Runnable() {

        // Bound to the main looper, so bitmaps are set on the view from the UI thread.
        private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                // Cleared before drawing rather than after, so a request made during getThumbnail
                // is not lost.
                requestFrame = false;
                if (previewWidth != 0 && previewHeight != 0) {
                    // The thumbnail is built here on the background thread from the current symbol
                    // and geometry type.
                    drawPreview(symbol.getThumbnail(previewWidth, previewHeight, geometryType));
                }

                waitFrame();
            }
        }

        private void drawPreview(@NonNull final Bitmap bitmap) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The view is null after onDestroyView, so frames posted late are dropped.
                    if (symbolImageView != null) {
                        symbolImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // Blocks only when no request came in since the frame started. The check and the wait run
        // under the same lock that invalidatePreview uses, so a notify cannot slip in between
        // them.
        private void waitFrame() {
            synchronized (drawThread) {
                try {
                    if (!requestFrame) {
                        drawThread.wait();
                    }
                } catch (InterruptedException ex) {
                    // Keep the interrupt flag so the draw loop stops
                    Thread.currentThread().interrupt();
                }
            }
        }
    });

    /**
     * Arguments are read first. The draw thread starts here and lives until onDestroy interrupts
     * it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
        symbolManager = new GpkgSymbolManager();
        drawThread.start();
    }

    /**
     * Without arguments, both fields stay null.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            symbolSource = (SymbolSource) arguments.getSerializable(KEY_BUNDLE_SYMBOL_SOURCE);
            geometryType = (Geometry.Type) arguments.getSerializable(KEY_BUNDLE_GEOMETRY_TYPE);
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        symbolImageView = (ImageView) findViewById(R.id.frg_symbol_img_symbol);
        typeTextView = (TextView) findViewById(R.id.frg_symbol_txt_type);
        typeRelativeLayout = (RelativeLayout) findViewById(R.id.frg_symbol_rel_type);
        typeButton = (Button) findViewById(R.id.frg_symbol_btn_type);
        sizeTextView = (TextView) findViewById(R.id.frg_symbol_txt_size);
        sizeLinearLayout = (LinearLayout) findViewById(R.id.frg_symbol_lin_size);
        sizeMinTextView = (TextView) findViewById(R.id.frg_symbol_txt_size_min);
        sizeSeekBar = (SeekBar) findViewById(R.id.frg_symbol_skb_size);
        sizeMaxTextView = (TextView) findViewById(R.id.frg_symbol_txt_size_max);
        fillTextView = (TextView) findViewById(R.id.frg_symbol_txt_fill);
        fillColorRelativeLayout = (RelativeLayout) findViewById(R.id.frg_symbol_fill);
        fillRelativeLayout = (RelativeLayout) findViewById(R.id.frg_symbol_rel_fill);
        fillImageView = (ImageView) findViewById(R.id.frg_symbol_img_fill);
        fillSwitchCompat = (SwitchCompat) findViewById(R.id.frg_symbol_switch_fill);
        imageTextView = (TextView) findViewById(R.id.frg_symbol_txt_image);
        imageRelativeLayout = (RelativeLayout) findViewById(R.id.frg_symbol_rel_image);
        imageImageView = (ImageView) findViewById(R.id.frg_symbol_img_image);
        borderTextView = (TextView) findViewById(R.id.frg_symbol_txt_border);
        borderRelativeLayout = (RelativeLayout) findViewById(R.id.frg_symbol_rel_border);
        borderSwitchCompat = (SwitchCompat) findViewById(R.id.frg_symbol_switch_border);
        borderDivider = findViewById(R.id.frg_symbol_border_divider);
        borderColorRelativeLayout = (RelativeLayout) findViewById(R.id.frg_symbol_rel_border_color);
        borderColorImageView = (ImageView) findViewById(R.id.frg_symbol_img_border);
        transparencyTextView = (TextView) findViewById(R.id.frg_symbol_txt_transparency);
        transparencyLinearLayout = (LinearLayout) findViewById(R.id.frg_symbol_lin_transparency);
        transparencySeekBar = (SeekBar) findViewById(R.id.frg_symbol_skb_transparency);
    }

    @Override
    protected void onPostFindViews(@Nullable Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);

        // Transparency is shown as a percentage; the listeners and invalidateTransparency convert
        // between 0..100 and the symbol's 0..255 range.
        transparencySeekBar.setMax(100);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        // Fires on every layout pass. Each time it records the preview view's current size and
        // requests a redraw, which also starts drawing once the size is first known.
        symbolImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (symbolImageView != null) {
                    previewWidth = symbolImageView.getWidth();
                    previewHeight = symbolImageView.getHeight();
                    invalidatePreview();
                }
            }
        });

        typeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("gpkg_prprt_change_syml_type");
                // Point symbols open the shape grid and lines open the line-style dialog; polygons
                // have no type choice here.
                switch (geometryType) {
                    case POINT:
                        choosePointStyle();
                        break;
                    case POLYLINE:
                        chooseLineStyle();
                        break;
                    case POLYGON:
                        break;
                }
            }
        });

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes such as the setProgress call in invalidateSize.
                if (!fromUser) return;

                // Progress is an offset from the minimum in hundredths. Example: a minimum of 0.5
                // gives minSizeMultiply 50, so progress 150 gives (50 + 150) / 100 = 2.0. The
                // outline is rescaled along with it.
                double size = ((double) minSizeMultiply + seekBar.getProgress()) / 100.0;
                double outlineSize = calcOutlineSize(size);
                SymbologyUtils.setSize(symbol, size);
                SymbologyUtils.setOutlineSize(symbol, outlineSize);
                invalidatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        fillColorRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("gpkg_prprt_change_color_syml");

                // The color dialog opens on the current fill color. The picked color keeps the
                // symbol's current transparency, and the swatch drawable is recolored to match.
                int colorRGB = SymbologyUtils.getColor(symbol, false);
                Actions colorActions = SymbologyUtils.getColorActions();
                new ColorDialog(getCastActivity()).show(colorRGB, colorActions, new ColorAction.Handler() {
                    @Override
                    public void onColorSelected(int color) {
                        SymbologyUtils.setColor(symbol, color, SymbologyUtils.getTransparency(symbol));
                        ((GradientDrawable) fillImageView.getDrawable()).setColor(color);
                        invalidatePreview();
                    }
                });
            }
        });

        imageRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });


        // Tapping anywhere on the row flips the switch, which runs the switch listener below.
        fillRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillSwitchCompat.toggle();
            }
        });

        // Switching on sets a SOLID fill and switching off sets NULL, then the color row follows
        // the switch. This also runs when invalidateFillForPolygon changes the switch to match the
        // symbol, which reapplies the same style.
        fillSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fillSwitchCompat.isChecked()) {
                    ((SimpleFillSymbol) symbol).setStyle(SimpleFillSymbol.Style.SOLID);
                } else {
                    ((SimpleFillSymbol) symbol).setStyle(SimpleFillSymbol.Style.NULL);
                }

                invalidatePreview();
                // Shows or hides the fill color row according to the new switch state.
                invalidateFillColor();
            }
        });

        borderRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borderSwitchCompat.toggle();
            }
        });

        borderSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns early when the symbol already matches the switch, so a setChecked from
                // invalidateBorder does not reset the outline.
                if (isChecked && SymbologyUtils.isOutline(symbol)) return;
                if (!isChecked && !SymbologyUtils.isOutline(symbol)) return;

                // Read before setOutline, so an existing outline color is kept when the border is
                // turned back on.
                int outlineColor = SymbologyUtils.getOutlineColor(symbol, false);
                SymbologyUtils.setOutline(symbol, isChecked);
                if (isChecked) {
                    double size = SymbologyUtils.getSize(symbol);
                    // A zero outline color falls back to black.
                    int color = outlineColor == 0 ? getColor(R.color.color_black) : outlineColor;
                    int transparency = SymbologyUtils.getTransparency(symbol);

                    // The width comes from calcOutlineSize for the current size, and the border
                    // takes the fill's transparency.
                    SymbologyUtils.setOutlineSize(symbol, calcOutlineSize(size));
                    SymbologyUtils.setOutlineColor(symbol, color, transparency);
                } else {
                    // Turning the border off zeroes both its width and its color.
                    SymbologyUtils.setOutlineSize(symbol, 0d);
                    SymbologyUtils.setOutlineColor(symbol, 0, 255);
                }

                invalidatePreview();
                invalidateBorderColor();
            }
        });

        borderColorRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The border color dialog takes the alpha for the new color from the transparency
                // slider, scaled from percent by 2.55, rather than from the symbol.
                int colorRGB = SymbologyUtils.getOutlineColor(symbol, false);
                Actions colorActions = SymbologyUtils.getColorActions();
                new ColorDialog(getCastActivity()).show(colorRGB, colorActions, new ColorAction.Handler() {
                    @Override
                    public void onColorSelected(int color) {
                        SymbologyUtils.setOutlineColor(symbol, color, (int) ((double) transparencySeekBar.getProgress() *
                                2.55));
                        ((GradientDrawable) borderColorImageView.getDrawable()).setColor(color);
                        invalidatePreview();
                    }
                });
            }
        });

        // Writes transparency back to the symbol; the border color dialog reads the same slider.
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps seek bar 0..100 onto 0..255. Example: 50 gives 127 and 100 gives 255. Only
                // user drags are applied, so progress set by invalidateTransparency does not
                // rewrite the symbol.
                if (!fromUser) return;

                SymbologyUtils.setTransparency(symbol, (int) ((double) seekBar.getProgress() *
                        2.55));
                invalidatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onLoad(@Nullable Bundle savedInstanceState, boolean isCreateInstance) {
        super.onLoad(savedInstanceState, isCreateInstance);

        if (!isCreateInstance) {
            // Symbol is already set, only refresh the views
            invalidate();
            return;
        }

        // On first creation the symbol arrives through a callback tied to the dispose helper, and
        // the views are filled only once it arrives.
        symbolSource.getSymbol(getDisposeHelper(), new SymbolSource.Callback() {
            @Override
            public void onObtainSymbol(@NonNull Symbol obtainedSymbol) {
                symbol = obtainedSymbol;
                // When createSymbol returns a wrapper, the wrapper replaces the obtained symbol
                // and the type and size rows are relabeled for lines.
                BorderedLineSymbol borderedSymbol = BorderedLineSymbol.createSymbol(symbol);
                if (borderedSymbol != null) {
                    symbol = borderedSymbol;
                    typeTextView.setText(R.string.frg_symbol_line_type);
                    sizeTextView.setText(R.string.frg_symbol_thickness);
                }

                // Tested on the obtained symbol, not the wrapper. Symbols without a size get a
                // fixed square preview with content padding instead of the size from the layout.
                if (!SymbologyUtils.hasSize(obtainedSymbol)) {
                    int size = getDimensionPixelSize(R.dimen.frg_symbol_preview_size);
                    int padding = getDimensionPixelSize(com.zenvozo.ade.R.dimen.content_padding);

                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(size, size);
                    layoutParams.gravity = Gravity.CENTER;
                    symbolImageView.setLayoutParams(layoutParams);
                    symbolImageView.setPadding(padding, padding, padding, padding);
                }

                invalidate();
            }
        });
    }

    /**
     * Refreshes every row from the symbol. invalidateFill and invalidateFillForPolygon both set
     * the fill row's visibility, and the later call decides it.
     */
    private void invalidate() {
        invalidateType();
        invalidateSize();
        invalidateFill();
        invalidateFillForPolygon();
        invalidateImage();
        invalidateBorder();
        invalidateTransparency();
    }

    /**
     * Sets the flag as well as notifying, so a request made while the thread is drawing rather
     * than waiting still triggers another frame.
     */
    private void invalidatePreview() {
        synchronized (drawThread) {
            drawThread.notify();
            requestFrame = true;

        }
    }

    /**
     * A null type name hides the type row.
     */
    private void invalidateType() {
        String name = SymbologyUtils.getType(symbol);
        if (name != null) {
            typeButton.setText(name);
            typeTextView.setVisibility(View.VISIBLE);
            typeRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            typeTextView.setVisibility(View.GONE);
            typeRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Besides filling the slider, this sets the defaults used by calcOutlineSize. When the outline
     * size is zero, the symbol's default size and outline size are used instead, so the ratio is
     * not taken from a zero outline.
     */
    private void invalidateSize() {
        if (SymbologyUtils.hasSize(symbol)) {
            float[] sizes = SymbologyUtils.getSizeMinMax(symbol);
            double size = SymbologyUtils.getSize(symbol);
            defaultSize = size;
            defaultOutlineSize = SymbologyUtils.getOutlineSize(symbol);
            if (defaultOutlineSize == 0) {
                defaultSize = SymbologyUtils.getSizeDefault(symbol);
                defaultOutlineSize = SymbologyUtils.getOutlineSizeDefault(symbol);
            }

            float min = sizes[0];
            minSizeMultiply = (int) (min * 100.0F);
            sizeMinTextView.setText(String.valueOf(min));

            float max = sizes[1];
            maxSizeMultiply = (int) (max * 100.0F);
            sizeMaxTextView.setText(String.valueOf(max));

            // Example: a minimum of 0.5 and a maximum of 20 give a bar of 2000 - 50 = 1950 steps,
            // and a size of 2.0 gives progress 200 - 50 = 150.
            sizeSeekBar.setMax(maxSizeMultiply - minSizeMultiply);
            sizeSeekBar.setProgress((int) (size * 100.0) - minSizeMultiply);

            sizeTextView.setVisibility(View.VISIBLE);
            sizeLinearLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a size, calcOutlineSize returns defaultOutlineSize unchanged, so only the
            // outline default matters here.
            defaultSize = 0;
            defaultOutlineSize = SymbologyUtils.getOutlineSize(symbol);
            if (defaultOutlineSize == 0) {
                defaultOutlineSize = SymbologyUtils.getOutlineSizeDefault(symbol);
            }

            sizeTextView.setVisibility(View.GONE);
            sizeLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For fill symbols, the switch mirrors whether the style is NULL, and the color row then
     * follows the switch.
     */
    private void invalidateFillForPolygon() {
        if (SymbologyUtils.hasFill(symbol)) {
            fillTextView.setVisibility(View.VISIBLE);
            fillRelativeLayout.setVisibility(View.VISIBLE);

            if ((((SimpleFillSymbol) symbol).getStyle()).equals(SimpleFillSymbol.Style.NULL)) {
                fillSwitchCompat.setChecked(false);
            } else {
                fillSwitchCompat.setChecked(true);
            }
            invalidateFillColor();
        } else {
            fillTextView.setVisibility(View.GONE);
            fillRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recolors the fill swatch for any symbol that has a color.
     */
    private void invalidateFill() {
        if (SymbologyUtils.hasColor(symbol)) {
            int color = SymbologyUtils.getColor(symbol, false);
            ((GradientDrawable) fillImageView.getDrawable()).setColor(color);

            fillTextView.setVisibility(View.VISIBLE);
            fillRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            fillTextView.setVisibility(View.GONE);
            fillRelativeLayout.setVisibility(View.GONE);
        }
    }

    private void invalidateFillColor() {
        if (fillSwitchCompat.isChecked()) {
            int color = SymbologyUtils.getColor(symbol, false);
            ((GradientDrawable) fillImageView.getDrawable()).setColor(color);
            fillColorRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            fillColorRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picture markers show their own thumbnail, at the list image size, in the image row.
     */
    private void invalidateImage() {
        if (symbol instanceof PictureMarkerSymbol) {
            int size = getDimensionPixelSize(R.dimen.lst_layer_properties_img_size);
            Bitmap bitmapTmp = symbol.getThumbnail(size, size, geometryType);

            imageImageView.setImageBitmap(bitmapTmp);
            imageTextView.setVisibility(View.VISIBLE);
            imageRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            imageTextView.setVisibility(View.GONE);
            imageRelativeLayout.setVisibility(View.GONE);
        }
    }

    private void invalidateBorder() {
        if (SymbologyUtils.hasOutline(symbol)) {
            borderTextView.setVisibility(View.VISIBLE);
            borderRelativeLayout.setVisibility(View.VISIBLE);

            boolean isOutline = SymbologyUtils.isOutline(symbol);
            borderSwitchCompat.setChecked(isOutline);
            invalidateBorderColor();
        } else {
            borderTextView.setVisibility(View.GONE);
            borderRelativeLayout.setVisibility(View.GONE);
            borderDivider.setVisibility(View.GONE);
            borderColorRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The border color row and its divider show only while the border switch is on.
     */
    private void invalidateBorderColor() {
        if (borderSwitchCompat.isChecked()) {
            int outlineColor = SymbologyUtils.getOutlineColor(symbol, false);
            ((GradientDrawable) borderColorImageView.getDrawable()).setColor(outlineColor);
            borderDivider.setVisibility(View.VISIBLE);
            borderColorRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            borderDivider.setVisibility(View.GONE);
            borderColorRelativeLayout.setVisibility(View.GONE);
        }
    }

    private void invalidateTransparency() {
        if (SymbologyUtils.hasTransparency(symbol)) {
            int transparency = SymbologyUtils.getTransparency(symbol);
            // Integer division truncates: 255 gives 100, and 128 gives 50.
            transparencySeekBar.setProgress(transparency * 100 /
                    255);

            transparencyTextView.setVisibility(View.VISIBLE);
            transparencyLinearLayout.setVisibility(View.VISIBLE);
        } else {
            transparencyTextView.setVisibility(View.GONE);
            transparencyLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Example for a plain symbol: defaultSize 4, defaultOutlineSize 1 and size 8 give 1 * 8 / 4 =
     * 2. For a BorderedLineSymbol, the size itself is the factor on the symbol's default outline
     * size, and that default also becomes the new defaultOutlineSize.
     */
    private double calcOutlineSize(double size) {
        if (!SymbologyUtils.hasSize(symbol)) {
            // Symbols without a size keep a fixed outline width.
            return defaultOutlineSize;
        }

        double outlineSize;
        double multiply;
        if (symbol instanceof BorderedLineSymbol) {
            multiply = size;
            outlineSize = SymbologyUtils.getOutlineSizeDefault(symbol);
            defaultOutlineSize = outlineSize;
        } else {
            multiply = size / defaultSize;
            outlineSize = defaultOutlineSize;
        }

        return outlineSize * multiply;
    }

    private void choosePointStyle() {
        Actions shapeActions = new Actions();

        // Each shape gets its own scale of the base size. With a base of 100 px: circle 96, square
        // 90, triangle 104, hexagon 100 and star 105.
        int size = ADE.getDimensionPixelSize(R.dimen.symbol_dialog_action_size);
        shapeActions.add(new ShapeGridAction(SimpleMarkerSymbol.Style.CIRCLE, (int) (0.96 * size)));
        shapeActions.add(new ShapeGridAction(SimpleMarkerSymbol.Style.SQUARE, (int) (0.9 * size)));
        shapeActions.add(new ShapeGridAction(SimpleMarkerSymbol.Style.TRIANGLE, (int) (1.04 * size)));
        shapeActions.add(new ShapeGridAction(SimpleMarkerSymbol.Style.HEXAGON, size));
        shapeActions.add(new ShapeGridAction(SimpleMarkerSymbol.Style.STAR, (int) (1.05 * size)));
        // The last cell offers a photo instead of a shape and leads to onChoosePhoto.
        shapeActions.add(new PhotoGridAction());

        int padding = getDimensionPixelSize(R.dimen.symbol_dialog_action_padding);
        ActionDialog<Symbol> dialog = new ActionDialog(getCastActivity(), padding);
        dialog.setHeight(getDimensionPixelSize(R.dimen.frg_symbol_action_dialog_button_size));
        dialog.setWidth(getDimensionPixelSize(R.dimen.frg_symbol_action_dialog_button_size));
        // The current symbol is passed in, and this fragment receives the choice.
        dialog.show(symbol, shapeActions, this);
        actionDialog = dialog;
    }

    private void chooseLineStyle() {
        Actions actions = new Actions();

        int weight = ADE.getDimensionPixelSize(R.dimen.line_dialog_weight);
        // A wrapper is built from the current symbol only to read its join and cap types for the
        // two line samples; the local variable shadows the field.
        BorderedLineSymbol symbol = BorderedLineSymbol.createSymbol(this.symbol);
        actions.add(new LineGridAction(SimpleLineSymbol.Style.SOLID, weight, symbol.getJoinType(), symbol.getCapType()));
        actions.add(new LineGridAction(SimpleLineSymbol.Style.DASH, weight, symbol.getJoinType(), symbol.getCapType()));

        LineDialog dialog = new LineDialog(getCastActivity());
        dialog.show(actions, this);
        actionDialog = dialog;
    }

    @Override
    public void onChooseShapeStyle(@NonNull SimpleMarkerSymbol.Style style) {
        actionDialog.cancel();

        // A simple marker is restyled in place. Any other symbol, such as a picture marker, is
        // replaced by a new point symbol with a random color. onLoad with isCreateInstance false
        // then refreshes every row, because the set of applicable rows changes.
        if (symbol.getType() == Symbol.Type.SIMPLE_MARKER) {
            ((SimpleMarkerSymbol) symbol).setStyle(style);
            invalidatePreview();
            invalidateType();
        } else {
            int color = SymbologyUtils.getRandomSymbolColor();
            symbol = symbolManager.getSymbol(Geometry.Type.POINT, color);
            ((SimpleMarkerSymbol) symbol).setStyle(style);
            onLoad(null, false);
        }
    }

    @Override
    public void onChooseLineStyle(SimpleLineSymbol.Style style) {
        // Line styles apply to the BorderedLineSymbol wrapper set in onLoad.
        actionDialog.cancel();
        ((BorderedLineSymbol) symbol).setStyle(style);
        invalidatePreview();
        invalidateType();
    }

    @Override
    public void onChoosePhoto(Symbol item) {
        actionDialog.cancel();
        choosePhoto();
    }

    private void choosePhoto() {
        // The picker result arrives in the callback, and only the first picked item is used.
        DECameraSettings.DevelopedModule developedModule = new DECameraSettings.DevelopedModule(null);
        FeatureInfoUtils.Companion.openMediaPicker(getCastActivity(),
                developedModule,new FileType.PHOTO(false),
                new Function2<DEMediaResult.Success, Integer, Unit>() {
                    @Override
                    public Unit invoke(DEMediaResult.Success success, Integer infoMessageRes) {
                        // A non-null infoMessageRes is a message resource for a failed pick, and it
                        // is shown instead.
                        if (infoMessageRes != null) {
                            showInfo(new Message(R.string.header_sorry, infoMessageRes));
                        } else if (success != null) {
                            DEMediaResult.Success.Item item = success.getItems().get(0);
                            // maxSizeMultiply / 100 is the slider maximum; for example, a maximum
                            // of 20 is passed as 20.0 to mmToPx to get a pixel bound. The image is
                            // decoded sampled against that bound.
                            int maxSize = SDKUtils.mmToPx(maxSizeMultiply / 100.0);
                            Bitmap bitmap = BitmapUtils.decodeSampled(item.getFileInput(), new BitmapSize(maxSize, maxSize));
                            // An existing picture marker just gets the new bitmap. Any other
                            // symbol is replaced by a new picture symbol, and all rows are
                            // refreshed.
                            if (symbol.getType().equals(Symbol.Type.PICTURE_MARKER)) {
                                ((PictureMarkerSymbol) symbol).setBitmap(bitmap);
                                invalidatePreview();
                                invalidateImage();
                            } else {
                                symbol = symbolManager.getPictureSymbol(bitmap);
                                onLoad(null, false);
                            }
                        }
                        return null;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Saved before the views are cleared; the symbol itself outlives the view.
        symbolSource.saveSymbol(symbol);

        // Nulling the views lets the draw thread's posted frames and the layout listener see that
        // the view is gone.
        symbolImageView = null;
        typeTextView = null;
        typeRelativeLayout = null;
        typeButton = null;
        sizeTextView = null;
        sizeLinearLayout = null;
        sizeMinTextView = null;
        sizeSeekBar = null;
        sizeMaxTextView = null;
        fillTextView = null;
        fillRelativeLayout = null;
        fillColorRelativeLayout = null;
        fillImageView = null;
        imageTextView = null;
        imageRelativeLayout = null;
        imageImageView = null;
        borderTextView = null;
        borderRelativeLayout = null;
        borderSwitchCompat = null;
        borderDivider = null;
        borderColorRelativeLayout = null;
        borderColorImageView = null;
        transparencyTextView = null;
        transparencyLinearLayout = null;
        transparencySeekBar = null;

        super.onDestroyView();
    }

    /**
     * Saves the current symbol to its source.
     */
    public void saveSymbol() {
        symbolSource.saveSymbol(symbol);
    }

    @Override
    public void onDestroy() {
        // Ends the draw loop. An interrupt during wait is caught and the flag is restored, so the
        // loop condition sees it.
        drawThread.interrupt();
        super.onDestroy();
    }
}
