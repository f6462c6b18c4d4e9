/*
 * Describes one column of a query: its expression, alias, selection, grouping, aggregate, ordering
 * and type hint, all mutable with defaults. The apply methods set the enums from raw integer
 * codes. The companion builds a grouped single-field query that returns a table field's distinct
 * values as a Cursor.
 */
package com.zenvozo.carrymap.sdk.geodatabase

import android.util.Log

class QueryField {
    var alias: String = ""

    var expression: String = ""

    var select: Boolean = true

    var groupBy: Boolean = false

    var aggregationFunction: AggregateFunction = AggregateFunction.NONE

    var orderBy: OrderBy = OrderBy.NONE

    var typeHint: Field.Type = Field.Type.UNDEFINED

    enum class AggregateFunction(val value: Int) {
        NONE(0),

        COUNT(1),

        MIN(2),

        MAX(3),

        SUM(4),

        AVERAGE(5),

        EXTENT(6)
    }

    enum class OrderBy(val value: Int) {
        NONE(0),
        ASC_NULLS_FIRST(1),
        ASC_NULLS_LAST(2),
        DESC_NULLS_FIRST(3),
        DESC_NULLS_LAST(4),
    }

    fun applyAggregationFunction(value: Int) {
        // Looks the code up by value rather than ordinal; an unknown code returns early and keeps
        // the current aggregate, so 9 leaves NONE.
        val func = AggregateFunction.values().firstOrNull { it.value == value } ?: return
        aggregationFunction = func
    }

    fun applyOrderBy(value: Int) {
        val by = OrderBy.values().firstOrNull { it.value == value } ?: return
        orderBy = by
    }

    fun applyTypeHint(value:Int){
        // Unlike the other apply methods this one matches the ordinal, so it depends on
        // Field.Type's declaration order; out-of-range codes are ignored.
        val type = Field.Type.values().firstOrNull { it.ordinal == value }?:return
        typeHint =type
    }

    companion object {
        fun parseUniqueValues(table: Table?, fieldName: String): Cursor? {
            table ?: return null
            table.getField(fieldName) ?: return null
            val queryField = QueryField().apply {
                this.alias = fieldName
                this.groupBy = true
                this.expression = fieldName
            }
            val filter = QueryFilter().apply { this.queryFields = listOf(queryField) }

            // Any exception from select is logged and turned into null, the same result as a
            // missing table or field.
            return try {
                table.select(filter)
            } catch (e: Exception) {
                Log.e("eLiteMap", "QueryField parseUniqueValues: exception = " + e.localizedMessage)
                null
            }
        }
    }
}
