/*
 * Gives map layers a search title read from their title observable's current value.
 */
@file:JvmName("SearchKt")

package com.zenvozo.carrymap.base.ui.screen.search

import com.zenvozo.carrymap.sdk.map.layer.MapLayer

val MapLayer.searchTitle: String
    get() = titleObservable.currentValue as String
