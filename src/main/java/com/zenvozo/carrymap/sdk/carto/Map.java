/*
 * Wraps an engine map handle. Layers, properties and spatial reference come back as fresh wrappers
 * read from the engine on each call, and dispose releases the handle once.
 */
package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.common.PropertySet;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.util.List;

/**
 * 地图: layers the engine draws together, with the map's name, extent and properties.
 */
public class Map {
    private long handle;

    public Map() {
        this(Native.MapCreate());
    }

    public Map(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public String getName() {
        return Native.MapGetName(handle);
    }

    public void setName(String name) {
        Native.MapSetName(handle, name);
    }

    /**
     * The layers, bottom first; adding or removing changes the map.
     */
    public List<Layer> getLayers() {
        return new Layer.Children(Native.MapGetLayers(handle));
    }

    public PropertySet getProperties() {
        return new PropertySet(Native.MapGetProprties(handle));
    }

    public SpatialReference getSpatialReference() {
        return new SpatialReference(Native.MapGetSpatialReference(handle));
    }

    public Envelope getFullExtent() {
        // The engine gives the extent as an array of at least four numbers. A null or shorter
        // array yields an empty envelope, so callers never get null.
        double[] e = Native.MapGetFullExtent(handle);
        return e == null || e.length < 4 ? Envelope.empty()
                : new Envelope(e[0], e[1], e[2], e[3], getSpatialReference());
    }

    public float getOpacity() {
        return Native.MapGetOpacity(handle);
    }

    public void dispose() {
        // Zeroing the handle after release makes a second dispose do nothing.
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }
}
