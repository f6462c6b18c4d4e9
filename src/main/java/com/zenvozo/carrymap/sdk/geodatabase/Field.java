/*
 * Field descriptions are plain Java values. fromHandle copies an engine field into a new Field,
 * and toHandle builds a fresh engine field from one, so changing a Field does not change an engine
 * field already built from it. Only the name and type are fixed; the other settings have chained
 * setters. Visibility and editability are never sent to the engine. The domain is read by
 * fromHandle but is not written by toHandle.
 */
package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.Native;

import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;

/**
 * 字段描述. Fields are equal when their names are equal, ignoring case, so a field read from a
 * table finds the value stored under a field built by hand. The setters return the field, so a
 * description can be built in one expression.
 */
public class Field implements Serializable {
    private static final long serialVersionUID = -1938504921716530553L;

    /**
     * Field types; code is the engine's.
     */
    public enum Type {
        UNDEFINED(0),
        SMALL_INTEGER(1),
        INTEGER(2),
        BIG_INTEGER(3),
        SINGLE(4),
        DOUBLE(5),
        STRING(6),
        DATE(7),
        OID(8),
        GEOMETRY(9),
        BLOB(10),
        RASTER(11),
        GUID(12),
        BOOLEAN(13),
        ANNOTATION(14);

        public final int code;

        Type(int code) {
            this.code = code;
        }

        /**
         * Unknown engine codes map to UNDEFINED rather than failing.
         */
        public static Type fromCode(int code) {
            for (Type type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * Equality goes by name only, so new Field("FID", Type.INTEGER) equals OID even though its
     * type differs.
     */
    public static final Field OID = new Field("fid", Type.OID).setRequired(true);
    public static final Field SHAPE = new Field("geom", Type.GEOMETRY);
    public static final Field NAME = new Field("Name", Type.STRING);

    private final String name;
    private final Type type;
    private String aliasName;
    private int length;
    /**
     * Fields accept null unless setRequired(true) is called; OID is the only constant built as
     * required.
     */
    private boolean nullable = true;
    private boolean visible = true;
    private boolean editable;
    private String defaultValueExpression;
    /**
     * Transient: a deserialised field has no domain.
     */
    private transient InplaceCodedValueDomain domain;

    public Field(String name, Type type) {
        this.name = name;
        this.type = type;
        // Object id fields start read-only, but setEditable can still change that.
        this.editable = type != Type.OID;
    }

    /**
     * Reads a field the engine gave.
     */
    static Field fromHandle(long handle) {
        String name = Native.FieldGetName(handle);
        // A null name from the engine becomes "" so the field still has a name to compare.
        Field field = new Field(name == null ? "" : name, Type.fromCode(Native.FieldGetType(handle)));
        field.aliasName = Native.FieldGetAliasName(handle);
        field.length = Native.FieldGetLength(handle);
        field.nullable = Native.FieldGetNullable(handle);
        field.defaultValueExpression = Native.FieldGetDefaultValueExpression(handle);
        long domain = Native.FieldGetDomain(handle);
        if (domain != 0) {
            field.domain = new InplaceCodedValueDomain(domain);
        }
        return field;
    }

    /**
     * A native field built from this description.
     */
    long toHandle() {
        long handle = Native.FieldCreate();
        Native.FieldSetName(handle, name);
        Native.FieldSetType(handle, type.code);
        if (aliasName != null) {
            Native.FieldSetAliasName(handle, aliasName);
        }
        // Length is always written, 0 included; the alias and the default expression are written
        // only when set.
        Native.FieldSetLength(handle, length);
        Native.FieldSetNullable(handle, nullable);
        if (defaultValueExpression != null) {
            Native.FieldSetDefaultValueExpression(handle, defaultValueExpression);
        }
        return handle;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    /**
     * The name shown to the user; null when the field has none.
     */
    public String getAliasName() {
        return aliasName;
    }

    public Field setAliasName(String aliasName) {
        this.aliasName = aliasName;
        return this;
    }

    /**
     * Longest text the field keeps; 0 or less for no limit.
     */
    public int getLength() {
        return length;
    }

    public Field setLength(int length) {
        this.length = length;
        return this;
    }

    public boolean isNullable() {
        return nullable;
    }


    /**
     * Required is stored inverted as nullable, so setRequired(true) makes isNullable return false.
     */
    public Field setRequired(boolean required) {
        this.nullable = !required;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public Field setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isEditable() {
        return editable;
    }

    public Field setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    /**
     * The value a new row gets: the field's default expression evaluated; null without one.
     */
    public Object getDefaultValue() {
        // A blank expression such as "  " counts as none.
        if (defaultValueExpression == null || defaultValueExpression.trim().isEmpty()) {
            return null;
        }
        try {
            // Evaluated on each call with an empty map of values.
            return SqlExpressions.evaluateScalar(defaultValueExpression, Collections.<String, Object>emptyMap());
        } catch (Exception e) {
            // Any failure while evaluating gives null, the same result as having no default.
            return null;
        }
    }

    public InplaceCodedValueDomain getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Field)) {
            return false;
        }
        String other = ((Field) o).name;
        // Case is ignored, so "Name" and "NAME" name the same field.
        return name == null ? other == null : name.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        // Lower-casing in Locale.ROOT gives names that differ only in case the same hash, as
        // equals requires, whatever the device locale.
        return name == null ? 0 : name.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
