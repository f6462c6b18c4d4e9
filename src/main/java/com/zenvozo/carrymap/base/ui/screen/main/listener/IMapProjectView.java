package com.zenvozo.carrymap.base.ui.screen.main.listener;

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;

/**
 * The project side of the map screen: saving and naming it, and the layers added to it.
 */
public interface IMapProjectView extends IProjectSaveListener {
    void showSaveProjectDialog(String projectName);

    void showProjectRenameSnackBar(String name);

    void onAddLegendLayer(LegendLayerImpl layer);
}
