package com.zenvozo.carrymap.base.ui.screen.explorer

import com.zenvozo.carrymap.base.core.manager.explorer.Factories
import com.zenvozo.carrymap.base.core.manager.explorer.item.Gpkg
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.DataScanner
import com.zenvozo.carrymap.controls.core.explorer2.item.Item
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem

/**
 * Turns the items checked in the library into the layers to open: a layer item stands for
 * itself, a GeoPackage file for each layer it holds. Other items open nothing, and a GeoPackage
 * that can't be read adds no layers. Reads files, so it runs off the main thread.
 */
class ItemConverter {

    fun convertItems(items: List<Item>): MutableList<LayerItem> {
        // Layers keep the order of the checked items; duplicates are kept.
        val layers = mutableListOf<LayerItem>()
        items.forEach { item ->
            when (item) {
                is LayerItem -> layers.add(item)
                is Gpkg -> try {
                    val factory = Factories.dataLibrary()
                    // Only the layer items the scan finds are kept; its other entries are dropped.
                    layers.addAll(
                        DataScanner(factory).scanGpkg(item.source, factory, false)
                            .filterIsInstance<LayerItem>()
                    )
                } catch (e: Exception) {
                    // A failed file is only logged, and the remaining items are still converted.
                    e.printStackTrace()
                }
            }
        }
        return layers
    }
}
