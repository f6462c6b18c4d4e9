/*
 * Describes a bookmark pinned to a map point, along with the geodatabase fields used to store
 * bookmarks. The guid comes from objectGUID, or from a new random UUID when objectGUID is null.
 * The scale is copied from planarScale, and the extent is always null.
 */
package com.zenvozo.carrymap.bookmarks.create.model

import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import java.util.Calendar
import java.util.UUID

data class FeatureBookmark(
    override var point: GeoPoint,
    override var name: String?,
    var planarScale: Double?,
    var objectGUID: String?
) : IBookmark {

    /**
     * This is computed once at construction. Because it is declared in the class body, it is not
     * part of the data class's equals, hashCode or copy, so copy() with a null objectGUID produces
     * a different random guid.
     */
    override val guid: String = objectGUID ?: UUID.randomUUID().toString()
    /**
     * The value is captured at construction, so later changes to planarScale do not change scale.
     */
    override val scale: Double? = planarScale
    override val extent: BookmarkExtent? = null
    override var creationDate: Calendar? = null
    override var modificationDate: Calendar? = null

    class Fields {

        companion object {
            val name = Field.NAME
            val oid = Field("oid", Field.Type.OID).setVisible(false)
            val guid = Field("__GUID", Field.Type.STRING).setRequired(true)
            val mapID = Field("mapId", Field.Type.STRING)
            val creationDate = Field("creation_date", Field.Type.DATE)
            val modificationDate = Field("modification_date", Field.Type.DATE)
            val scale = Field("scale", Field.Type.DOUBLE)
            /**
             * This list holds the six descriptive fields, without oid or SHAPE.
             */
            val main = arrayOf(name, guid, mapID, creationDate, modificationDate, scale)
            /**
             * There are eight fields in total: oid first, then SHAPE, then the six from main in
             * order.
             */
            val all = arrayOf(oid, Field.SHAPE) + main
        }

    }

}
