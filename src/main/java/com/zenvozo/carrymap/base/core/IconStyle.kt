/*
 * Closed set of icon styles: fixed objects for the stock looks, plus CUSTOM with explicit
 * foreground and background colors.
 */
package com.zenvozo.carrymap.base.core

sealed class IconStyle {
    object DISABLED : IconStyle()
    object MARKED : IconStyle()
    object CONTROL : IconStyle()
    object ATTENTION : IconStyle()
    class CUSTOM(
        val foregroundColor: Int,
        val backgroundColor: Int,
    ) : IconStyle()

    object NATIVE : IconStyle()
}
