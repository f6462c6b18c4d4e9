/*
 * Builds an Intent with the info panel's feature-deleted action, carrying the layer's source and
 * the deleted feature's id.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel

import android.content.Intent
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel
import com.zenvozo.carrymap.sdk.map.layer.MapLayer

/**
 * The return type is nullable, yet a non-null Intent is always returned.
 */
fun intentDeletedFeature(mapLayer: MapLayer, oid: Long): Intent? {
    return Intent(InfoPanel.ACTION_FEATURE_DELETED).apply {
        putExtra(ExplorerFragment.EXTRA_DELETE_ITEM_SOURCE, mapLayer.source)
        putExtra(InfoPanel.KEY_INTENT_DELETED_FEATURE_OID, oid)
    }
}
