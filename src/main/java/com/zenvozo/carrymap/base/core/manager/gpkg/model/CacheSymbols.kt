package com.zenvozo.carrymap.base.core.manager.gpkg.model

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * The category last chosen for a feature of each layer during this run, by the layer's source,
 * so the next new feature of the layer starts in it.
 */
object CacheSymbols {

    private val values = ConcurrentHashMap<String, Serializable>()

    fun add(source: String, value: Serializable?) {
        // ConcurrentHashMap takes no null value, so null removes the layer's entry instead.
        if (value == null) values.remove(source) else values[source] = value
    }

    fun get(source: String): Serializable? = values[source]
}
