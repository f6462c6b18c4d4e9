package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.interactor

import com.zenvozo.ade.core.validation.validator.Result
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

interface IEditableLayersListInteractor {
    /** The GeoPackage layers of the project that hold this geometry type. */
    fun editableLayersListInteractorGetLayers(geometryType: Geometry.Type): List<GPKGMapLayer>

    /** Whether the name may name a new layer. */
    fun editableLayersListInteractorCheck(layerName: String): Result

    /** Creates the layer off the main thread; completion gets it, or null on failure. */
    fun editableLayersListInteractorCreateNewLayer(
        layerName: String,
        geometryType: Geometry.Type,
        isTrack: Boolean,
        completion: (LegendLayerImpl?) -> Unit
    )

    /**
     * Checked before a new-layer row is added; without it the presenter shows a storage permission
     * error.
     */
    fun editableLayersListInteractorHasWritePermissions(activity: Activity?): Boolean
}
