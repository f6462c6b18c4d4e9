/*
 * Lets a caller show or hide the map's zoom buttons.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener

interface IMapZoomButtons {
    fun setZoomButton(isVisible: Boolean)
}
