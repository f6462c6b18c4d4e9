/*
 * Builds the share dialog's format list. GPKG, KMZ and SHAPE are always included, and GPX is added
 * unless the layer loads and holds polygons.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.share_util

import com.zenvozo.carrymap.base.core.model.FormatLayerType
import com.zenvozo.carrymap.dialog.model.ChooseItem
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

class ShareGpkgItemsLoader {
    fun loadShareItems(gpkgMapLayer: GPKGMapLayer?): MutableList<ChooseItem> {
        val items: MutableList<ChooseItem> = ArrayList()
        items.add(ChooseItem(FormatLayerType.GPKG.name, FormatLayerType.GPKG))
        items.add(ChooseItem(FormatLayerType.KMZ.name, FormatLayerType.KMZ))
        items.add(ChooseItem(FormatLayerType.SHAPE.name, FormatLayerType.SHAPE))
        try {
            gpkgMapLayer?.let {
                // An unloaded layer is loaded and waited for on the calling thread.
                if(!it.isLoad()) {it.load(); it.waitLoad()}
                // Only a loaded polygon layer returns early without GPX; a null layer, or one
                // still not loaded, falls through and gets GPX.
                if (it.isLoad() && it.featureClass.geometryType == Geometry.Type.POLYGON)
                {
                    return items
                }
            }
            items.add(ChooseItem(FormatLayerType.GPX.name, FormatLayerType.GPX))
        } catch (ignored: Exception) {
            items.add(ChooseItem(FormatLayerType.GPX.name, FormatLayerType.GPX))
        }
        return items
    }
}
