package com.zenvozo.carrymap.sdk.map.service;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.Map;

/**
 * Serves a map of layers that the engine draws itself, symbol by symbol.
 */
public class DynamicService extends MapService {

    /**
     * Kept so getMap returns the map the engine service was built on.
     */
    private final Map map;

    public DynamicService(Map map) {
        super(Native.DynamicMapServiceCreate(map.getHandle()));
        this.map = map;
    }

    public Map getMap() {
        return map;
    }
}
