/*
 * Wraps a list of purchase items so it can be passed as Serializable.
 */
package com.zenvozo.carrymap.base.core

import com.zenvozo.carrymap.base.core.manager.explorer.purchase.source.model.PurchaseItemModel
import java.io.Serializable

data class CatalogPurchaseData(val items: List<PurchaseItemModel>) : Serializable
