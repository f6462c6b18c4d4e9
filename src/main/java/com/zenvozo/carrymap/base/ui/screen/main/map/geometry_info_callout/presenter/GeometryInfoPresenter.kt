/*
 * Lets callers get the callout manager's current callout as a given subtype, or null when it is
 * absent or of another type.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.presenter

import com.zenvozo.carrymap.sdk.map.manager.callout.Callout
import com.zenvozo.carrymap.sdk.map.manager.callout.CalloutManager

/**
 * 获取标注或空
 */
inline fun<reified T : Callout>CalloutManager.getCalloutOrNull():T?{
    return (callout as? T)
}
