package com.zenvozo.carrymap.base.core.model

/**
 * File formats a GeoPackage layer can be shared in.
 */
enum class FormatLayerType {
    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    GPKG,
    KMZ,
    SHAPE,
    GPX
}
