/*
 * Schema of a stored track: built-in name, shape and object-id fields, plus a required guid
 * string, a creation date and an integer geometry type.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.model

import com.zenvozo.carrymap.sdk.geodatabase.Field

internal class TrackFields {
    companion object {
        val name: Field = Field.NAME
        val shape: Field = Field.SHAPE
        val oid: Field = Field.OID
        val guid: Field =
            Field(
                "__GUID",
                Field.Type.STRING
            ).setRequired(true)
        val creationDate: Field = Field(
            "creation_date",
            Field.Type.DATE
        )
        val geometryType: Field =
            Field(
                "geometry_type",
                Field.Type.INTEGER
            )
        /**
         * Only name and creation date are custom fields; the extension getters read these two by
         * field name.
         */
        val customFields: Array<Field> = arrayOf(name, creationDate)
        val all: Array<Field> = arrayOf(oid, shape, name, guid, creationDate, geometryType)
    }
}
