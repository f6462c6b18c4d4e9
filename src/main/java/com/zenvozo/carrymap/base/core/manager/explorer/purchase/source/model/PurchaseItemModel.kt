/*
 * Serializable description of a purchase entry that may nest further entries through items;
 * mapToPurchaseItem builds its source and chooses a folder when items is non-null, the same rule
 * PurchaseItem.Builder uses.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.purchase.source.model

import com.zenvozo.carrymap.base.core.manager.explorer.purchase.PurchaseItem
import com.zenvozo.carrymap.base.core.manager.explorer.purchase.source.PurchaseSource
import java.io.Serializable

data class PurchaseItemModel(
    val name: String?,
    val detail: String?,
    val preview: String?,
    val androidUrl: String?,
    val logEvent: String?,
    val items: List<PurchaseItemModel>?,
) : Serializable {
    fun mapToPurchaseItem(): PurchaseItem {
        val source = PurchaseSource.buildSource(this)
        return if (items != null) PurchaseItem.PurchaseFolder(source)
        else PurchaseItem.PurchaseMapItem(source)
    }
}
