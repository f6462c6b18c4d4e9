package com.zenvozo.carrymap.sdk.display;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 符号. Holds the engine's symbol handle; it is serialised as the engine's bytes with their type
 * info, so a symbol read back is of the same kind.
 */
public class Symbol implements Serializable {
    /**
     * Changing this makes streams written with the current value unreadable.
     */
    private static final long serialVersionUID = -4417523078013580632L;

    /**
     * Kinds of symbols; id is the engine's type id (ObjectGetTypeID).
     */
    public enum Type {
        /**
         * The ids must match the engine's type ids. Serialisation writes the ordinal, so the order
         * of the constants matters too.
         */
        UNKNOWN(0),
        SIMPLE_MARKER(1),
        PICTURE_MARKER(2),
        SVG_MARKER(3),
        ARROW_MARKER(4),
        SIMPLE_LINE(5),
        SIMPLE_FILL(6),
        MULTI_LAYER(7),
        TEXT(8);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        public static Type fromId(int id) {
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            // Unknown engine ids map to UNKNOWN instead of failing.
            return UNKNOWN;
        }
    }

    /**
     * Transient: the handle is written by writeObject as the engine's bytes, never as a number.
     */
    protected transient long handle;
    private transient Type type;

    protected Symbol(long handle, Type type) {
        this.handle = handle;
        this.type = type;
    }

    /**
     * Wraps a symbol handle of the engine in the class of its kind; null for no handle.
     */
    public static Symbol fromHandle(long handle) {
        if (handle == 0) {
            return null;
        }
        Type type = Type.fromId(Native.ObjectGetTypeID(handle));
        switch (type) {
            case SIMPLE_MARKER:
                return new SimpleMarkerSymbol(handle);
            case PICTURE_MARKER:
                return new PictureMarkerSymbol(handle);
            case SVG_MARKER:
                return new SVGMarkerSymbol(handle);
            case ARROW_MARKER:
                return new ArrowMarkerSymbol(handle);
            case SIMPLE_LINE:
                return new SimpleLineSymbol(handle);
            case SIMPLE_FILL:
                return new SimpleFillSymbol(handle);
            case MULTI_LAYER:
                return new MultiLayerSymbol(handle);
            case TEXT:
                return new TextSymbol(handle);
            default:
                // Kinds without a class of their own get a plain Symbol that still carries the
                // engine's type.
                return new Symbol(handle, type);
        }
    }

    public long getHandle() {
        return handle;
    }

    public Type getType() {
        return type;
    }

    /**
     * The symbol as the engine writes it, with the type info a later load needs.
     */
    public ByteArrayOutputStream saveWithTypeInfo() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Native.SymboleSaveWithTypeInfo(handle, stream);
        return stream;
    }

    /**
     * The symbol drawn on a geometry of the given type, fitted into the size, on a transparent
     * background.
     */
    public Bitmap getThumbnail(int width, int height, Geometry.Type geometryType) {
        return thumbnail(width, height, Color.TRANSPARENT, geometryType);
    }

    /**
     * The symbol drawn at its real size for a screen of the given density.
     *
     * @param withBackground true to draw on white instead of a transparent background
     */
    public Bitmap getThumbnail(int dpi, int width, int height, Geometry.Type geometryType, boolean withBackground) {
        // The engine's scaling changes only for this drawing and is restored in finally, even when
        // drawing throws.
        double scaling = Native.SymbolGetScaling(handle);
        int density = SDK.getDensityDpi();
        if (dpi > 0 && density > 0) {
            // For example, scaling 1.5, dpi 320 and density 160 give 3.0. A scaling of 0 or less
            // counts as 1, and a dpi or density of 0 or less leaves the scaling unchanged.
            Native.SymbolSetScaling(handle, (scaling > 0 ? scaling : 1) * dpi / density);
        }
        try {
            return thumbnail(width, height, withBackground ? Color.WHITE : Color.TRANSPARENT, geometryType);
        } finally {
            Native.SymbolSetScaling(handle, scaling);
        }
    }

    private Bitmap thumbnail(int width, int height, int background, Geometry.Type geometryType) {
        // A null geometry type draws the symbol as on a point.
        Object bitmap = Native.SymbolGetThumbnail(handle, width, height, background,
                geometryType == null ? Geometry.Type.POINT.index : geometryType.index);
        if (bitmap instanceof Bitmap) {
            return (Bitmap) bitmap;
        }
        // Nothing drawn: an empty picture of the asked size keeps the callers' layouts.
        Bitmap empty = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        // The fallback is filled with the background colour; sides of 0 or less become 1 pixel,
        // because createBitmap rejects them.
        empty.eraseColor(background);
        return empty;
    }

    /**
     * The order is fixed: default fields, type ordinal, byte count, then the bytes. readObject
     * reads them back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] data = saveWithTypeInfo().toByteArray();
        out.writeInt(type.ordinal());
        out.writeInt(data.length);
        out.write(data);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // An ordinal outside Type throws ArrayIndexOutOfBoundsException.
        type = Type.values()[in.readInt()];
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        // No bytes give handle 0; otherwise a new engine symbol is read from the bytes.
        handle = data.length == 0 ? 0 : Native.StreamSerializeDeserialize(new ByteArrayInputStream(data));
    }
}
