package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity

import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.io.Serializable

/**
 * What the map camera is moved to show.
 */
class CameraInput(val geometry: Geometry) : Serializable {

    companion object {
        /**
         * The geometry of the row; null when the row has none.
         */
        @JvmStatic
        fun create(detectRow: DetectRow?): CameraInput? {
            // Both a null row and a row without geometry end here, so callers get null in either
            // case.
            val geometry = detectRow?.geometry ?: return null
            return CameraInput(geometry)
        }
    }
}
