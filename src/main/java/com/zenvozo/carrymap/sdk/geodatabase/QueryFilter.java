package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.common.PropertySet;
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 查询过滤器: the fields to read and the where clause rows must meet.
 */
public class QueryFilter {
    private final long handle;
    private final List<Field> fields = new ArrayList<>();
    private WhereClause whereClause;
    private List<QueryField> queryFields = new ArrayList<>();

    public QueryFilter() {
        handle = Native.QueryFilterCreate();
    }

    public long getHandle() {
        return handle;
    }

    public QueryFilter addField(Field field) {
        if (!fields.contains(field)) {
            fields.add(field);
            Native.QueryFilterAddField(handle, field.getName());
        }
        return this;
    }

    public QueryFilter addFields(Field[] fields) {
        for (Field field : fields) {
            addField(field);
        }
        return this;
    }

    public QueryFilter addFields(Collection<Field> fields) {
        for (Field field : fields) {
            addField(field);
        }
        return this;
    }

    /**
     * The fields asked for; empty means all fields.
     */
    public List<Field> getFields() {
        return fields;
    }

    /**
     * Computed columns to read instead of fields, such as values grouped by a field.
     */
    public List<QueryField> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryField> queryFields) {
        this.queryFields = queryFields == null ? new ArrayList<QueryField>() : queryFields;
        Native.QueryFilterSetQueryFields(handle, this.queryFields.toArray());
    }

    public WhereClause getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(WhereClause whereClause) {
        this.whereClause = whereClause;
        Native.QueryFilterSetWhereClause(handle, whereClause == null ? null : whereClause.getSql());
        if (whereClause != null) {
            PropertySet parameters = new PropertySet();
            List<Object> values = whereClause.getParameters();
            for (int i = 0; i < values.size(); i++) {
                parameters.setProperty("p" + i, values.get(i));
            }
            Native.QueryFilterSetParameters(handle, parameters.getHandle());
        }
    }
}
