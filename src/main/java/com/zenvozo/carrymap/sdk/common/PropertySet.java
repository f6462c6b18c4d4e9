/*
 * Wraps an engine property set by its handle, so every read and write goes straight to the engine.
 * get and set only forward to getProperty and setProperty, which allows indexing syntax.
 */
package com.zenvozo.carrymap.sdk.common;

import com.zenvozo.carrymap.sdk.Native;

/**
 * Named values kept by the engine.
 */
public class PropertySet {
    private final long handle;

    public PropertySet() {
        this(Native.PropertySetPropertyCreate());
    }

    /**
     * Wraps a set the engine already made, such as package metadata.
     */
    public PropertySet(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public void setProperty(String name, Object value) {
        Native.PropertySetSetProperty(handle, name, value);
    }

    /**
     * Same as {@link #setProperty}, so Kotlin can write {@code properties[name] = value}.
     */
    public void set(String name, Object value) {
        setProperty(name, value);
    }

    public Object get(String name) {
        return getProperty(name);
    }

    public Object getProperty(String name) {
        return Native.PropertySetGetProperty(handle, name);
    }

    public boolean exists(String name) {
        return Native.PropertySetPropertyExists(handle, name);
    }

}
