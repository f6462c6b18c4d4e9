/*
 * Keeps the map screen's legend layers and project in step with the view. setIntentData opens the
 * project named by the intent, and openLayers puts the project's layers and the intent's layers on
 * the map. The add, remove and reorder calls update both the list and the view. saveProject writes
 * through ProjectManager with the map repository, and finishSaving then either opens the library
 * or answers a graphic note's callback. isAutoSaving is shared: pause and onAddLayer turn it off,
 * resume and openLayers(IntentData) turn it on, and while it is off only a save before opening the
 * library runs.
 */
package com.zenvozo.carrymap.base.ui.screen.main;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager;
import com.zenvozo.carrymap.base.core.manager.project.ProjectSource;
import com.zenvozo.carrymap.base.core.manager.project.listener.SaveListener;
import com.zenvozo.carrymap.base.core.manager.project.model.Workspace;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IProjectSaveListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.ProjectCreateResult;
import com.zenvozo.carrymap.base.ui.screen.main.model.IntentData;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.IShareSource;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.ProjectShareSource;
import com.zenvozo.carrymap.base.ui.screen.main.repo.IMapViewRepository;
import com.zenvozo.carrymap.debuglog.DebugLog;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Holds what the map shows: the legend layers and the project they belong to, and saves the
 * project when the screen sleeps, the library opens or layers change.
 */
public class MapContentPresenter {
    /**
     * Set by bindView and null after unbindView. Layers added while it is null are kept in the
     * list but not put on the map.
     */
    private MapContentView view;
    private IMapViewRepository mapViewRepository;
    private IntentData intentData;
    /**
     * Null when the intent has no project source or the project could not be read. Saves then skip
     * straight to finishSaving.
     */
    private ProjectManager projectManager;
    /**
     * Layers are appended as they are added. After invalidatePriority the list holds the reversed
     * order of the top-first list it was given.
     */
    private final List<LegendLayerImpl> legendLayers = new ArrayList<>();
    private boolean isAutoSaving = true;

    public MapContentPresenter(MapContentView view) {
        this.view = view;
    }

    public void bindView(MapContentView view) {
        this.view = view;
    }

    public void unbindView() {
        this.view = null;
    }

    public void setMapViewRepository(IMapViewRepository mapViewRepository) {
        this.mapViewRepository = mapViewRepository;
    }

    public void setIntentData(IntentData intentData) {
        this.intentData = intentData;
        if (intentData.getProjectSource() != null) {
            try {
                // openLayers reads projectManager, so it has to run after this call.
                this.projectManager = new ProjectManager(intentData.getProjectSource());
            } catch (IOException e) {
                // An unreadable project file opens the map without the project's layers.
                DebugLog.d(e.getMessage());
            }
        }
    }

    /**
     * Puts the project's layers and the ones handed in on the map, then starts the drawing asked
     * for by the screen that opened the map.
     */
    public void openLayers() {
        // Project layers come first, then the intent's. addLegendLayer skips nulls and duplicates,
        // so a layer present in both appears once.
        List<LegendLayerImpl> layers = new ArrayList<>();
        if (projectManager != null) {
            layers.addAll(projectManager.loadLayers());
        }
        if (intentData != null) {
            layers.addAll(intentData.getLegendLayers());
        }
        for (LegendLayerImpl layer : layers) {
            addLegendLayer(layer);
        }
        // Without a view the layers stay in the list, but nothing is shown and no drawing starts.
        if (view == null) {
            return;
        }
        view.setProjectName(getProjectName());
        view.updateLayers(getLegendLayers());
        view.setAutoSaveMapState();
        if (intentData != null && intentData.isNeedDrawFeature()) {
            FeatureCreation.InitData initData = intentData.getFeatureCreationData();
            if (initData != null) {
                view.startDraw(initData.getLegendLayerImpl(), initData);
            }
        }
    }

    /**
     * Layers added from the library join the open project, which is then saved.
     */
    public void openLayers(IntentData intentData) {
        boolean added = false;
        for (LegendLayerImpl layer : intentData.getLegendLayers()) {
            // The non-short-circuit |= adds every layer even after one has succeeded. For example,
            // a new layer A and an already present layer B give added = true.
            added |= addLegendLayer(layer);
        }
        // Turned back on before saving. Otherwise saveProject would skip, because this state is
        // not BEFORE_OPEN_LIBRARY.
        isAutoSaving = true;
        if (added) {
            saveProject(new IProjectSaveListener.ProjectSavingState.Creatable.AFTER_ADD_SOURSE());
        }
    }

    public List<LegendLayerImpl> getLegendLayers() {
        // Returns a copy, so callers cannot change the presenter's list.
        return new ArrayList<>(legendLayers);
    }

    public void setLegendLayers(List<LegendLayerImpl> layers) {
        legendLayers.clear();
        legendLayers.addAll(layers);
    }

    /**
     * A layer already in the list is not added twice.
     */
    public boolean addLegendLayer(LegendLayerImpl legendLayer) {
        // contains compares with equals, so an equal layer counts as already added.
        if (legendLayer == null || legendLayers.contains(legendLayer)) {
            return false;
        }
        legendLayers.add(legendLayer);
        if (view != null) {
            MapLayer mapLayer = legendLayer.getMapLayer();
            if (mapLayer != null) {
                // A legend layer without a map layer still gets its legend row.
                view.addLayer(mapLayer);
            }
            view.addLegendLayer(legendLayer);
        }
        return true;
    }

    public void onAddLegendLayer(LegendLayerImpl legendLayer) {
        addLegendLayer(legendLayer);
    }

    public void onRemoveLayer(LegendLayerImpl legendLayer) {
        // A layer not in the list leaves the list unchanged, but the view is still asked to remove
        // it.
        legendLayers.remove(legendLayer);
        if (view != null) {
            MapLayer mapLayer = legendLayer.getMapLayer();
            if (mapLayer != null) {
                view.removeLayer(mapLayer, true);
            }
            view.removeLegendLayer(legendLayer);
        }
    }

    /**
     * The list comes top first; the top layer gets the highest priority.
     */
    public void invalidatePriority(List<LegendLayerImpl> layers) {
        // Numbers run from the list size down to 1, top first. With [A, B, C], A gets 3, B 2 and C
        // 1. A layer with no map layer, or whose map layer has priority 0, keeps its priority but
        // still uses up its number.
        int priority = layers.size();
        for (LegendLayerImpl layer : layers) {
            if (layer.getMapLayer() != null && layer.getMapLayer().getPriority() != 0) {
                layer.setPriority(priority);
            }
            priority--;
        }
        List<LegendLayerImpl> ordered = new ArrayList<>(layers);
        // The stored list is the reversed order, with the top layer last.
        Collections.reverse(ordered);
        setLegendLayers(ordered);
    }

    /**
     * Adding a layer leaves the map for the library, so the project must not be saved meanwhile.
     */
    public void onAddLayer() {
        // resume or openLayers(IntentData) turns auto-saving back on.
        isAutoSaving = false;
    }

    public boolean isProjectFileExists() {
        String pointer = getProjectPointer();
        // True only when a pointer is set and a file exists at that path.
        return pointer != null && new File(pointer).exists();
    }

    public ProjectSource getProjectSource() {
        return projectManager == null ? null : projectManager.getSource();
    }

    /** Empty without a project: the add screen's CurrentMapData takes no null pointer. */
    public String getProjectPointer() {
        ProjectSource source = getProjectSource();
        return source == null ? "" : source.getPointer();
    }

    public Workspace getProjectWorkspace() {
        return projectManager == null ? null : projectManager.getWorkspace();
    }

    /**
     * The project is named by its folder.
     */
    public String getProjectName() {
        String pointer = getProjectPointer();
        if (pointer == null) {
            return "";
        }
        // The name is the parent folder's name; for example, /maps/Trip/project gives Trip. A
        // pointer with no parent gives an empty name.
        File folder = new File(pointer).getParentFile();
        return folder == null ? "" : folder.getName();
    }

    public IShareSource getProjectShareSource() {
        // Builds a new share source on each call.
        return projectManager == null ? null : new ProjectShareSource(projectManager, mapViewRepository);
    }

    public void renameProject(String name) {
        // Null, empty or blank names are ignored.
        if (projectManager == null || name == null || name.trim().isEmpty()) {
            return;
        }
        // The name shown afterwards is read back from the renamed pointer.
        projectManager.rename(name);
        if (view != null) {
            view.setProjectName(getProjectName());
            view.showProjectRenameSnackBar(getProjectName());
        }
    }

    public void onSaveProject(String name) {
        renameProject(name);
        // The rename happens first, so the save writes the project under its new name.
        saveProject(new IProjectSaveListener.ProjectSavingState.BEFORE_SLEEP_SCREEN());
    }

    /**
     * Saves the project with the map's current state. Leaving for the library opens it once the
     * save is over, whether it went well or not; a graphic note waits for the answer.
     */
    public void saveProject(final IProjectSaveListener.ProjectSavingState state) {
        // A save before opening the library is the one save that runs with auto-saving off, since
        // onAddLayer turns it off just before leaving.
        final boolean openLibrary = state instanceof IProjectSaveListener.ProjectSavingState.BEFORE_OPEN_LIBRARY;
        if (projectManager == null || mapViewRepository == null || (!isAutoSaving && !openLibrary)) {
            // A skipped save still finishes, so the library still opens and a graphic note gets
            // FAILED.
            finishSaving(state, false);
            return;
        }
        projectManager.save(new SaveListener() {
            @Override
            public void onSaving(ProjectSource source) {
            }

            @Override
            public void onFailed(Message message) {
                // No message is shown when leaving for the library; the library opens regardless.
                if (view != null && !openLibrary) {
                    view.showMessage(message);
                }
                finishSaving(state, false);
            }

            @Override
            public void onSaved(ProjectSource source) {
                finishSaving(state, true);
            }
        }, mapViewRepository);
    }

    /**
     * Other states, such as BEFORE_SLEEP_SCREEN and AFTER_ADD_SOURSE, need nothing after the save.
     */
    private void finishSaving(IProjectSaveListener.ProjectSavingState state, boolean saved) {
        if (state instanceof IProjectSaveListener.ProjectSavingState.BEFORE_OPEN_LIBRARY) {
            if (view != null) {
                view.openLibrary();
            }
        } else if (state instanceof IProjectSaveListener.ProjectSavingState.Creatable.GRAPHIC_NOTE_CREATION) {
            ((IProjectSaveListener.ProjectSavingState.Creatable.GRAPHIC_NOTE_CREATION) state).getCallback()
                    .invoke(saved ? ProjectCreateResult.CREATED : ProjectCreateResult.FAILED);
        }
    }

    public void pause() {
        // While paused, saveProject skips every state except opening the library.
        isAutoSaving = false;
    }

    public void resume() {
        isAutoSaving = true;
    }

    public void onBackPressed() {
        // Saves only while auto-saving is on and the project file is on disk.
        if (isAutoSaving && isProjectFileExists()) {
            saveProject(new IProjectSaveListener.ProjectSavingState.BEFORE_SLEEP_SCREEN());
        }
    }
}
