package com.zenvozo.carrymap.bookmarks.create.model

import com.zenvozo.carrymap.sdk.geometry.GeoPoint

/**
 * What the map shows when an extent bookmark is saved: its centre, scale and bounds.
 */
class ExtentBookmarkParams(
    val geoPoint: GeoPoint?,
    val scale: Double,
    val extent: BookmarkExtent
)
