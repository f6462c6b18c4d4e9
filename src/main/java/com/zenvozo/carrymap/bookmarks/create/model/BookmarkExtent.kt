package com.zenvozo.carrymap.bookmarks.create.model

import java.io.Serializable

/**
 * The bounds of the map seen when an extent bookmark was saved, in WGS84; NaN or null where they
 * could not be read.
 */
data class BookmarkExtent(
    val xmin: Double?,
    val ymin: Double?,
    val xmax: Double?,
    val ymax: Double?
) : Serializable
