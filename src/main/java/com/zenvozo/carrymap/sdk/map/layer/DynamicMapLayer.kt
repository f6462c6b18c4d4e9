package com.zenvozo.carrymap.sdk.map.layer

import com.zenvozo.carrymap.sdk.carto.Map
import com.zenvozo.carrymap.sdk.detected.Detectable
import com.zenvozo.carrymap.sdk.map.MapController
import com.zenvozo.carrymap.sdk.map.renderer.DynamicRenderer
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer
import com.zenvozo.carrymap.sdk.map.service.DynamicService

/**
 * A map layer that draws a map of layers with the engine's dynamic renderer.
 *
 * @param initMapService true to start creating the service at once; a subclass whose
 * [createService] reads its own properties passes false, as those are not set yet while this
 * constructor runs, and loads the layer later.
 */
abstract class DynamicMapLayer(initMapService: Boolean = true) : MapLayer(), Detectable {

    @Transient
    private var renderer: DynamicRenderer? = null

    /**
     * load() runs here, before any subclass property initializer.
     */
    init {
        if (initMapService) {
            load()
        }
    }

    /**
     * The map the layer draws, the one of its loaded service.
     */
    open fun getMap(): Map {
        // The cast throws when the service is null or is not a DynamicService.
        return (service as DynamicService).map
    }

    /**
     * The map the layer draws, for property access.
     */
    val map: Map
        /**
         * The Java getter is renamed, since getMap would clash with the function getMap().
         */
        @JvmName("currentMap")
        get() = getMap()

    override fun getMapRenderer(): MapRenderer? {
        return renderer
    }

    /**
     * The previous renderer, already taken off the surface by the caller, is released.
     */
    override fun createRendererImpl(mapController: MapController): MapRenderer {
        // At most one live renderer is kept per layer.
        renderer?.dispose()
        val newRenderer = DynamicRenderer(mapController)
        newRenderer.addMap(getMap())
        renderer = newRenderer
        return newRenderer
    }

    /**
     * Calling this again after removal does nothing more.
     */
    override fun removeRenderer() {
        renderer?.dispose()
        renderer = null
    }

    /**
     * Stops drawing the map, when it is replaced by another.
     */
    fun removeMap(map: Map) {
        renderer?.removeMap(map)
    }

    override fun onDispose() {
        removeRenderer()
    }
}
