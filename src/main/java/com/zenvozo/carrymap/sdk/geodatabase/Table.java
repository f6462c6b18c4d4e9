package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geodatabase.where.Expression;
import com.zenvozo.carrymap.sdk.geodatabase.where.Operator;
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 属性表: rows of values under named fields, each row with its object id.
 */
public class Table extends DataSet {

    public Table(long handle) {
        super(handle);
    }

    public int getFieldCount() {
        return Native.TableGetFieldCount(handle);
    }

    public Field getField(int index) {
        long field = Native.TableGetFieldByIdx(handle, index);
        return field == 0 ? null : Field.fromHandle(field);
    }

    public Field getField(String name) {
        long field = Native.TableGetFieldByName(handle, name);
        return field == 0 ? null : Field.fromHandle(field);
    }

    public Field[] getAllFields() {
        int count = getFieldCount();
        List<Field> fields = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Field field = getField(i);
            if (field != null) {
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * The object id field of this table.
     */
    public Field getFieldOID() {
        String name = Native.TableGetOIDFieldName(handle);
        return name == null ? Field.OID : new Field(name, Field.Type.OID);
    }

    public boolean addField(Field field) {
        return Native.TableAddField(handle, field.toHandle());
    }

    /**
     * The fields of the types asked for.
     *
     * @param visibleOnly true to leave out the hidden fields
     */
    public List<Field> selectFields(Field[] fields, boolean visibleOnly, Field.Type... types) {
        List<Field> result = new ArrayList<>();
        List<Field.Type> wanted = Arrays.asList(types);
        for (Field field : fields) {
            if ((!visibleOnly || field.isVisible()) && wanted.contains(field.getType())) {
                result.add(field);
            }
        }
        return result;
    }

    /**
     * The spatial reference geometry values are read and written in; none for a plain table.
     */
    protected SpatialReference getRowsSpatialReference() {
        return null;
    }

    /**
     * The rows the filter selects, with the fields it asks for: its query fields, else its
     * fields, else all fields.
     */
    public Cursor search(QueryFilter filter) {
        List<Field> fields;
        if (filter != null && !filter.getQueryFields().isEmpty()) {
            fields = new ArrayList<>();
            for (QueryField queryField : filter.getQueryFields()) {
                String name = queryField.getAlias().isEmpty() ? queryField.getExpression() : queryField.getAlias();
                fields.add(new Field(name, queryField.getTypeHint()));
            }
        } else if (filter != null && !filter.getFields().isEmpty()) {
            fields = filter.getFields();
        } else {
            fields = Arrays.asList(getAllFields());
        }
        long cursor = Native.TableSearch(handle, filter == null ? 0 : filter.getHandle());
        Cursor rows = new Cursor(cursor, fields, getRowsSpatialReference());
        rows.oidFieldName = Native.TableGetOIDFieldName(handle);
        return rows;
    }

    public Cursor select(QueryFilter filter) {
        return search(filter);
    }

    /**
     * Every row with every field.
     */
    public Cursor getRows() {
        return getRows(null);
    }

    /**
     * The rows meeting the condition, with every field; all rows for none.
     */
    public Cursor getRows(WhereClause whereClause) {
        QueryFilter filter = new QueryFilter();
        filter.addFields(getAllFields());
        filter.setWhereClause(whereClause);
        return search(filter);
    }

    public Row getRow(long oid) {
        Cursor cursor = search(oidFilter(oid));
        try {
            return cursor.getFirst();
        } finally {
            cursor.dispose();
        }
    }

    protected QueryFilter oidFilter(long oid) {
        QueryFilter filter = new QueryFilter();
        filter.addFields(getAllFields());
        filter.setWhereClause(new WhereClause(new Expression(getFieldOID()), Operator.EQUAL, oid));
        return filter;
    }


    /**
     * Turns a value into what the engine stores: geometry as WKB in this table's reference.
     */
    protected Object toStored(Object value) {
        if (value instanceof Geometry) {
            Geometry geometry = (Geometry) value;
            SpatialReference reference = getRowsSpatialReference();
            if (reference != null) {
                geometry = geometry.castToProjection(reference);
            }
            return Native.GeometryToWkb(geometry.getHandle());
        }
        return value;
    }

    private String[] names(Map<Field, ?> values) {
        String[] names = new String[values.size()];
        int i = 0;
        for (Field field : values.keySet()) {
            names[i++] = field.getName();
        }
        return names;
    }

    private Object[] stored(Map<Field, ?> values) {
        Object[] result = new Object[values.size()];
        int i = 0;
        for (Object value : values.values()) {
            result[i++] = toStored(value);
        }
        return result;
    }

    /**
     * Inserts a row and gives its object id.
     */
    public long insert(Map<Field, ?> values) {
        return Native.TableInsert(handle, names(values), stored(values));
    }

    public void update(long oid, Map<Field, ?> values) {
        Native.TableUpdate(handle, oid, names(values), stored(values));
    }

    public void update(long oid, Field field, Object value) {
        Native.TableUpdate(handle, oid, new String[]{field.getName()}, new Object[]{toStored(value)});
    }

    public void delete(QueryFilter filter) {
        Native.TableDelete(handle, filter == null ? 0 : filter.getHandle());
    }

    public void delete(long oid) {
        delete(oidFilter(oid));
    }

    public boolean hasSubtype() {
        return Native.TableHasSubtype(handle);
    }

    public int getSubtypeCount() {
        return Native.TableGetSubtypeCount(handle);
    }

    public int getSubtypeCode(int index) {
        return Native.TableGetSubtypeCode(handle, index);
    }

    /**
     * The field holding each row's subtype code, null when the table has no subtypes.
     */
    public String getSubtypeField() {
        return Native.TableGetSubtypeField(handle);
    }

    /**
     * The subtype code new rows get.
     */
    public int getSubtypeDefaultCode() {
        return Native.TableGetSubtypeDefaultCode(handle);
    }

    public String getSubtypeName(int code) {
        return Native.TableGetSubtypeName(handle, code);
    }

    public InplaceCodedValueDomain getSubtypeDomain(int code, String fieldName) {
        long domain = Native.TableGetSubtypeDomain(handle, code, fieldName);
        return domain == 0 ? null : new InplaceCodedValueDomain(domain);
    }

    public Object getSubtypeDefaultValue(int code, String fieldName) {
        return Native.TableGetSubtypeDefaultValue(handle, code, fieldName);
    }
}
