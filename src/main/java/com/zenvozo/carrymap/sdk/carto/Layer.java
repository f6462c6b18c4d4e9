/*
 * Wraps engine layer handles as Java objects: every getter and setter passes the handle to a
 * Native call, so the engine holds all state, and two wrappers of one handle are equal. fromHandle
 * picks the wrapper class from the engine's type code. Group and Map expose their children through
 * Children, a List view that reads and writes the engine's list on each call rather than copying
 * it.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.common.PropertySet;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;
import com.zenvozo.carrymap.sdk.map.layer.IVisibilityLayer;

import java.util.AbstractList;
import java.util.List;

/**
 * 图层 of a map the engine draws: a feature layer, a group of layers, or another kind.
 */
public class Layer implements ILayer, IVisibilityLayer {

    /**
     * Kinds of layers; id is the engine's type code (LayerGetType).
     */
    public enum Type {
        UNKNOWN(0),
        FEATURE(1),
        GROUP(2),
        RASTER(3);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * Linear search over the constants; an id the enum does not list, for example 7, maps to
         * UNKNOWN rather than throwing.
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

    protected long handle;

    protected Layer(long handle) {
        this.handle = handle;
    }

    /**
     * Wraps a layer handle of the engine in the class of its kind; null for no handle.
     */
    public static Layer fromHandle(long handle) {
        if (handle == 0) {
            return null;
        }
        // RASTER and unknown codes get the plain Layer wrapper, since only feature and group
        // layers have subclasses here.
        switch (Type.fromId(Native.LayerGetType(handle))) {
            case FEATURE:
                return new FeatureLayer(handle);
            case GROUP:
                return new Group(handle);
            default:
                return new Layer(handle);
        }
    }

    public long getHandle() {
        return handle;
    }

    public Type getType() {
        return Type.fromId(Native.LayerGetType(handle));
    }

    @Override
    public String getName() {
        return Native.LayerGetName(handle);
    }

    public void setName(String name) {
        Native.LayerSetName(handle, name);
    }

    public String getUid() {
        return Native.LayerGetUid(handle);
    }

    @Override
    public boolean isVisible() {
        return Native.LayerGetVisible(handle);
    }

    @Override
    public void setVisible(boolean visible) {
        Native.LayerSetVisible(handle, visible);
    }

    public float getOpacity() {
        return Native.LayerGetOpacity(handle);
    }

    public void setOpacity(float opacity) {
        Native.LayerSetOpacity(handle, opacity);
    }

    public double getMinimumScale() {
        return Native.LayerGetMinmumScale(handle);
    }

    public double getMaximumScale() {
        return Native.LayerGetMaximumScale(handle);
    }

    public PropertySet getProperties() {
        return new PropertySet(Native.LayerGetProprties(handle));
    }

    /**
     * Equality and hash use only the handle, so wrappers made separately for the same engine
     * layer, for example by two calls to get, match in lists and hash sets.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Layer && ((Layer) o).handle == handle;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(handle);
    }

    /**
     * String.valueOf keeps a null name from throwing and prints "null" instead.
     */
    @Override
    public String toString() {
        return String.valueOf(getName());
    }

    /**
     * A layer made of other layers.
     */
    public static class Group extends Layer {

        Group(long handle) {
            super(handle);
        }

        public Group() {
            this(Native.GroupLayerCreate());
        }

        /**
         * The layers of the group, bottom first; adding or removing changes the group.
         */
        public List<Layer> getLayers() {
            // A new view over the engine's list on each call; nothing is cached.
            return new Children(Native.GroupLayerGetChildren(handle));
        }
    }

    /**
     * The engine's list of layers of a map or group, read and changed in place.
     */
    static final class Children extends AbstractList<Layer> {
        private final long handle;

        Children(long handle) {
            this.handle = handle;
        }

        @Override
        public Layer get(int index) {
            // Bounds come from the engine's count. remove relies on this check too, because it
            // calls get first.
            if (index < 0 || index >= size()) {
                throw new IndexOutOfBoundsException("Index: " + index);
            }
            return fromHandle(Native.LayersGetLayer(handle, index));
        }

        @Override
        public int size() {
            // A zero handle reads as an empty list, so get then throws for every index.
            return handle == 0 ? 0 : Native.LayersGetLayerCount(handle);
        }

        @Override
        public void add(int index, Layer layer) {
            // An index equal to size appends, and AbstractList.add(e) calls add(size(), e), so
            // plain add appends as well. Any other index is handed to the engine's insert; for
            // example, index 0 of a three-layer list puts the layer at the bottom.
            if (index == size()) {
                Native.LayersAddLayer(handle, layer.getHandle());
            } else {
                Native.LayersInsertLayer(handle, layer.getHandle(), index);
            }
            // modCount counts structural changes so that iterators from AbstractList throw
            // ConcurrentModificationException when the list changes during iteration.
            modCount++;
        }

        @Override
        public Layer remove(int index) {
            Layer layer = get(index);
            // The engine removes the layer by its handle, not by its index.
            Native.LayersRemoveLayer(handle, layer.getHandle());
            modCount++;
            return layer;
        }

        @Override
        public void clear() {
            Native.LayersRemoveAllLayers(handle);
            modCount++;
        }
    }
}
