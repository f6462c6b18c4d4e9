package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreField
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.InplaceCodedValueDomain
import java.io.Serializable
import android.util.Pair as AndroidPair

/**
 * A field of a GeoPackage feature; its value is read from and written to the row being edited.
 */
class GpkgModel private constructor(
    private val storeField: StoreField,
    override val domain: InplaceCodedValueDomain?,
    override val symbolNames: List<Pair<String, String>>,
) : FieldItemModel() {

    /** A field whose values come from a coded value domain, or none. */
    constructor(storeField: StoreField, domain: InplaceCodedValueDomain?) :
            this(storeField, domain, emptyList())

    /** A field keyed by the layer categories: pairs of category name and value. */
    constructor(storeField: StoreField, categories: List<AndroidPair<String, Serializable>?>) :
            this(storeField, null, categories.filterNotNull().map { Pair(it.first, it.second.toString()) })

    override val field: Field
        get() = storeField.field

    /**
     * Nothing is cached: every read and write goes to the stored field, so a value set here is
     * already in the row being edited.
     */
    override var value: Serializable?
        get() = storeField.value
        set(value) {
            storeField.value = value
        }
}
