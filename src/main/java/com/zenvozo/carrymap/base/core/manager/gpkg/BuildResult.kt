package com.zenvozo.carrymap.base.core.manager.gpkg

import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner

/**
 * Categories built for a field: the assigner holding them, and whether the field had more unique
 * values than categories could be made for.
 */
class BuildResult @JvmOverloads constructor(
    val symbolAssigner: UniqueValueSymbolAssigner,
    val isTruncatedResult: Boolean = false,
)
