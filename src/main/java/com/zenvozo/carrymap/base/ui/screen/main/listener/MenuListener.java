package com.zenvozo.carrymap.base.ui.screen.main.listener;

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;

import java.util.List;

/**
 * The legend menu as the host activity drives it.
 */
public interface MenuListener {
    /**
     * Gets the whole list; single changes go through addLegendLayer and removeLegendLayer.
     */
    void updateLayers(List<LegendLayerImpl> layers);

    void setProjectName(String name);

    void addLegendLayer(LegendLayerImpl legendLayer);

    void removeLegendLayer(LegendLayerImpl legendLayer);
}
