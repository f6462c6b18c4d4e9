package com.zenvozo.carrymap.bookmarks.create.model

import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import java.util.Calendar

/**
 * An extent bookmark: the map's centre, scale and bounds saved under a name.
 */
data class Bookmark(
    override var name: String?,
    override val guid: String,
    override val creationDate: Calendar?,
    override var modificationDate: Calendar?,
    override val scale: Double?,
    override val point: GeoPoint?,
    override val extent: BookmarkExtent?
) : IBookmark {

    /**
     * The columns of the bookmarks table; the common ones are named as for feature bookmarks.
     */
    class Fields {

        companion object {
            val oidField = Field("oid", Field.Type.OID).setVisible(false)
            val guidField = Field("__GUID", Field.Type.STRING).setRequired(true)
            val creationDateField = Field("creation_date", Field.Type.DATE)
            val modificationDateField = Field("modification_date", Field.Type.DATE)
            val scaleField = Field("scale", Field.Type.DOUBLE)
            val xminField = Field("xmin", Field.Type.DOUBLE)
            val yminField = Field("ymin", Field.Type.DOUBLE)
            val xmaxField = Field("xmax", Field.Type.DOUBLE)
            val ymaxField = Field("ymax", Field.Type.DOUBLE)

            /**
             * Full schema, with oid first and the shape field second.
             */
            val all = arrayOf(
                oidField, Field.SHAPE, Field.NAME, guidField, creationDateField,
                modificationDateField, scaleField, xminField, yminField, xmaxField, ymaxField
            )
        }
    }
}
