/*
 * Gives the map screen's fragments one entry point to the host. Through it they reach the open
 * project's name, pointer, renaming, saving and sharing, its legend layers and their drawing
 * order, the menu, the library and the current location. It also covers the sliding panel that
 * fragments are shown in. By extending the panel helper, the save listener and the legend layer
 * and workspace repositories, one object serves all of these roles.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener;

import android.location.Location;

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.legend.model.MapViewStorage;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.IShareSource;
import com.zenvozo.carrymap.base.ui.screen.main.repo.ILegendLayersRepository;
import com.zenvozo.carrymap.base.ui.screen.main.repo.IWorkspaceRepository;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

/**
 * What the map screen's host offers its fragments: the open project, its legend layers and the
 * sliding panel.
 */
public interface ProjectListener extends IPanelHelper, IProjectSaveListener,
        ILegendLayersRepository, IWorkspaceRepository {

    void bindView();

    String getProjectName();

    String getProjectPointer();

    void renameProject(String name);

    void onSaveProject(String name, MapViewStorage mapViewStorage);

    IShareSource getProjectShareSource();

    void onAddLegendLayer(LegendLayerImpl legendLayer);

    void onRemoveLayer(LegendLayerImpl legendLayer);

    boolean addLegendLayerInProject(LegendLayerImpl legendLayer);

    void invalidatePriority(List<? extends LegendLayerImpl> legendLayers);

    void addNewLayer();

    void openLibrary();

    void onOpenLegend();

    void hideMenu();

    boolean isTargetStarted();

    Location getLocation();

    void show(com.zenvozo.ade.ui.screen.Fragment<?> fragment, boolean isAnchorPoint);

    void expand();

    void hide();

    void setPanelHeight(int panelHeight);

    SlidingUpPanelLayout.PanelState getPanelState();
}
