package com.zenvozo.carrymap.bookmarks.create.model

import com.zenvozo.carrymap.sdk.geometry.GeoPoint

/**
 * The point of a feature to bookmark and the map's planar scale when it is saved.
 */
class FeatureBookmarkParams(
    val geoPoint: GeoPoint,
    val scale: Double
)
