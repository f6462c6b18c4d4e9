/*
 * Holds the legend layers and project pointer of the map that is open now, and answers whether an
 * explorer item belongs to that map by comparing source pointers. It is Serializable and exposes a
 * serializer under the key "currentMapData".
 */
package com.zenvozo.carrymap.base.ui.screen.explorer

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.controls.core.explorer2.item.Item
import java.io.File
import java.io.Serializable

class CurrentMapData : Serializable {

    /**
     * Null until it is set, and the public getter then returns an empty list, so callers never get
     * null.
     */
    private var _legendLayers: List<LegendLayerImpl>? = null

    var legendLayers: List<LegendLayerImpl>
        get() = _legendLayers ?: listOf()
        set(value) {
            _legendLayers = value
        }

    /**
     * Null until it is set, and the public getter then returns an empty string.
     */
    private var _projectPointer: String? = null

    var projectPointer: String
        get() = _projectPointer ?: ""
        set(value) {
            _projectPointer = value
        }

    /**
     * Returns true if the item's pointer equals the project pointer or any layer's pointer, or the
     * parent path of a gpkg_layer pointer. For example, with separator '/', the layer pointer
     * a/b.gpkg/roads gives a/b.gpkg, which matches an item with pointer a/b.gpkg.
     */
    operator fun contains(item: Item): Boolean {
        val pointer = item.source.pointer
        // This compares the raw field, so an unset (null) project pointer never matches, even for
        // an item whose pointer is empty.
        if (_projectPointer == pointer)
            return true
        legendLayers.forEach {
            val source = it.source
            val layerPointer = source.pointer
            // A gpkg layer pointer lies inside its package file, so compare the parent path as well
            val isInPackage = source.type == "gpkg_layer" && layerPointer.substring(0, layerPointer.lastIndexOf(File.separator)) == pointer
            if (layerPointer == pointer || isInPackage)
                return true
        }
        return false
    }

    companion object {
        val serializer = object : DESerializer<CurrentMapData>() {
            override fun getKey(): String {
                return "currentMapData"
            }
        }
    }
}
