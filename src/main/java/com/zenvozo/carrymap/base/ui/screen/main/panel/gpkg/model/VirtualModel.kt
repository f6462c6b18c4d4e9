package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

import com.zenvozo.carrymap.sdk.geodatabase.Field
import java.io.Serializable

/**
 * A value computed from the geometry (length, area, height), shown like a field that cannot be
 * edited.
 */
class VirtualModel(name: String, text: String) : FieldItemModel() {
    /**
     * Built not editable, so it cannot be changed like a stored field.
     */
    override val field: Field = Field(name, Field.Type.STRING).setEditable(false)

    /**
     * Holds the given text; nothing writes it back to a row.
     */
    override var value: Serializable? = text
}
