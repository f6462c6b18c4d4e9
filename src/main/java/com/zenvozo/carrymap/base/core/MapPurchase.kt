/*
 * Value type holding an orders URL, an integer reference and a drawable.
 */
package com.zenvozo.carrymap.base.core

import android.graphics.drawable.Drawable

data class MapPurchase(
    val myOrdersUrl: String,
    val purchasesListJsonRID: Int,
    val actionOrderMap: Drawable)
