package com.zenvozo.carrymap.base.core.manager.clouds.gallery

import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem
import java.util.concurrent.ConcurrentHashMap

/**
 * Gallery details of the maps found in the catalog during this run, by the name of the map's
 * source, so items built again later get them at once.
 */
object GalleryManager {

    /**
     * Concurrent, so items built on different threads can put and get at the same time. Kept only
     * in memory, so it is empty again after a restart.
     */
    private val infos = ConcurrentHashMap<String, GalleryInfoModel>()

    @JvmStatic
    fun put(item: CMItem, info: GalleryInfoModel) {
        // Keyed by the source's name, so a later entry for the same name replaces the earlier one;
        // get must be asked with that name.
        infos[item.source.name] = info
    }

    @JvmStatic
    fun get(name: String): GalleryInfoModel? = infos[name]
}
