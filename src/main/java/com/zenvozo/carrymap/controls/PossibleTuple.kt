/*
 * Finds the selectable values for a field of a feature layer. It tries four sources in turn, and
 * the first one that yields anything wins: the subtype list when the field is the subtype field,
 * then the current subtype's coded-value domain, then the layer's coded-value domain, then the
 * unique-value entries of the layer's renderer. Each tuple keeps the raw value, its toString as
 * id, and a display name. The result also records which TupleSource produced the tuples.
 */
package com.zenvozo.carrymap.controls

import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.InplaceCodedValueDomain

class PossibleTuple(val value: Any, val id: String, val name: String) {

    companion object {
        /**
         * Returns null when no source yields tuples. Unique values are consulted only when every
         * domain-based source returns null.
         */
        fun getTuples(
            field: Field, currentSubtypeCode: Int?, featureLayer: FeatureLayer,
            allowEmptySubTypes: Boolean = true
        ): PossibleResult? {

            var result = getDomainTuples(
                field, currentSubtypeCode, featureLayer, allowEmptySubTypes
            )

            if (result == null) {

                result = getUniqueValuesTuples(field, featureLayer)

            }

            return result

        }

        private fun getUniqueValuesTuples(
            field: Field,
            featureLayer: FeatureLayer
        ): PossibleResult? {

            // Only unique-value symbology is used, and any other assigner type returns null.
            val assigner =
                featureLayer.getRenderer(ShapeRenderer::class.java)
                    .symbolAssigner as? UniqueValueSymbolAssigner
                    ?: return null

            // A renderer keyed on several fields cannot map entries to a single field, so it is
            // rejected.
            if (assigner.fieldNamesCount != 1)
                return null

            if (field.name != assigner.getFieldName(0))
                return null

            val tuples = arrayListOf<PossibleTuple>()
            for (i in 0 until assigner.getEntryCount()) {

                val valueObj = assigner.getEntryValue(i)
                val nameObj = assigner.getEntryName(i)

                // Entries without a value are skipped; a present value without a name gets an
                // empty caption.
                if (valueObj != null)
                    tuples.add(PossibleTuple(valueObj, valueObj.toString(), nameObj ?: ""))

            }

            // An empty list becomes null, so the caller gets no result rather than an empty one.
            if (tuples.isEmpty())
                return null

            return PossibleResult(TupleSource.UNIQUE_VALUES, tuples)

        }

        private fun getDomainTuples(
            field: Field, currentCode: Int?, featureLayer: FeatureLayer,
            allowEmptySubTypes: Boolean
        ): PossibleResult? {

            val subtypeTuples = getSubtypeTuples(field, featureLayer)

            // An empty subtype list is only accepted when allowEmptySubTypes is set
            if (subtypeTuples != null &&
                (subtypeTuples.size == 0 && allowEmptySubTypes || subtypeTuples.size > 0)
            ) return PossibleResult(TupleSource.SUBTYPE, subtypeTuples)

            // This is reached when the field is not the subtype field, or when its subtype list is
            // empty and allowEmptySubTypes is false.
            val subChildTuples = getSubtypeChildTuples(field, currentCode, featureLayer)
            if (subChildTuples != null)
                return PossibleResult(TupleSource.SUBTYPE_CHILD, subChildTuples)

            var domain: InplaceCodedValueDomain? = null

            // A failing lookup is treated as no domain, so getTuples falls through to unique
            // values.
            try {
                domain = featureLayer.getInplaceCodedValueDomain(field)
            } catch (ignored: Exception) {
            }

            if (domain == null) return null

            val possibleTuples = this.getCodedValueDomainTuples(domain) ?: return null

            return PossibleResult(TupleSource.DOMAIN, possibleTuples)
        }

        private fun getSubtypeTuples(field: Field, featureLayer: FeatureLayer):
                List<PossibleTuple>? {

            val featureClass = featureLayer.featureClass ?: return null

            val subtypeField = featureClass.subtypeField
            if (subtypeField == null || subtypeField.isEmpty()) return null
            if (field.name != subtypeField) return null

            val tuples = arrayListOf<PossibleTuple>()
            // The index is used only to fetch the code, and the name is then looked up by that
            // code. A missing name becomes an empty caption, so code 3 with no name gives the id
            // "3" and the name "".
            for (index in 0 until featureClass.subtypeCount) {
                val code = featureClass.getSubtypeCode(index)
                var name = featureClass.getSubtypeName(code)

                if (name == null) name = ""

                tuples.add(PossibleTuple(code, code.toString(), name))
            }

            // This list can be empty when the class has no subtypes, and getDomainTuples decides
            // whether to accept it.
            return tuples
        }

        private fun getSubtypeChildTuples(
            field: Field,
            currentCode: Int?,
            featureLayer: FeatureLayer
        ): List<PossibleTuple>? {

            val featureClass = featureLayer.featureClass ?: return null

            val subtypeField = featureClass.subtypeField
            if (subtypeField == null || subtypeField.isEmpty()) return null

            // Without a current subtype code there is no subtype-specific domain to read.
            val code = currentCode ?: return null

            val fieldName = field.name ?: return null

            // Only an in-place coded-value domain is used for this subtype and field, and any
            // other kind returns null.
            val domain =
                featureClass.getSubtypeDomain(code, fieldName)
                        as? InplaceCodedValueDomain ?: return null

            return getCodedValueDomainTuples(domain)
        }

        private fun getCodedValueDomainTuples(
            codedDomain: InplaceCodedValueDomain
        ): List<PossibleTuple>? {

            val count = codedDomain.codeCount

            val tuples = arrayListOf<PossibleTuple>()
            for (i in 0 until count) {
                val code = codedDomain.getCodeValue(i)
                val name = codedDomain.getCodeName(i)
                // Entries missing a code or a name are dropped entirely, whereas unique values
                // keep entries that have no name.
                if (code == null || name == null) continue
                tuples.add(PossibleTuple(code, code.toString(), name))
            }

            // Returning null instead of an empty list makes both callers fall through to the next
            // source.
            if (tuples.isEmpty()) return null

            return tuples
        }
    }
}
