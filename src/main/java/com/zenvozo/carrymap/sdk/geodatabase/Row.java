package com.zenvozo.carrymap.sdk.geodatabase;

import java.util.Arrays;
import java.util.List;

/**
 * 行: the values of one record, in the order of its fields.
 */
public class Row {
    private final List<Field> fields;
    private final Object[] values;
    private final long oid;
    private boolean disposed;

    public Row(List<Field> fields, Object[] values, long oid) {
        this.fields = fields;
        this.values = values;
        this.oid = oid;
    }

    public long getOid() {
        return oid;
    }

    public List<Field> getFields() {
        return fields;
    }

    public int getFieldIndex(Field field) {
        return fields.indexOf(field);
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public Object getValue(int index) {
        if (index < 0 || index >= values.length) {
            return null;
        }
        return values[index];
    }

    public Object getValue(Field field) {
        return getValue(getFieldIndex(field));
    }

    public Object getValue(String name) {
        return getValue(getFieldIndex(name));
    }

    public void dispose() {
        if (!disposed) {
            disposed = true;
            Arrays.fill(values, null);
        }
    }
}
