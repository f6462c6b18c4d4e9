/*
 * Loads the available share formats and exports the feature as Shape, GPX, GPKG or KMZ. It reports
 * the file or a failure through callbacks rather than return values, and it also offers cancel.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain

import com.zenvozo.carrymap.base.core.model.FormatLayerType

import java.io.File

interface IShareFeatureInteractor {

    fun getShareActions(callback: GetActionsCallback)

    fun shareAsShape(callback: ShareFeatureCallback)

    fun shareAsGPX(callback: ShareFeatureCallback)

    fun shareAsGPKG(callback: ShareFeatureCallback)

    fun shareAsKMZ(callback: ShareFeatureCallback)

    fun cancel()

    interface GetActionsCallback {
        fun onTypesLoaded(types: List<FormatLayerType>)
    }

    interface ShareFeatureCallback {
        fun onFileLoaded(file: File)
        fun onFileLoadFailed()
    }
}
