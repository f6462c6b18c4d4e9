/*
 * Provides a dynamic map layer backed by the graphic-notes GeoPackage file. Its SDK Map holds one
 * FeatureLayer per feature class found in the file. getMap and createService share the cached
 * _map: getMap builds it lazily, while createService always rebuilds it. Setting file replaces an
 * already built map and hands the new one to the renderer when the renderer is a DynamicRenderer.
 * A file that cannot be read yields an empty map rather than an error.
 */
package com.zenvozo.carrymap.base.ui.screen.graphic_note.entity

import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.LayerSerializer
import com.zenvozo.carrymap.sdk.carto.Map
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.map.layer.DynamicMapLayer
import com.zenvozo.carrymap.sdk.map.renderer.DynamicRenderer
import com.zenvozo.carrymap.sdk.map.service.DynamicService

import java.io.File

import kotlin.jvm.Transient

class GraphicNoteLayer(
    file: File,
) : DynamicMapLayer(initMapService = false) {

    /**
     * Excluded from serialization, so the field is null after deserialization and getMap rebuilds
     * it.
     */
    @Transient
    private var _map: Map? = null

    // Changing the file rebuilds the map and hands it to the current renderer
    var file: File = file
        set(value) {
            field = value
            // If no map has been built yet, only the path changes, and the next getMap or
            // createService call reads the new file.
            val map = _map ?: return
            removeMap(map)
            val newMap = createMap()
            _map = newMap
            (mapRenderer as? DynamicRenderer)?.addMap(newMap)
        }

    override fun getMap(): Map {
        if (_map == null) {
            _map = createMap()
        }
        return _map!!
    }

    /**
     * Overwrites any cached map, so later getMap calls return the same Map that this service uses.
     */
    override fun createService(): DynamicService {
        val map = createMap()
        _map = map
        return DynamicService(map)
    }

    override fun getSource(): String {
        return file.absolutePath
    }

    override fun getType(): String {
        return TYPE_ID
    }

    override fun dispose() {
        super.dispose()
        // Runs after the superclass cleanup, and the disposed map stays referenced in _map.
        _map?.dispose()
    }

    private fun createMap(): Map {
        val map = Map()
        // Layers are added in the order returned by dataSetNames.
        for (layer in featureLayers) {
            map.layers.add(layer)
        }
        return map
    }

    private val featureLayers: List<FeatureLayer>
        get() {
            return try {
                // The file is opened again on every read of this getter. Datasets that are not
                // FeatureClass are skipped, and any exception, such as one from a missing file,
                // yields an empty list.
                val workspace = GPKGWorkspace(file, false, false, false)
                val names = workspace.dataSetNames
                val layers = mutableListOf<FeatureLayer>()
                for (name in names) {
                    when (val dataSet = workspace.openDataSet(name)) {
                        is FeatureClass -> {
                            layers.add(LayerSerializer.load(dataSet))
                        }
                    }
                }
                return layers
            } catch (ex: Exception) {
                listOf()
            }
        }

    companion object {
        const val TYPE_ID = "GraphicNotes"

        /**
         * For example, a projectDir of "/p" gives the file "/p/.graphic_notes.gpkg".
         */
        fun create(projectDir: String): GraphicNoteLayer {
            val file = File(projectDir, GraphicNote.FileName)
            return GraphicNoteLayer(file)
        }
    }
}
