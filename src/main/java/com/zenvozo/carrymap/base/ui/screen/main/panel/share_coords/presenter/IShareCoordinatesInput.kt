/*
 * Declares the one entry point used to open the coordinate sharing dialog for a fragment, its
 * coordinate text and point.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.presenter

import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.sdk.geometry.GeoPoint

internal interface IShareCoordinatesInput {
    fun shareCoordinatesOpenDialog(
        fragment: Fragment<MainActivity>,
        coordinatesTxt: String,
        geoPoint: GeoPoint,
    )
}
