package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.InplaceCodedValueDomain
import java.io.Serializable

/**
 * A field of the feature with its value, and the values it may take: the coded values of a
 * domain, or the categories (name to value) of the layer symbols.
 */
abstract class FieldItemModel : ListItemModel() {
    abstract val field: Field
    /**
     * Null when the field holds no value.
     */
    abstract var value: Serializable?

    val type: Field.Type
        get() = this.field.type

    /**
     * Null when the field has no coded value domain; subclasses that have one override it.
     */
    open val domain: InplaceCodedValueDomain?
        get() = null

    /** Category names paired with the value, as text, that selects them. */
    open val symbolNames: List<Pair<String, String>>
        get() = emptyList()

    /**
     * Whether null is an allowed value, so the value may be cleared.
     */
    val isFieldNullable: Boolean
        get() = this.field.isNullable
}
