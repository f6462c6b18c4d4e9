package com.zenvozo.carrymap.sdk.carto;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geodatabase.InplaceCodedValueDomain;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.layer.Legend;

import java.util.ArrayList;
import java.util.List;

/**
 * 要素图层: the features of a feature class drawn by the layer's renderers. Its table side holds
 * the definition query, the display field and how each field is shown.
 */
public class FeatureLayer extends Layer {

    /**
     * Wraps an existing engine layer. Layer.fromHandle uses it for feature layers.
     */
    FeatureLayer(long handle) {
        super(handle);
    }

    /**
     * Creates a new engine layer with no feature class and no renderers.
     */
    public FeatureLayer(String name) {
        this(Native.FeatureLayerCreate());
        setName(name);
    }

    public FeatureClass getFeatureClass() {
        long featureClass = Native.FeatureLayerGetFeatureClass(handle);
        // A handle of 0 means the layer has no feature class.
        return featureClass == 0 ? null : new FeatureClass(featureClass);
    }

    public void setFeatureClass(FeatureClass featureClass) {
        // null clears the feature class by passing handle 0.
        Native.FeatureLayerSetFeatureClass(handle, featureClass == null ? 0 : featureClass.getHandle());
    }

    /**
     * The layer has no reference of its own. It uses its feature class's, or null when there is
     * none.
     */
    public SpatialReference getSpatialReference() {
        FeatureClass featureClass = getFeatureClass();
        return featureClass == null ? null : featureClass.getSpatialReference();
    }

    /**
     * The SQL condition features must meet to be drawn; empty for all.
     */
    public String getDefinitionQuery() {
        return Native.DisplayTableGetDefinitionQuery(handle);
    }

    public void setDefinitionQuery(String query) {
        Native.DisplayTableSetDefinitionQuery(handle, query);
    }

    /**
     * The field whose value names a feature.
     */
    public String getDisplayField() {
        return Native.DisplayTableGetDisplayField(handle);
    }

    public void setDisplayField(String fieldName) {
        Native.DisplayTableSetDisplayField(handle, fieldName);
    }

    public double getReferenceScale() {
        return Native.FeatureLayerGetReferenceScale(handle);
    }

    /**
     * The scale at which symbols have their given size; 0 keeps them the same size at every scale.
     */
    public void setReferenceScale(double scale) {
        Native.FeatureLayerSetReferenceScale(handle, scale);
    }

    /**
     * How the layer shows the named field, null when it has no such field.
     */
    public FieldInfo getFieldInfo(String name) {
        long info = Native.DisplayTableGetFieldByName(handle, name);
        return info == 0 ? null : new FieldInfo(info);
    }

    /**
     * The list of codes the field's values come from, null when the field has none.
     */
    public InplaceCodedValueDomain getInplaceCodedValueDomain(Field field) {
        // The field is matched by name in this layer's feature class. The passed field's own
        // handle is not used.
        FeatureClass featureClass = getFeatureClass();
        if (featureClass == null || field == null) {
            return null;
        }
        long fieldHandle = Native.TableGetFieldByName(featureClass.getHandle(), field.getName());
        // When the class has no field of that name, there is no domain.
        long domain = fieldHandle == 0 ? 0 : Native.FieldGetDomain(fieldHandle);
        return domain == 0 ? null : new InplaceCodedValueDomain(domain);
    }

    /**
     * The symbol the feature is drawn with, null when it is not drawn.
     */
    public Symbol getFeatureSymbol(long oid) {
        return Symbol.fromHandle(Native.FeatureLayerGetFeatureSymbol(handle, oid));
    }

    public int getRendererCount() {
        return Native.FeatureLayerGetRendererCount(handle);
    }

    public FeatureRenderer getRenderer(int index) {
        // index runs from 0 to getRendererCount() - 1.
        return FeatureRenderer.fromHandle(Native.FeatureLayerGetRenderer(handle, index));
    }

    /**
     * The first renderer of the class, null when the layer has none.
     */
    public <T extends FeatureRenderer> T getRenderer(Class<T> type) {
        // Renderers are tried in index order, so the lowest matching index wins.
        int count = getRendererCount();
        for (int i = 0; i < count; i++) {
            FeatureRenderer renderer = getRenderer(i);
            // isInstance is false for null, so empty slots are skipped.
            if (type.isInstance(renderer)) {
                return type.cast(renderer);
            }
        }
        return null;
    }

    public void addRenderer(FeatureRenderer renderer) {
        // Passed by handle, so the same engine renderer can belong to several layers.
        Native.FeatureLayerAddRenderer(handle, renderer.getHandle());
    }

    public void removeRenderer(FeatureRenderer renderer) {
        Native.FeatureLayerRemoveRenderer(handle, renderer.getHandle());
    }

    /**
     * A new layer over the same feature class and renderers, so its query and fields can change
     * without touching this one.
     */
    public FeatureLayer copyObject() {
        // A new engine layer with the same name. The settings are copied one by one below.
        FeatureLayer copy = new FeatureLayer(getName());
        // Shares the same feature class rather than copying its data.
        copy.setFeatureClass(getFeatureClass());
        copy.setDisplayField(getDisplayField());
        copy.setDefinitionQuery(getDefinitionQuery());
        copy.setReferenceScale(getReferenceScale());
        copy.setVisible(isVisible());
        copy.setOpacity(getOpacity());
        // Records this layer's UID in the copy's properties under "UID".
        copy.getProperties().set("UID", getUid());
        // Renderers are added by handle, so a change to a renderer through the copy also shows in
        // this layer.
        int count = getRendererCount();
        for (int i = 0; i < count; i++) {
            copy.addRenderer(getRenderer(i));
        }
        return copy;
    }

    /**
     * The symbols the shape renderer shows, with their captions; the default category first.
     */
    public Legend<FeatureLegend.Entry> getLegend() {
        // Built from the renderer as it is now. After a renderer change, ask for a new legend.
        return new FeatureLegend(this);
    }

    /**
     * How a layer shows one field.
     */
    public static class FieldInfo {
        private final long handle;

        FieldInfo(long handle) {
            this.handle = handle;
        }

        public String getAlias() {
            return Native.FieldInfoGetAlias(handle);
        }

        public void setAlias(String alias) {
            Native.FieldInfoSetAlias(handle, alias);
        }

        public boolean isVisible() {
            return Native.FieldInfoGetVisible(handle);
        }

        public boolean isEditable() {
            return Native.FieldInfoGetEditable(handle);
        }
    }

    /**
     * The legend of a feature layer, read from its shape renderer when it is made.
     */
    public static class FeatureLegend extends Legend<FeatureLegend.Entry> {
        private final List<Entry> entries = new ArrayList<>();

        FeatureLegend(FeatureLayer layer) {
            FeatureClass featureClass = layer.getFeatureClass();
            // Without a feature class, thumbnails are drawn as points.
            Geometry.Type geometryType = featureClass == null ? Geometry.Type.POINT : featureClass.getGeometryType();
            // Only the first shape renderer is read. Label renderers add no entries.
            ShapeRenderer renderer = layer.getRenderer(ShapeRenderer.class);
            SymbolAssigner assigner = renderer == null ? null : renderer.getSymbolAssigner();
            // Any other assigner kind, such as class breaks or stored, leaves the legend empty.
            if (assigner instanceof SimpleSymbolAssigner) {
                SimpleSymbolAssigner simple = (SimpleSymbolAssigner) assigner;
                add(simple.getLabel(), simple.getSymbol(), geometryType);
            } else if (assigner instanceof UniqueValueSymbolAssigner) {
                UniqueValueSymbolAssigner unique = (UniqueValueSymbolAssigner) assigner;
                add(unique.getDefaultEntryName(), unique.getDefaultEntrySymbol(), geometryType);
                // The categories follow in the assigner's index order.
                for (int i = 0; i < unique.getEntryCount(); i++) {
                    add(unique.getEntryName(i), unique.getEntrySymbol(i), geometryType);
                }
            }
        }

        private void add(String label, Symbol symbol, Geometry.Type geometryType) {
            // Categories without a symbol are left out, so size() can be smaller than the
            // assigner's entry count plus one.
            if (symbol != null) {
                entries.add(new Entry(label, symbol, geometryType));
            }
        }

        @Override
        public int size() {
            return entries.size();
        }

        @Override
        public boolean isRaster() {
            return false;
        }

        @Override
        protected Entry getEntry(int index) {
            return entries.get(index);
        }

        public static class Entry extends Legend.Entry {
            private final String label;
            private final Symbol symbol;
            private final Geometry.Type geometryType;

            Entry(String label, Symbol symbol, Geometry.Type geometryType) {
                this.label = label;
                this.symbol = symbol;
                this.geometryType = geometryType;
            }

            @Override
            public String getLabel() {
                return label;
            }

            public Symbol getSymbol() {
                return symbol;
            }

            /**
             * @param isFill true to draw on white, false on a transparent background
             */
            @Override
            public Bitmap getBitmap(int width, int height, boolean isFill) {
                // The thumbnail is drawn for the layer's geometry type.
                Bitmap bitmap = symbol.getThumbnail(width, height, geometryType);
                if (!isFill) {
                    // Returned as made, without a copy.
                    return bitmap;
                }
                // Same size as asked. The thumbnail is drawn at the top-left over a white fill.
                Bitmap filled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                filled.eraseColor(Color.WHITE);
                new android.graphics.Canvas(filled).drawBitmap(bitmap, 0, 0, null);
                return filled;
            }
        }
    }
}
