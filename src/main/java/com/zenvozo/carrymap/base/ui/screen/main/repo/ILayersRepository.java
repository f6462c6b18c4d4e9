/*
 * Declares one call that returns a list of map layers.
 */
package com.zenvozo.carrymap.base.ui.screen.main.repo;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import java.util.List;

public interface ILayersRepository {
    List<MapLayer> getLayers();
}
