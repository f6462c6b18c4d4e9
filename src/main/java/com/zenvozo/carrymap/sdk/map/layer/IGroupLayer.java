package com.zenvozo.carrymap.sdk.map.layer;

import java.util.List;

/**
 * A map layer made of other map layers, which the legend lists one by one.
 */
public interface IGroupLayer {

    /**
     * @return the child layers, in drawing order.
     */
    List<? extends MapLayer> getLayers();
}
