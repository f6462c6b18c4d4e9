/*
 * Holds projection, whole planar scale and viewport size; data-class equality compares all four
 * fields.
 */
package com.zenvozo.carrymap.base.ui.view

data class MapStateKey(
    val projection  : String,
    val planarScale : Int,
    val width       : Int,
    val height      : Int
)
