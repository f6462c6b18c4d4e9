package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.entity

import android.content.Context
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

/**
 * Holds the row types of the list and remembers, per geometry type, the layer last used for a new
 * feature.
 */
class EditableLayersListEntity {

    /**
     * A row of the list: a layer of the project, or the layer the user is naming to create it.
     */
    class Item(var name: String, val layerData: LayerData) {
        /** The row is the chosen one. */
        var isSelected = false

        /** The choice is final; a new layer is final once it exists. */
        var isSelectedDone = false

        sealed class LayerData {
            class Existing(val layer: GPKGMapLayer) : LayerData()
            /**
             * A class, not an object, so each new-layer row has its own instance; rows of this
             * kind are found by type check, not by identity.
             */
            class New : LayerData()
        }
    }

    class UIData {
        var items: List<Item> = emptyList()
    }

    companion object {
        private const val PREFERENCES = "EditableLayersList"
        /**
         * There is one entry per geometry type: the key is this prefix followed by the name of the
         * type.
         */
        private const val KEY_LAST_LAYER = "last_layer_"

        /**
         * The layer the last feature of this geometry type was created in, while the project
         * still holds it; else the first layer of the project that takes the type. Null when there
         * is none.
         */
        fun getLastObjectCreatedLayer(type: Geometry.Type, mapFragment: MapFragment): GPKGMapLayer? {
            // Without an activity there are no preferences to read, so no layer is offered.
            val activity = mapFragment.activity ?: return null
            val layers = mapFragment.castActivity.legendLayers
                .mapNotNull { it.mapLayer as? GPKGMapLayer }
                .filter { !it.isDispose && it.isLoad && it.featureClass?.geometryType == type }
            val lastSource = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_LAST_LAYER + type.name, null)
            // A stored source that is no longer in the project falls back to the first matching
            // layer.
            return layers.firstOrNull { it.source == lastSource } ?: layers.firstOrNull()
        }

        /**
         * Remembers the layer for the next feature of its geometry type.
         */
        fun updateLastObjectCreation(layer: GPKGMapLayer, mapFragment: MapFragment) {
            val activity = mapFragment.activity ?: return
            // A layer without a feature class has no type to store it under, so nothing is stored.
            val type = layer.featureClass?.geometryType ?: return
            activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LAST_LAYER + type.name, layer.source)
                .apply()
        }
    }
}
