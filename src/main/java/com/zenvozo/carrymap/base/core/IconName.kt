/*
 * Contract for icon identifiers: a raw resource id and a map-button adjustment flag.
 */
package com.zenvozo.carrymap.base.core

sealed interface IconName {
    val rawId: Int
    val shouldBeAdjustForMapButton: Boolean
}
