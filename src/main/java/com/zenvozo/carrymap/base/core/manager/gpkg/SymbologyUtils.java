/*
 * Helpers that inspect and edit the symbols a GeoPackage map layer is drawn with, and pick which
 * screen opens to edit them. startSymbology asks isSupportedSymbology whether the layer's renderer
 * can be edited and builds an intent for the symbology editor or for a reset screen. The size,
 * color, outline and transparency methods give one interface over simple markers, picture markers,
 * simple fills and line symbols. Each first tries BorderedLineSymbol.createSymbol and otherwise
 * switches on Symbol.Type, returning 0 or null or changing nothing for types it does not handle.
 * Palette colors come from the layer_colors resource array, and defaults and limits come from
 * dimension resources.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.ColorAction;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.BorderedLineSymbol;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.SimpleSymbolSource;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.ResetActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.SymbologyActivity;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.LabelRenderer;
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer;
import com.zenvozo.carrymap.sdk.carto.SimpleSymbolAssigner;
import com.zenvozo.carrymap.sdk.carto.SymbolAssigner;
import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.PictureMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.display.TextSymbol;
import com.zenvozo.carrymap.sdk.drawing.FontDef;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SymbologyUtils {
    /**
     * One shared generator, so repeated calls to getRandomSymbolColor draw from a single sequence.
     */
    private static final Random random = new Random();

    /**
     * isSupportedSymbology returns either a Boolean or a SimpleSymbolSource. Boolean false and a
     * source both open ResetActivity, and only the source case adds the source extra. Boolean true
     * opens SymbologyActivity with the assigner type.
     */
    public static Intent startSymbology(final Context context, final GPKGMapLayer mapLayer, final ShapeRenderer shapeRenderer) {
        final Object value = SymbologyUtils.isSupportedSymbology(mapLayer);
        final boolean isSymbolSource = value instanceof SimpleSymbolSource;
        // The instanceof test must come first: when value is a source, the short-circuit skips the
        // Boolean cast that would otherwise throw ClassCastException.
        if (isSymbolSource || !(Boolean) value) {
            final Intent intent = new Intent(context, ResetActivity.class);
            intent.putExtra(ResetActivity.KEY_INTENT_CAPTION, mapLayer.getName());
            intent.putExtra(ResetActivity.KEY_INTENT_MAP_LAYER, mapLayer);
            if (isSymbolSource) {
                intent.putExtra(ResetActivity.KEY_INTENT_SYMBOL_SOURCE, (SimpleSymbolSource) value);
            }
            return intent;
        }
        // The type is read from the renderer the caller passed in, while the support check looked
        // at the renderer found on the layer.
        final SymbolAssigner symbolAssigner = shapeRenderer.getSymbolAssigner();
        final Intent intent = new Intent(context, SymbologyActivity.class);
        intent.putExtra(SymbologyActivity.KEY_INTENT_CAPTION, mapLayer.getName());
        intent.putExtra(SymbologyActivity.KEY_INTENT_MAP_LAYER, mapLayer);
        intent.putExtra(SymbologyActivity.KEY_INTENT_SYMBOL_TYPE, symbolAssigner.getType());
        return intent;
    }

    /**
     * Adds one ColorAction per entry of layer_colors, in resource order.
     */
    public static Actions getColorActions() {
        final Actions actions = new Actions();
        for (int i = 0; i < getColors().length; i++) {
            actions.add(new ColorAction(getColor(i)));
        }
        return actions;
    }

    /**
     * Draws entries until one is not -1, so -1 is never returned. An empty array makes nextInt
     * throw IllegalArgumentException, and an array holding only -1 keeps the loop running.
     */
    public static int getRandomSymbolColor() {
        final int[] colors = getColors();
        int color = -1;
        while (color == -1) {
            color = colors[random.nextInt(colors.length)];
        }
        return color;
    }

    public static int[] getColors() {
        // An entry with no color value is read as 0. The TypedArray is recycled once all entries
        // are read and is not used after that.
        final TypedArray typedArray = ADE.getResources().obtainTypedArray(R.array.layer_colors);
        final int[] colors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            colors[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        return colors;
    }

    /**
     * Reopens the resource array on each call and reads a single entry, with 0 as the fallback.
     */
    public static int getColor(final int index) {
        final TypedArray typedArray = ADE.getResources().obtainTypedArray(R.array.layer_colors);
        final int color = typedArray.getColor(index, 0);
        typedArray.recycle();
        return color;
    }

    public static int getDefaultFreehandLineColor() {
        return ADE.getColor(R.color.freehand_line);
    }

    public static int getDefaultFreehandFillColor() {
        return ADE.getColor(R.color.freehand_fill);
    }

    /**
     * Returns false when the layer has no usable renderer or its assigner is neither SIMPLE nor
     * UNIQUE_VALUE. Returns true for a unique-value assigner without checking its symbols, and
     * true for a simple assigner whose symbol passes isSupportedSymbols. Any other simple
     * assigner, including one with a null symbol, is wrapped in a SimpleSymbolSource for the reset
     * screen.
     */
    private static Object isSupportedSymbology(final GPKGMapLayer mapLayer) {
        ShapeRenderer shapeRenderer;
        try {
            shapeRenderer = getShapeRenderer(mapLayer);
        } catch (final IllegalArgumentException e) {
            return false;
        }
        if (shapeRenderer == null) {
            return false;
        }

        final SymbolAssigner symbolAssigner = getSymbolAssigner(shapeRenderer);
        if (symbolAssigner == null) {
            return false;
        }
        if (symbolAssigner instanceof SimpleSymbolAssigner) {
            final SimpleSymbolAssigner simpleSymbolAssigner = (SimpleSymbolAssigner) symbolAssigner;
            final Symbol symbol = simpleSymbolAssigner.getSymbol();
            if (symbol != null && isSupportedSymbols(symbol)) {
                return true;
            }
            return new SimpleSymbolSource(mapLayer, simpleSymbolAssigner);
        }
        return true;
    }

    /**
     * Simple markers, picture markers, simple lines and any symbol createSymbol wraps are
     * accepted. A simple fill passes only if it has no outline or a simple-line outline. Any other
     * symbol fails the whole call, an empty argument list returns true, and a null element throws
     * at getType.
     */
    public static boolean isSupportedSymbols(final Symbol... symbols) {
        for (final Symbol symbol : symbols) {
            final Symbol.Type type = symbol.getType();
            if (type != Symbol.Type.SIMPLE_MARKER && type != Symbol.Type.PICTURE_MARKER
                    && type != Symbol.Type.SIMPLE_LINE
                    && BorderedLineSymbol.createSymbol(symbol) == null) {
                // For example, a fill whose outline is not a simple line fails, while a fill with
                // no outline passes.
                if (type == Symbol.Type.SIMPLE_FILL) {
                    final Symbol outlineSymbol = ((SimpleFillSymbol) symbol).getOutlineSymbol();
                    if (outlineSymbol != null && outlineSymbol.getType() != Symbol.Type.SIMPLE_LINE) {
                        return false;
                    }
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the layer has no feature layer, which isSupportedSymbology treats as
     * unsupported.
     */
    public static ShapeRenderer getShapeRenderer(final GPKGMapLayer mapLayer) {
        final FeatureLayer featureLayer = mapLayer.getFeatureLayer();
        if (featureLayer == null) {
            return null;
        }
        return featureLayer.getRenderer(ShapeRenderer.class);
    }

    /**
     * Only UNIQUE_VALUE and SIMPLE assigners are returned; any other type yields null, as does a
     * missing assigner.
     */
    public static SymbolAssigner getSymbolAssigner(final ShapeRenderer shapeRenderer) {
        final SymbolAssigner symbolAssigner = shapeRenderer.getSymbolAssigner();
        if (symbolAssigner == null) {
            return null;
        }
        switch (symbolAssigner.getType()) {
            case UNIQUE_VALUE:
            case SIMPLE:
                return symbolAssigner;
            default:
                return null;
        }
    }

    /**
     * Names are kept in the same order as the fields.
     */
    public static List<String> getFieldsNames(final List<Field> fields) {
        final List<String> fieldsNames = new ArrayList<>(fields.size());
        for (final Field field : fields) {
            fieldsNames.add(field.getName());
        }
        return fieldsNames;
    }

    /**
     * Category fields are the integer sizes, string and boolean; unlike getLabelFields this list
     * leaves out DOUBLE.
     */
    public static List<Field> getCategoryFields(final FeatureLayer featureLayer) {
        final FeatureClass featureClass = featureLayer.getFeatureClass();
        return featureClass.selectFields(featureClass.getAllFields(), true, Field.Type.SMALL_INTEGER,
                Field.Type.INTEGER, Field.Type.BIG_INTEGER, Field.Type.STRING, Field.Type.BOOLEAN);
    }

    /**
     * Returns null when the layer has no field a label can show. Otherwise it labels with the
     * first such field, using a text symbol whose size is the default font in points converted to
     * millimetres, with black text on a white background.
     */
    public static LabelRenderer getLabelRenderer(final FeatureLayer featureLayer) {
        final List<Field> fields = getLabelFields(featureLayer);
        if (fields.isEmpty()) {
            return null;
        }

        final LabelRenderer labelRenderer = new LabelRenderer();
        labelRenderer.setName(featureLayer.getName());
        labelRenderer.setExpression(fields.get(0).getName(), true);

        final SimpleSymbolAssigner symbolAssigner = new SimpleSymbolAssigner();
        final double size = SDKUtils.ptToMm(ADE.getInteger(R.integer.act_labels_default_font));
        final TextSymbol textSymbol = new TextSymbol();
        textSymbol.setSize(size);
        textSymbol.setHaloSize(ADE.getFloat(R.dimen.act_labels_default_font_halo));
        // The font definition is written back after its colors change, so the symbol holds the new
        // colors whether or not getFontDef returns a shared object.
        final FontDef fontDef = textSymbol.getFontDef();
        fontDef.setColor(0xFF000000);
        fontDef.setBgColor(0xFFFFFFFF);
        textSymbol.setFontDef(fontDef);
        symbolAssigner.setSymbol(textSymbol);
        labelRenderer.setSymbolAssigner(symbolAssigner);
        return labelRenderer;
    }

    public static List<Field> getLabelFields(final FeatureLayer featureLayer) {
        final FeatureClass featureClass = featureLayer.getFeatureClass();
        return featureClass.selectFields(featureClass.getAllFields(), true, Field.Type.SMALL_INTEGER,
                Field.Type.INTEGER, Field.Type.BIG_INTEGER, Field.Type.DOUBLE, Field.Type.STRING);
    }

    /**
     * Gives a localized display name for the symbol's style. Unmatched style names are returned
     * unchanged, a missing style gives an empty string, and types other than picture and simple
     * marker give null. The first branch tests instanceof, so a plain line that createSymbol could
     * wrap still falls into the switch and yields null.
     */
    public static String getType(final Symbol symbol) {
        if (symbol instanceof BorderedLineSymbol) {
            final SimpleLineSymbol.Style style = ((BorderedLineSymbol) symbol).getStyle();
            if (style == null) {
                return "";
            }
            String result = style.name();
            if (result == null) {
                return "";
            }
            result = result.toUpperCase();
            // The name is upper-cased before matching, so the comparison does not depend on letter
            // case.
            switch (result) {
                case "SOLID":
                    return ADE.getString(R.string.frg_symbol_solid);
                case "DASH":
                    return ADE.getString(R.string.frg_symbol_dash);
                default:
                    return style.name();
            }
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
                return ADE.getString(R.string.frg_symbol_picture);
            case SIMPLE_MARKER:
                final SimpleMarkerSymbol.Style style = ((SimpleMarkerSymbol) symbol).getStyle();
                if (style == null) {
                    return "";
                }
                String result = style.name();
                if (result == null) {
                    return "";
                }
                result = result.toUpperCase();
                switch (result) {
                    case "CIRCLE":
                        return ADE.getString(R.string.frg_symbol_circle);
                    case "HEXAGON":
                        return ADE.getString(R.string.frg_symbol_hexagon);
                    case "SQUARE":
                        return ADE.getString(R.string.frg_symbol_square);
                    case "STAR":
                        return ADE.getString(R.string.frg_symbol_star);
                    case "TRIANGLE":
                        return ADE.getString(R.string.frg_symbol_triangle);
                    case "DASH":
                        return ADE.getString(R.string.frg_symbol_dash);
                    case "SOLID":
                        return ADE.getString(R.string.frg_symbol_solid);
                    default:
                        return style.name();
                }
            default:
                return null;
        }
    }

    /**
     * True for both marker types and for any symbol createSymbol can wrap as a line.
     */
    public static boolean hasSize(final Symbol symbol) {
        final Symbol.Type type = symbol.getType();
        return type == Symbol.Type.SIMPLE_MARKER || type == Symbol.Type.PICTURE_MARKER
                || BorderedLineSymbol.createSymbol(symbol) != null;
    }

    /**
     * The line default applies only to actual BorderedLineSymbol instances; a plain line symbol
     * falls to the switch and gets 0.
     */
    public static float getSizeDefault(final Symbol symbol) {
        if (symbol instanceof BorderedLineSymbol) {
            return ADE.getFloat(R.dimen.frg_symbol_line_default_size);
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
                return ADE.getFloat(R.dimen.frg_symbol_picture_point_default_size);
            case SIMPLE_MARKER:
                return ADE.getFloat(R.dimen.frg_symbol_simple_point_default_size);
            default:
                return 0;
        }
    }

    public static float getOutlineSizeDefault(final Symbol symbol) {
        if (symbol instanceof BorderedLineSymbol) {
            return ADE.getFloat(R.dimen.frg_symbol_line_outline_size);
        }
        switch (symbol.getType()) {
            case SIMPLE_MARKER:
                return ADE.getFloat(R.dimen.frg_symbol_simple_point_outline_size);
            case SIMPLE_FILL:
                return ADE.getFloat(R.dimen.frg_symbol_fill_outline_size);
            default:
                return 0;
        }
    }

    /**
     * Returns a two-element array with the minimum first and the maximum second, or null for
     * symbols with no size range, so callers must check for null.
     */
    public static float[] getSizeMinMax(final Symbol symbol) {
        float min, max;
        final float[] minMax = new float[2];

        if (BorderedLineSymbol.createSymbol(symbol) != null) {
            minMax[0] = ADE.getFloat(R.dimen.frg_symbol_line_min_size);
            minMax[1] = ADE.getFloat(R.dimen.frg_symbol_line_max_size);
            return minMax;
        }
        switch (symbol.getType()) {
            case SIMPLE_MARKER:
                min = ADE.getFloat(R.dimen.frg_symbol_simple_point_min_size);
                max = ADE.getFloat(R.dimen.frg_symbol_simple_point_max_size);
                break;
            case PICTURE_MARKER:
                min = ADE.getFloat(R.dimen.frg_symbol_picture_point_min_size);
                max = ADE.getFloat(R.dimen.frg_symbol_picture_point_max_size);
                break;
            default:
                return null;
        }

        minMax[0] = min;
        minMax[1] = max;
        return minMax;
    }

    /**
     * Lines report the size of the wrapper built by createSymbol; types without a size report 0.
     */
    public static double getSize(final Symbol symbol) {
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            return borderedLineSymbol.getSize();
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
                return ((PictureMarkerSymbol) symbol).getSize();
            case SIMPLE_MARKER:
                return ((SimpleMarkerSymbol) symbol).getSize();
            default:
                return 0;
        }
    }

    /**
     * Types without a size are left unchanged.
     */
    public static void setSize(final Symbol symbol, final double size) {
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            borderedLineSymbol.setSize(size);
            return;
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
                ((PictureMarkerSymbol) symbol).setSize(size);
                break;
            case SIMPLE_MARKER:
                ((SimpleMarkerSymbol) symbol).setSize(size);
                break;
        }
    }

    public static boolean hasColor(final Symbol symbol) {
        final Symbol.Type type = symbol.getType();
        return type == Symbol.Type.SIMPLE_MARKER || type == Symbol.Type.SIMPLE_FILL
                || BorderedLineSymbol.createSymbol(symbol) != null;
    }

    /**
     * With withAlpha false the alpha is forced to 0xFF: 0x80FF0000 becomes 0xFFFF0000, and a type
     * with no color yields 0xFF000000 instead of 0.
     */
    public static int getColor(final Symbol symbol, final boolean withAlpha) {
        final Symbol.Type type = symbol.getType();
        int color = 0;
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            color = borderedLineSymbol.getColor();
        } else if (type == Symbol.Type.SIMPLE_MARKER) {
            color = ((SimpleMarkerSymbol) symbol).getColor();
        } else if (type == Symbol.Type.SIMPLE_FILL) {
            color = ((SimpleFillSymbol) symbol).getColor();
        }
        return !withAlpha ? Color.argb(0xFF, Color.red(color),
                Color.green(color), Color.blue(color)) : color;
    }

    /**
     * The given alpha, 0 to 255, replaces the alpha inside color. For example, color 0xFF00FF00
     * with alpha 0x80 stores 0x8000FF00.
     */
    public static void setColor(final Symbol symbol, final int color, final int alpha) {
        final int result = Color.argb(alpha, Color.red(color),
                Color.green(color), Color.blue(color));
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            borderedLineSymbol.setColor(result);
            return;
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
            case SIMPLE_LINE:
            default:
                break;

            case SIMPLE_MARKER:
                ((SimpleMarkerSymbol) symbol).setColor(result);
                break;
            case SIMPLE_FILL:
                ((SimpleFillSymbol) symbol).setColor(result);
                break;
        }
    }

    public static boolean hasOutline(final Symbol symbol) {
        final Symbol.Type type = symbol.getType();
        return type == Symbol.Type.SIMPLE_MARKER
                || type == Symbol.Type.SIMPLE_FILL || BorderedLineSymbol.createSymbol(symbol) != null;
    }

    public static boolean hasFill(final Symbol symbol) {
        final Symbol.Type type = symbol.getType();
        return type == Symbol.Type.SIMPLE_FILL;
    }

    /**
     * Null gives false. A fill counts as outlined when it has any outline symbol, even one of a
     * type that the outline getters and setters ignore.
     */
    public static boolean isOutline(final Symbol symbol) {
        if (symbol == null) {
            return false;
        }
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            return borderedLineSymbol.isOutline();
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
            case SIMPLE_LINE:
            default:
                break;

            case SIMPLE_MARKER:
                return ((SimpleMarkerSymbol) symbol).isOutline();

            case SIMPLE_FILL:
                return ((SimpleFillSymbol) symbol).getOutlineSymbol() != null;
        }
        return false;
    }

    /**
     * Lines and simple markers only toggle a flag. A fill, by contrast, gains or loses an actual
     * outline symbol.
     */
    public static void setOutline(final Symbol symbol, final boolean outline) {
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            borderedLineSymbol.setOutline(outline);
            return;
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
            case SIMPLE_LINE:
            default:
                break;

            case SIMPLE_MARKER:
                ((SimpleMarkerSymbol) symbol).setOutline(outline);
                break;

            case SIMPLE_FILL:
                final SimpleFillSymbol fillSymbol = (SimpleFillSymbol) symbol;
                final Symbol outlineSymbol = fillSymbol.getOutlineSymbol();
                // A new outline is built only when the current one is not a simple line, so an
                // existing line outline keeps its color and width. The new one is solid black with
                // width 0 and round joins and caps.
                if (outline && !(outlineSymbol instanceof SimpleLineSymbol)) {
                    final SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID,
                            0xFF000000, 0, LineSymbolEx.JoinType.ROUND);
                    simpleLineSymbol.setCapType(LineSymbolEx.CapType.ROUND);
                    fillSymbol.setOutlineSymbol(simpleLineSymbol);
                } else if (!outline) {
                    fillSymbol.setOutlineSymbol(null);
                }
        }
    }

    public static int getOutlineColor(final Symbol symbol, final boolean withAlpha) {
        // Returns 0 before the alpha is forced, so a symbol with no outline gives 0 even when
        // withAlpha is false.
        if (!isOutline(symbol)) {
            return 0;
        }
        final Symbol.Type type = symbol.getType();
        int color = 0;
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            color = borderedLineSymbol.getOutlineColor();
        } else if (type == Symbol.Type.SIMPLE_MARKER) {
            color = ((SimpleMarkerSymbol) symbol).getOutlineColor();
        } else if (type == Symbol.Type.SIMPLE_FILL) {
            final Symbol outlineSymbol = ((SimpleFillSymbol) symbol).getOutlineSymbol();
            if (outlineSymbol instanceof SimpleLineSymbol) {
                color = ((SimpleLineSymbol) outlineSymbol).getColor();
            }
        }
        return !withAlpha ? Color.argb(0xFF, Color.red(color),
                Color.green(color), Color.blue(color)) : color;
    }

    /**
     * A fill without a simple-line outline is left unchanged, so callers turn the outline on with
     * setOutline first.
     */
    public static void setOutlineColor(final Symbol symbol, final int outlineColor, final int alpha) {
        final int result = Color.argb(alpha, Color.red(outlineColor),
                Color.green(outlineColor), Color.blue(outlineColor));
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            borderedLineSymbol.setOutlineColor(result);
            return;
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
            case SIMPLE_LINE:
            default:
                break;

            case SIMPLE_MARKER:
                ((SimpleMarkerSymbol) symbol).setOutlineColor(result);
                break;
            case SIMPLE_FILL:
                final Symbol outlineSymbol = ((SimpleFillSymbol) symbol).getOutlineSymbol();
                if (outlineSymbol instanceof SimpleLineSymbol) {
                    ((SimpleLineSymbol) outlineSymbol).setColor(result);
                }
        }
    }

    /**
     * For a fill, the outline size is the width of its simple-line outline; a fill whose outline
     * is of any other type reports 0.
     */
    public static double getOutlineSize(final Symbol symbol) {
        if (!isOutline(symbol)) {
            return 0;
        }
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            return borderedLineSymbol.getOutlineSize();
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
            case SIMPLE_LINE:
            default:
                break;

            case SIMPLE_MARKER:
                return ((SimpleMarkerSymbol) symbol).getOutlineSize();
            case SIMPLE_FILL:
                final Symbol outlineSymbol = ((SimpleFillSymbol) symbol).getOutlineSymbol();
                if (outlineSymbol instanceof SimpleLineSymbol) {
                    return ((SimpleLineSymbol) outlineSymbol).getWidth();
                }
        }
        return 0;
    }

    /**
     * As with setOutlineColor, a fill changes only when its outline is a simple line.
     */
    public static void setOutlineSize(final Symbol symbol, final double outlineSize) {
        final BorderedLineSymbol borderedLineSymbol = BorderedLineSymbol.createSymbol(symbol);
        if (borderedLineSymbol != null) {
            borderedLineSymbol.setOutlineSize(outlineSize);
            return;
        }
        switch (symbol.getType()) {
            case PICTURE_MARKER:
            case SIMPLE_LINE:
            default:
                break;

            case SIMPLE_MARKER:
                ((SimpleMarkerSymbol) symbol).setOutlineSize(outlineSize);
                break;
            case SIMPLE_FILL:
                final Symbol outlineSymbol = ((SimpleFillSymbol) symbol).getOutlineSymbol();
                if (outlineSymbol instanceof SimpleLineSymbol) {
                    ((SimpleLineSymbol) outlineSymbol).setWidth(outlineSize);
                }
        }
    }

    /**
     * Transparency is stored as the alpha of the main color, so it exists exactly where a color
     * does.
     */
    public static boolean hasTransparency(final Symbol symbol) {
        return hasColor(symbol);
    }

    /**
     * Types without a color report 0xFF, fully opaque.
     */
    public static int getTransparency(final Symbol symbol) {
        if (hasColor(symbol)) {
            return Color.alpha(getColor(symbol, true));
        }
        return 0xFF;
    }

    /**
     * Rewrites the color with the new alpha, keeping its RGB part because getColor with false
     * drops the old alpha. A present outline gets the same alpha: with alpha 0x40, a fill of
     * 0xFF336699 with a black outline becomes 0x40336699 with outline 0x40000000.
     */
    public static void setTransparency(final Symbol symbol, final int alpha) {
        if (!hasColor(symbol)) {
            return;
        }
        setColor(symbol, getColor(symbol, false), alpha);
        if (hasOutline(symbol) && isOutline(symbol)) {
            setOutlineColor(symbol, getOutlineColor(symbol, false), alpha);
        }
    }

}
