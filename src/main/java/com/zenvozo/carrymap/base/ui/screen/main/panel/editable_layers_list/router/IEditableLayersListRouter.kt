package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.router

import android.content.Intent
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

/**
 * Where the list of editable layers leads.
 */
interface IEditableLayersListRouter {
    /**
     * Leaves the list screen; the presenter tells its output afterwards.
     */
    fun editableLayersListRouterPresentBack()

    /** intentUpgrade adds the extras of the caller to the intent of the screen opened. */
    fun editableLayersListRouterPresentSettings(layer: GPKGMapLayer, intentUpgrade: ((Intent) -> Unit)?)
    fun editableLayersListRouterPresentAddFromData(geometryType: Geometry.Type, intentUpgrade: ((Intent) -> Unit)?)
    /**
     * The message is shown as given; the presenter passes text that is already localized.
     */
    fun editableLayersListRouterPresentErrorMessage(message: String)

    /** Adds the new layer to the project and the map; completion runs once it is loaded. */
    fun editableLayersListRouterPresentAddCreateNewResult(result: LegendLayerImpl, completion: () -> Unit)
}
