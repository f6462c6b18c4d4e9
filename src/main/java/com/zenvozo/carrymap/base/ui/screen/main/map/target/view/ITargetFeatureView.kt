/*
 * Declares what a target view offers. It places or clears the target point and adds or removes a
 * transformation listener and a render listener as one pair. It also shows the button, compass,
 * add-feature control and marker, and turns the compass.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.target.view

import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener

/**
 * The target controls over the map: button, compass, ruler and marker.
 */
interface ITargetFeatureView {
    fun setTargetPoint(point: GeoPoint?)

    fun targetViewAddListener(listener: TransformationListener, renderListener: RenderListener)

    fun targetViewRemoveListener(listener: TransformationListener, renderListener: RenderListener)

    fun setTargetButton(isVisible: Boolean)

    fun setCompassView(isTargetVisible: Boolean, needsCircularRuler: Boolean, useMiles: Boolean)

    fun setAddFeature(isVisible: Boolean)

    fun putTargetMarker(id: Int, geopoint: GeoPoint)

    fun setTargetCompass(bearing: Float, diff: Float?)
}
