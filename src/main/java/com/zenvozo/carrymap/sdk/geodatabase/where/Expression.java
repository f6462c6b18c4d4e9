package com.zenvozo.carrymap.sdk.geodatabase.where;

import com.zenvozo.carrymap.sdk.geodatabase.Field;

/**
 * The left side of a condition: a field, written as a quoted column name.
 */
public class Expression {
    private final Field field;

    public Expression(Field field) {
        this.field = field;
    }

    public Field getField() {
        return field;
    }

    public String toSql() {
        return "\"" + field.getName().replace("\"", "\"\"") + "\"";
    }
}
