/*
 * Gives empty bodies for five LocationListener callbacks, so geometry info subclasses only
 * implement the LocationListener members still left abstract.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.utils

import android.location.Location
import com.zenvozo.carrymap.gps.LocationListener

/**
 * 几何信息定位监听器
 */
abstract class GeometryInfoLocationListener :LocationListener{

    override fun onStartTrack(isEnableProviders: Boolean, location: Location?) {}
    override fun onStopTrack() {}
    override fun onProviderChange(provider: String?) {}
    override fun onLocationLost(isTracked: Boolean, isEnableProviders: Boolean) {}
    override fun onChangeSettings() {}
}
