package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;

/**
 * Keeps the layer of a feature class (its renderers, symbols and field settings) in the
 * feature class's workspace.
 */
public final class LayerSerializer {
    private LayerSerializer() {
    }

    /**
     * The saved layer of the feature class, null when none was saved.
     */
    public static FeatureLayer load(FeatureClass featureClass) {
        // A saved layer of another kind counts as none.
        Layer layer = Layer.fromHandle(Native.LayerSerializerLoadFeatureLayer(featureClass.getHandle()));
        if (layer instanceof FeatureLayer) {
            return (FeatureLayer) layer;
        }
        return null;
    }

    /**
     * The saved layer of the feature class, or a new one drawn with the engine's default symbols.
     */
    public static FeatureLayer obtain(FeatureClass featureClass) {
        FeatureLayer layer = load(featureClass);
        if (layer == null) {
            // A new layer built by the engine from the feature class, drawn with its default
            // symbols.
            layer = new FeatureLayer(Native.FeatureLayerFromFeatureClass(featureClass.getHandle(), 0));
            // Sets the feature class when the new layer came back without one.
            if (layer.getFeatureClass() == null) {
                layer.setFeatureClass(featureClass);
            }
        }
        return layer;
    }

    /**
     * Writes the layer into its feature class's workspace; false when it could not be written.
     */
    public static boolean save(FeatureLayer layer) {
        return Native.LayerSerializerSaveFeatureLayer(layer.getHandle());
    }
}
