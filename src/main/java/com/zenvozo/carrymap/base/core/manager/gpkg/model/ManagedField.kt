package com.zenvozo.carrymap.base.core.manager.gpkg.model

import com.zenvozo.carrymap.sdk.geodatabase.Field
import java.io.Serializable

/**
 * A field on the fields screen: a field of the layer, or a new one still being named and typed,
 * which has no field yet.
 */
class ManagedField @JvmOverloads constructor(val field: Field? = null) : Serializable {

    /**
     * Copied once from the field: edits here never reach the field, and a new field starts with
     * both null.
     */
    var name: String? = field?.name

    var type: Field.Type? = field?.type
}
