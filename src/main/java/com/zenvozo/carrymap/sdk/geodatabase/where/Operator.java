package com.zenvozo.carrymap.sdk.geodatabase.where;

/**
 * Comparison operators of a where clause.
 */
public enum Operator {
    EQUAL("="),
    NOT_EQUAL("<>"),
    LESS("<"),
    LESS_OR_EQUAL("<="),
    GREATER(">"),
    GREATER_OR_EQUAL(">="),
    LIKE("LIKE");

    public final String sql;

    Operator(String sql) {
        this.sql = sql;
    }
}
