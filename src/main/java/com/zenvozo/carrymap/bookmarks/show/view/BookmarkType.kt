package com.zenvozo.carrymap.bookmarks.show.view

import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import java.io.Serializable

/**
 * Which bookmarks a screen handles: extent bookmarks, with the map extent seen at the time, or the
 * bookmarks of one feature map, with the feature at hand.
 */
sealed class BookmarkType : Serializable {

    /**
     * @property extent the map's extent in WGS84, or null when it is not known.
     */
    class EXTENT(val extent: Envelope?) : BookmarkType()

    /**
     * @property mapId the map the bookmarks belong to
     * @property featureName the feature's name, offered as the new bookmark's name
     * @property geoPoint the feature's point, where a new bookmark is placed
     */
    class FEATURE(
        val mapId: String,
        val featureName: String?,
        val geoPoint: GeoPoint?
    ) : BookmarkType()
}
