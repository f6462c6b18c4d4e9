package com.zenvozo.carrymap.base.ui.screen.gpkg.fields.repo

import com.zenvozo.carrymap.base.core.manager.gpkg.model.ManagedField

/**
 * The fields of a layer: the stored ones and the new ones that wait to be saved.
 */
interface IFieldsRepository {

    /**
     * Stored fields together with the new ones that wait to be saved.
     */
    fun getFields(): List<ManagedField>

    /** Adds an empty new field and returns it. */
    fun addField(): ManagedField

    /** Drops a new field; false when the field is not a new one. */
    fun removeField(managedField: ManagedField?): Boolean

    /** Writes the complete new fields into the layer. */
    fun saveNewFields()

    /** True when there are new fields and each has a name and a type. */
    fun hasNewFields(): Boolean
}
