package com.zenvozo.carrymap.controls.core.security.model;

import java.io.Serializable;

/**
 * Password of a protected map, bound to the modification time of the file it was entered for, so
 * that a replaced file asks for its password again.
 */
public class Password implements Serializable {

    /**
     * Kept fixed so serialized passwords stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public enum Kind { CMF, UGD }

    private final Kind kind;
    private final String value;
    private final long modifyTime;

    public Password(Kind kind, String value, long modifyTime) {
        this.kind = kind;
        // Null becomes empty, so toString never returns null.
        this.value = value == null ? "" : value;
        this.modifyTime = modifyTime;
    }

    public static Password cmf(String value, long modifyTime) {
        return new Password(Kind.CMF, value, modifyTime);
    }

    public static Password ugd(String value, long modifyTime) {
        return new Password(Kind.UGD, value, modifyTime);
    }

    public Kind getKind() {
        return kind;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    /** The password text handed to the engine; empty when none was entered. */
    @Override
    public String toString() {
        return value;
    }
}
