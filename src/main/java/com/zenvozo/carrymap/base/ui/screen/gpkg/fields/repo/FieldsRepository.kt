/*
 * Keeps a GeoPackage layer's visible fields together with a list of pending fields added in
 * memory, and writes the pending ones into the layer's feature class on save. Reads load the layer
 * and block until loading ends, and any failure becomes null, false or an empty list rather than
 * an exception.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.fields.repo

import com.zenvozo.carrymap.base.core.manager.gpkg.model.ManagedField
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

class FieldsRepository(var mapLayer: GPKGMapLayer?) : IFieldsRepository {
    private var managedFields: List<ManagedField>? = null
    private var newFields: MutableList<ManagedField>? = null

    /**
     * Blocks in waitLoad until the layer finishes loading, and returns null when there is no
     * layer, when loading did not succeed, or when any step throws.
     */
    private fun getFeatureClass() : FeatureClass? {
        return try {
            if (mapLayer == null) {
                return null
            }
            val fc = mapLayer!!.run {
                load()
                waitLoad()
                if (!isLoad) {
                    null
                } else
                    featureLayer?.featureClass
            }
            fc
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The result lists the visible stored fields first, then the pending fields in the order they
     * were added.
     */
    override fun getFields(): List<ManagedField> {
        return try {
            managedFields?.let { allFields(it) } ?:
            allFields(groupList(getFeatureClass()?.allFields))
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun allFields(list: List<ManagedField>?): List<ManagedField> {
        val allFields = mutableListOf<ManagedField>()
        // With a null base list the pending fields are left out too, so the result is empty.
        list ?: return allFields
        allFields.addAll(list)
        newFields?.let {
            allFields.addAll(it)
        }
        return allFields
    }

    private fun groupList(fields: Array<Field>?) : List<ManagedField> {
        val list = ArrayList<ManagedField>()
        fields ?: return list
        fields.forEach {
            if (it.isVisible) {
                list.add(ManagedField(it))
            }
        }
        return list
    }

    override fun addField(): ManagedField {
        if (newFields == null) {
            newFields = arrayListOf()
        }
        val field = ManagedField()
        newFields!!.add(field)
        return field
    }

    override fun removeField(managedField: ManagedField?): Boolean {
        managedField?.let {
            newFields?.let {
                // Only pending fields can be removed here, so a field already stored in the
                // feature class gives false.
                if (it.isNotEmpty() && it.contains(managedField)) {
                    return it.remove(managedField)
                }
            }
        }
        return false
    }

    override fun saveNewFields() {
        val removeGroup = mutableListOf<ManagedField>()
        newFields ?: return
        try {
            val fc = getFeatureClass()
            newFields!!.forEach {
                // Entries that already wrap a stored field are skipped, and each new one becomes
                // an optional, visible field whose alias equals its name.
                if (it.field == null) {
                    val field = Field(it.name, it.type).apply {
                        setAliasName(it.name).setRequired(false).setVisible(true)
                    }
                    if (fc != null && fc.addField(field)) {
                        removeGroup.add(it)
                    }
                }
            }
        } catch (exception: Exception) {
            //ignore
        } finally {
            // This runs even after an exception, so fields the feature class accepted leave the
            // pending list while rejected ones stay for another try.
            newFields?.removeAll(removeGroup)
        }
    }

    override fun hasNewFields(): Boolean {
        // True only when at least one field is pending and every pending field has both a name and
        // a type, so two pending fields with one unnamed give false.
        val hasNewTable = newFields?.run { (isNotEmpty() && none { it.name == null || it.type == null }) } ?: false
        return hasNewTable
    }

}
