/*
 * Wraps each PurchaseSource as an explorer item: a source whose items list is non-null becomes a
 * PurchaseFolder, and one with a null list becomes a PurchaseMapItem. The Builder applies that
 * same rule to any Source it is given. Name, state and description are read from the source on
 * every access, and the preview is drawn on demand from the source's drawable resource.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.purchase

import android.graphics.Bitmap
import android.graphics.Canvas
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.core.manager.explorer.purchase.source.PurchaseSource
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder
import com.zenvozo.carrymap.controls.core.explorer2.item.Item
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview
import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import com.zenvozo.carrymap.controls.core.state.State

sealed class PurchaseItem(val purchaseSource: PurchaseSource) : ItemImpl(purchaseSource) {

    class PurchaseFolder(source: PurchaseSource) : PurchaseItem(source) {
        override val isDirectory = true
    }

    class PurchaseMapItem(source: PurchaseSource) : PurchaseItem(source) {

        val url: String
            get() = purchaseSource.url ?: ""

        override val isDirectory = false

    }

    class Builder : ItemBuilder {
        /**
         * Returns null for any source that is not a PurchaseSource; an empty but non-null items
         * list still yields a folder.
         */
        override fun build(source: Source): Item? =
            if (isSuitable(source)) {
                if ((source as PurchaseSource).items == null) PurchaseMapItem(source)
                else PurchaseFolder(source)
            } else null

        override fun isSuitable(source: Source): Boolean = (source is PurchaseSource)
    }

    override fun loadPreview(width: Int, height: Int): Preview {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // With no resolvable preview the bitmap stays blank, because a newly created ARGB_8888
        // bitmap is fully transparent.
        purchaseSource.previewID?.let {
            val drawable = ADE.getDrawable(it)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
        return Preview(bitmap, true)
    }

    override val name: String
        get() = purchaseSource.name

    override val state: State
        get() = purchaseSource.state

    override val description: String
        get() = (purchaseSource as? PurchaseSource)?.detail ?: ""

}
