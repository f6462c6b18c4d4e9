package com.zenvozo.carrymap.bookmarks.create.model

import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import java.io.Serializable
import java.util.Calendar

/**
 * A saved place on the map: a point and scale to return to, with the extent seen when it was
 * saved for extent bookmarks.
 */
interface IBookmark : Serializable {
    val guid: String?
    var name: String?
    val point: GeoPoint?
    val scale: Double?
    val extent: BookmarkExtent?
    val creationDate: Calendar?
    var modificationDate: Calendar?
}
