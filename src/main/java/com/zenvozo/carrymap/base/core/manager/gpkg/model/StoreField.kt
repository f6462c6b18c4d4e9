package com.zenvozo.carrymap.base.core.manager.gpkg.model

import com.zenvozo.carrymap.sdk.geodatabase.Field
import java.io.Serializable

/**
 * A field of a feature being viewed or edited: its value is read from and written to the
 * feature's row; without a row there is no value.
 */
class StoreField(private val storeRow: StoreRow?, val field: Field) : Serializable {

    /**
     * Nothing is held here: each read goes to the row, and a value that is not Serializable reads
     * as null.
     */
    var value: Serializable?
        get() = storeRow?.getValue(this.field) as? Serializable
        set(value) {
            // Without a row the value is dropped.
            storeRow?.setValue(this.field, value)
        }
}
