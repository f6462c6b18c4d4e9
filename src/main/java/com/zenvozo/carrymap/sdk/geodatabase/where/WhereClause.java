package com.zenvozo.carrymap.sdk.geodatabase.where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A where clause of conditions joined by AND. Values are never written into the SQL: each one is
 * a named parameter (:p0, :p1, ...) handed to the engine beside the text.
 */
public class WhereClause {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> parameters = new ArrayList<>();

    public WhereClause(Expression expression, Object value) {
        this(expression, Operator.EQUAL, value);
    }

    public WhereClause(Expression expression, Operator operator, Object value) {
        append(expression, operator, value);
    }

    private WhereClause(WhereClause other) {
        sql.append(other.sql);
        parameters.addAll(other.parameters);
    }

    private void append(Expression expression, Operator operator, Object value) {
        if (value == null) {
            sql.append(expression.toSql()).append(operator == Operator.EQUAL ? " IS NULL" : " IS NOT NULL");
            return;
        }
        sql.append(expression.toSql()).append(' ').append(operator.sql).append(" :p").append(parameters.size());
        parameters.add(value);
    }

    /**
     * A new clause that holds this one and the given condition; this one stays as it is.
     */
    public WhereClause and(Expression expression, Operator operator, Object value) {
        WhereClause result = new WhereClause(this);
        result.sql.insert(0, '(').append(") AND (");
        result.append(expression, operator, value);
        result.sql.append(')');
        return result;
    }

    public String getSql() {
        return sql.toString();
    }

    /**
     * Values by position: parameter :pN is the N-th.
     */
    public List<Object> getParameters() {
        return Collections.unmodifiableList(parameters);
    }

    @Override
    public String toString() {
        return getSql();
    }
}
