/*
 * Holds one purchase entry as an explorer source whose id is a fixed prefix plus the entry name,
 * so two entries with the same name share an id. buildSource turns a model with nullable fields
 * into a source, replacing missing text with empty strings while url, logEvent and items stay
 * nullable.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.purchase.source

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.manager.explorer.purchase.source.model.PurchaseItemModel
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl
import com.zenvozo.carrymap.controls.core.state.State

class PurchaseSource(
    name: String,
    val detail: String,
    val preview: String,
    val url: String?,
    val logEvent: String?,
    val items: List<PurchaseItemModel>?,
) : SourceImpl(
    id = "${PURCHASE_SOURCE_POINTER}${name}",
    type = PURCHASE_SOURCE_TYPE
) {
    companion object {
        internal const val PURCHASE_SOURCE_POINTER = "Purchase pointer"
        internal const val PURCHASE_SOURCE_TYPE = "Purchase type"
        fun buildSource(model: PurchaseItemModel): PurchaseSource {
            return PurchaseSource(
                name = model.name ?: "",
                detail = model.detail ?: "",
                preview = model.preview ?: "",
                url = model.androidUrl,
                logEvent = model.logEvent,
                items = model.items
            )
        }
    }

    val previewID: Int?
        get() {
            if (preview.isEmpty()) return null
            // Only the part before the first dot is used as the resource name, so "icon.png" looks
            // up the drawable "icon", and a preview with no dot gives an empty name.
            val name = preview.substringBefore(".", "")
            val previewID = ADE.getContext().resources
                .getIdentifier(name, "drawable", ADE.getContext().packageName)
            // getIdentifier reports a missing resource as 0, which is mapped to null so the
            // preview code skips drawing.
            return if (previewID == 0) null else previewID
        }

    override val name: String = name

    override val state: State
        get() {
            val icon = (ADE.getContext() as Application).brendData.mapPurchase?.actionOrderMap
            return State(icon, detail)
        }

}
