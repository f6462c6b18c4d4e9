package com.zenvozo.carrymap.sdk.geodatabase

import com.zenvozo.carrymap.sdk.Native

object SqlExpressions {
    /**
     * Evaluates the SQL expression on a row with specific attributes and returns the single result value.
     *
     * @param expression The SQL expression to be evaluated
     * @param attributes Attribute map used in the SQL expression
     * @return The result of evaluating the provided SQL expression
     */
    @JvmStatic
    fun evaluateScalar(expression: String, attributes: Map<String, Any>): Any? {
        // Keys and values go over as two parallel arrays. Both come from the same map, so their
        // iteration order pairs them.
        return Native.SqlExpressionsEvaluateScalar(
            expression,
            attributes.keys.toTypedArray(),
            attributes.values.toTypedArray(),
        )
    }
}
