/*
 * Builds the list of allowed values for an attribute field as value/id/name tuples, trying sources
 * in a fixed priority. getTuples first asks getDomainTuples, which checks whether the field is the
 * feature class's subtype field, then the coded-value domain of the current subtype, then the
 * layer's in-place coded-value domain. Only if all of these give null does it fall back to the
 * unique-value renderer's entries. Helpers return null rather than an empty list when they find
 * nothing, so a null result means no known value set for the field.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.InplaceCodedValueDomain

/**
 * value keeps the raw typed value, id is its toString form, and name is the label shown for it.
 */
class PossibleTuple(
    val value: Any,
    val id: String,
    val name: String
) {
    companion object {
        fun getTuples(field: Field, currentSubtypeCode: Int?, featureLayer: FeatureLayer): List<PossibleTuple>? {
            val domainTuples = getDomainTuples(field, currentSubtypeCode, featureLayer)
            if (domainTuples != null) return domainTuples

            return getUniqueValuesTuples(field, featureLayer)
        }

        private fun getUniqueValuesTuples(field: Field, featureLayer: FeatureLayer): List<PossibleTuple>? {
            val renderer = featureLayer.getRenderer(ShapeRenderer::class.java)
            val symbolAssigner = renderer.symbolAssigner
            if (symbolAssigner is UniqueValueSymbolAssigner) {
                // A renderer keyed on more or fewer than one field cannot be matched to this
                // single field, so it yields null.
                if (symbolAssigner.fieldNamesCount != 1) {
                    return null
                }
                val fieldName = field.name
                if (fieldName != symbolAssigner.getFieldName(0)) {
                    return null
                }

                val tuples = ArrayList<PossibleTuple>()
                for (i in 0 until symbolAssigner.entryCount) {
                    val value = symbolAssigner.getEntryValue(i)
                    val name = symbolAssigner.getEntryName(i)
                    // Entries with a null value are skipped, so the result can be shorter than
                    // entryCount.
                    value?.run {
                        tuples.add(PossibleTuple(value, value.toString(), name))
                    }
                }
                if (tuples.isEmpty()) {
                    return null
                }
                return tuples
            }
            return null
        }

        private fun getDomainTuples(field: Field, currentCode: Int?, featureLayer: FeatureLayer): List<PossibleTuple>? {
            val subtypeTuples = getSubtypeTuples(field, featureLayer)
            if (subtypeTuples != null) return subtypeTuples

            // Reached only when the field is not the subtype field itself.
            val subtypeChildTuples = getSubtypeChildTuples(field, currentCode, featureLayer)
            if (subtypeChildTuples != null) return subtypeChildTuples

            val domain = featureLayer.getInplaceCodedValueDomain(field)
            if (domain != null)
                return getCodedValueDomainTuples(domain)
            else
                return null
        }

        private fun getSubtypeTuples(field: Field, featureLayer: FeatureLayer): List<PossibleTuple>? {
            val featureClass = featureLayer.featureClass

            featureClass?.subtypeField?.let { fieldName ->
                if (fieldName.isEmpty()) {
                    return null
                }
                if (field.name != fieldName) {
                    return null
                }
                val tuples = ArrayList<PossibleTuple>()
                val count = featureClass.subtypeCount
                for (i in 0 until count) {
                    val code = featureClass.getSubtypeCode(i)
                    // A subtype without a name gets an empty label.
                    val name = featureClass.getSubtypeName(code) ?: ""
                    tuples.add(PossibleTuple(code, code.toString(), name))
                }
                // This list is returned even when subtypeCount is 0, and an empty non-null list
                // stops getTuples from trying domains or the renderer.
                return tuples
            }
            return null
        }

        private fun getSubtypeChildTuples(field: Field, currentCode: Int?, featureLayer: FeatureLayer): List<PossibleTuple>? {
            val featureClass = featureLayer.featureClass

            featureClass?.subtypeField?.let { fieldName ->
                if (fieldName.isEmpty() || currentCode == null) {
                    return null
                }
                field.name?.let { name ->
                    val domain = featureClass.getSubtypeDomain(currentCode, name)
                    // Any other domain type falls through to null.
                    if (domain is InplaceCodedValueDomain) {
                        return getCodedValueDomainTuples(domain)
                    }
                }
            }

            return null
        }

        private fun getCodedValueDomainTuples(codedDomain: InplaceCodedValueDomain): List<PossibleTuple>? {
            val codeCount = codedDomain.codeCount
            val tuples = ArrayList<PossibleTuple>()
            for (i in 0 until codeCount) {
                val value = codedDomain.getCodeValue(i)
                val name = codedDomain.getCodeName(i)
                // Codes missing either a value or a name are dropped; for example, three codes
                // with one null name give two tuples.
                if (value != null && name != null) {
                    tuples.add(PossibleTuple(value, value.toString(), name))
                }
            }
            if (tuples.isEmpty()) {
                return null
            }
            return tuples
        }
    }
}
