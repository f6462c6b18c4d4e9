/*
 * Records which system and application version wrote a project file, as two optional attributes of
 * the platform element. The system name is wrapped in ID, which compares names ignoring case, and
 * IDTransformer turns it to and from the attribute's text.
 */
package com.zenvozo.carrymap.base.core.manager.project.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.transform.Transform;

import java.io.Serializable;

/**
 * The system and the application version a project file was written by.
 */
@Root(name = "platform", strict = false)
public class Platform implements Serializable {

    private static final long serialVersionUID = -3049468316426003263L;

    /**
     * Name of a system projects are written on.
     */
    public static class ID implements Serializable {

        private static final long serialVersionUID = 8612790447932081016L;

        public static final ID ANDROID = new ID("android");

        private final String value;

        public ID(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Case is ignored, so "Android" and "android" are equal.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof ID && value.equalsIgnoreCase(((ID) o).value);
        }

        /**
         * Lower-casing gives names that equals treats as the same one hash, so an ID works as a
         * hash map key.
         */
        @Override
        public int hashCode() {
            return value.toLowerCase().hashCode();
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Writes a system name as its text.
     */
    public static class IDTransformer implements Transform<ID> {

        /**
         * Any text becomes an ID, including names other than the one constant here.
         */
        @Override
        public ID read(String value) {
            return new ID(value);
        }

        @Override
        public String write(ID value) {
            return value.getValue();
        }
    }

    @Attribute(name = "id", required = false)
    private ID id;

    @Attribute(name = "version", required = false)
    private String version;

    public Platform() {
    }

    /**
     * Either value may be null, since both attributes are optional in the file.
     */
    public Platform(ID id, String version) {
        this.id = id;
        this.version = version;
    }
}
