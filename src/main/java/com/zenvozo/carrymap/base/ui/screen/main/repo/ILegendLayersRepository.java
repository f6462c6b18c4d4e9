/*
 * Declares one call that returns a list of legend layer models.
 */
package com.zenvozo.carrymap.base.ui.screen.main.repo;

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;

import java.util.List;

public interface ILegendLayersRepository {
    List<LegendLayerImpl> getLegendLayers();
}
