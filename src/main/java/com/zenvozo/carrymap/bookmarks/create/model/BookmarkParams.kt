package com.zenvozo.carrymap.bookmarks.create.model

import com.zenvozo.carrymap.sdk.geometry.GeoPoint

/**
 * 书签参数
 * @property geoPoint GeoPoint?
 * @property scale Double?
 * @property extent BookmarkExtent?
 * @constructor
 */
class BookmarkParams(
    val geoPoint: GeoPoint?,
    val scale: Double?,
    val extent: BookmarkExtent?
)
