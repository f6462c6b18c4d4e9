/*
 * Turns the engine's cursor into an Iterable of Row values, reading one row ahead. peek fetches at
 * most one row per step and caches it in next, so hasNext, getFirst and isEmpty can be called any
 * number of times without moving on. Only the iterator's next clears fetched, so the following
 * peek reads another row. Every iterator shares this one position. readRow converts the raw engine
 * values by each field's type.
 */
package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 游标 over the rows a search found. It can be walked once.
 */
public class Cursor implements Iterable<Row> {
    private long handle;
    private final List<Field> fields;
    private final SpatialReference spatialReference;
    private Row next;
    private boolean fetched;
    /** The table's object id field: a row keeps its id when the search leaves that field out. */
    String oidFieldName;

    Cursor(long handle, List<Field> fields, SpatialReference spatialReference) {
        this.handle = handle;
        this.fields = fields;
        this.spatialReference = spatialReference;
    }

    private Row peek() {
        if (!fetched) {
            fetched = true;
            next = null;
            // A disposed cursor has handle 0 and yields no rows instead of calling the engine.
            if (handle != 0 && Native.CursorMoveNext(handle)) {
                next = readRow();
            }
        }
        return next;
    }

    private Row readRow() {
        Object[] raw = Native.CursorGetRow(handle);
        Object[] values = new Object[fields.size()];
        long oid = -1;
        for (int i = 0; i < values.length; i++) {
            // A missing or short raw array fills the remaining fields with null.
            Object value = raw != null && i < raw.length ? raw[i] : null;
            Field field = fields.get(i);
            if (field.getType() == Field.Type.GEOMETRY) {
                // Shapes come either as WKB bytes or as an engine geometry handle; both become a
                // Geometry in the search's spatial reference.
                if (value instanceof byte[]) {
                    value = new Geometry(Native.GeometryFromWkb((byte[]) value), spatialReference);
                } else if (value instanceof Long) {
                    value = new Geometry((Long) value, spatialReference);
                }
            } else if (field.getType() == Field.Type.BLOB && value instanceof byte[]) {
                value = new ByteArrayInputStream((byte[]) value);
            } else if (field.getType() == Field.Type.OID && value instanceof Number) {
                oid = ((Number) value).longValue();
                value = oid;
            }
            values[i] = value;
        }
        // When no OID field was read, the id is fetched by name. A row with neither keeps oid -1.
        Object id = oid == -1 && oidFieldName != null ? Native.CursorGetValue(handle, oidFieldName) : null;
        if (id instanceof Number) {
            oid = ((Number) id).longValue();
        }
        return new Row(fields, values, oid);
    }

    /**
     * The first row, null when there is none.
     */
    public Row getFirst() {
        return peek();
    }

    public boolean isEmpty() {
        return peek() == null;
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return peek() != null;
            }

            @Override
            public Row next() {
                Row row = peek();
                if (row == null) {
                    throw new NoSuchElementException();
                }
                // Marks the row consumed so the next peek moves the engine cursor.
                fetched = false;
                return row;
            }
        };
    }

    public void dispose() {
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }
}
