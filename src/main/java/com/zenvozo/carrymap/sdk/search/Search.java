package com.zenvozo.carrymap.sdk.search;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.search.definition.Definition;

/**
 * The ways (definitions) the engine offers to search the features of a map layer.
 */
public class Search {
    protected final long handle;
    private final Searchable searchable;
    private final Map map;
    private final SpatialReference spatialReference;

    /**
     * @param handle           the engine's search workspace
     * @param map              the map whose layers the found features belong to
     * @param spatialReference the reference of the label points given back
     */
    public Search(long handle, Searchable searchable, Map map, SpatialReference spatialReference) {
        // Every Definition made here gets these same three values.
        this.handle = handle;
        this.searchable = searchable;
        this.map = map;
        this.spatialReference = spatialReference;
    }

    public long getHandle() {
        return handle;
    }

    public int getDefinitionCount() {
        return Native.SearchWorkspaceGetDefinitionCount(handle);
    }

    public Definition getDefinition(int index) {
        long definition = Native.SearchWorkspaceGetDefinition(handle, index);
        // Valid indexes run from 0 to getDefinitionCount() - 1. A definition the engine does not
        // give, handle 0, comes back as null.
        return definition == 0 ? null : new Definition(definition, searchable, map, spatialReference);
    }
}
