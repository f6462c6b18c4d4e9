/*
 * Copies layer visibility from the saved project workspace onto live map layers. `execute` runs
 * only when the project file exists and does its work on the background thread. Group layers,
 * except GeoPackage and graphic-note groups, are walked recursively by `syncVisibility`. Other
 * layers take the visibility flag of the matching workspace layer, or stay visible when no match
 * is found.
 */
package com.zenvozo.carrymap.base.ui.screen.main.legend

import com.zenvozo.carrymap.base.core.manager.project.model.Layer
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer
import com.zenvozo.carrymap.base.ui.screen.main.repo.IWorkspaceRepository
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.carrymap.sdk.map.layer.IGroupLayer
import com.zenvozo.carrymap.sdk.map.layer.ILayer
import com.zenvozo.carrymap.sdk.map.layer.IVisibilityLayer
import com.zenvozo.carrymap.sdk.map.layer.MapLayer
import com.zenvozo.threading.IBackgroundThread

class LegendLayerVisibilityInteractor (
    private val backgroundThread: IBackgroundThread,
    private val repository: IWorkspaceRepository
) {
    companion object {
        @Throws(Exception::class)
        fun syncVisibility(sdkLayer: ILayer, workspaceLayer: Layer) {
            if(sdkLayer is IVisibilityLayer)
                sdkLayer.setVisible(workspaceLayer.isVisible)
            if(sdkLayer is IGroupLayer) {
                val expectedLayers = workspaceLayer.layers

                // Iterates over an array copy of the SDK child list rather than the live list.
                sdkLayer.layers.toTypedArray().forEachIndexed { i, l ->
                    val layer = expectedLayers[i]

                    if(l.getName() != layer.name)
                        throw Exception(
                            "syncVisibility for ${sdkLayer.getName()}: sdk '${l.getName()}' not equals workspace '${layer.name}'"
                        )

                    syncVisibility(l, layer)
                }
            }
        }
    }

    fun execute(layer: MapLayer){
        if (!repository.isProjectFileExists()) return
        backgroundThread.post {
            val workspace = repository.getProjectWorkspace()
            if(layer is IGroupLayer){
                // `return@post` leaves only the posted block, so these groups keep whatever
                // visibility they already have.
                if(layer is GPKGMapLayer || layer is GraphicNoteLayer) return@post
                val workspaceLayer = workspace.getLayer(layer) ?: return@post
                try {
                    syncVisibility(layer, workspaceLayer)
                } catch (e: Exception){
                    e.printStackTrace()
                }
                return@post
            }
            // A non-empty name is searched for among the workspace's layer list. An empty name
            // falls back to a lookup by the layer itself, and only when it has a source.
            val workspaceLayer = if(layer.name!!.isNotEmpty()) {
                workspace.getLayerByName(layer.name, workspace.layers)
            } else if(layer.source != null){
                workspace.getLayer(layer)
            } else {
                null
            }

            // With no match, null != false gives true and the layer shows; a match with isVisible
            // false hides it.
            layer.isVisible = workspaceLayer?.isVisible != false
        }
    }
}
