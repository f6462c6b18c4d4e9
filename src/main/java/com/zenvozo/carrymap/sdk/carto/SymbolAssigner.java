/*
 * Wraps an engine symbol-assigner handle, and fromHandle chooses the Java subclass from the
 * engine's type code. For Java serialisation the handle is transient. writeObject stores the type
 * with the default fields, then the engine's serialised bytes after their length. readObject
 * rebuilds an engine object from those bytes.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 符号分配器: chooses the symbol of each feature of a layer. Serialised as the engine's bytes.
 */
public class SymbolAssigner implements Serializable {
    private static final long serialVersionUID = 2850467213308866174L;

    /**
     * Kinds of assigners; id is the engine's code (SymbolAssignerGetType).
     */
    public enum Type {
        UNKNOWN(0),
        SIMPLE(1),
        UNIQUE_VALUE(2),
        CLASS_BREAKS(3),
        STORED(4),
        EXPRESSION(5);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * Unlisted codes map to UNKNOWN. CLASS_BREAKS and EXPRESSION have no subclass, so
         * fromHandle wraps them in the base class, which keeps their type.
         */
        public static Type fromId(int id) {
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Transient because a handle only has meaning inside the engine; readObject sets it from the
     * stored bytes instead.
     */
    protected transient long handle;
    private final Type type;

    protected SymbolAssigner(long handle, Type type) {
        this.handle = handle;
        this.type = type;
    }

    /**
     * Wraps an assigner handle of the engine in the class of its kind; null for no handle.
     */
    public static SymbolAssigner fromHandle(long handle) {
        if (handle == 0) {
            return null;
        }
        Type type = Type.fromId(Native.SymbolAssignerGetType(handle));
        switch (type) {
            case SIMPLE:
                return new SimpleSymbolAssigner(handle);
            case UNIQUE_VALUE:
                return new UniqueValueSymbolAssigner(handle);
            case STORED:
                return new StoredSymbolAssigner(handle);
            default:
                return new SymbolAssigner(handle, type);
        }
    }

    public long getHandle() {
        return handle;
    }

    public Type getType() {
        return type;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Native.StreamSerializeSerialize(handle, stream);
        byte[] data = stream.toByteArray();
        // The length goes first so readObject knows how many bytes to read back; an empty array
        // writes 0.
        out.writeInt(data.length);
        out.write(data);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        // Zero bytes give handle 0 without calling the engine; otherwise the engine builds a new
        // object from the bytes.
        handle = data.length == 0 ? 0 : Native.StreamSerializeDeserialize(new ByteArrayInputStream(data));
    }
}
