package com.zenvozo.carrymap.base.ui.screen.main.legend;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.legend.action.model.LayerVisibilityManager;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.legend.model.MapViewStorage;
import com.zenvozo.carrymap.base.ui.screen.main.legend.task.AboutMapInteractor;
import com.zenvozo.carrymap.controls.core.explorer2.source.DeletedSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.threading.BackgroundThread;

import java.util.List;

/**
 * Presenter of the legend menu: editing the project name, showing and hiding layers, their order,
 * removing them, and the button about the open map.
 */
public class MenuPresenter implements AboutMapInteractor.Callback {

    private final MenuView view;
    private final LayerVisibilityManager layerVisibilityManager;
    private AboutMapInteractor aboutMapInteractor;
    private LegendLayerVisibilityInteractor legendLayerVisibilityInteractor;
    private MapViewStorage mapViewStorage;
    /**
     * True from the tap that opens the name editor until endEditName or onPause closes it. It
     * keeps the teardown from running twice, so each added dispatch listener is removed once.
     */
    private boolean isEditingName;

    public MenuPresenter(MenuView view, LayerVisibilityManager layerVisibilityManager) {
        this.view = view;
        this.layerVisibilityManager = layerVisibilityManager;
    }

    public void setAboutMapInteractor(AboutMapInteractor aboutMapInteractor) {
        this.aboutMapInteractor = aboutMapInteractor;
    }

    public void setLegendLayerVisibilityInteractor(LegendLayerVisibilityInteractor legendLayerVisibilityInteractor) {
        this.legendLayerVisibilityInteractor = legendLayerVisibilityInteractor;
    }

    /**
     * Only a project saved to a file can be renamed.
     */
    public void onProjectEditTextClick(boolean isProjectFileExists, String projectName) {
        // Without a project file there is nothing to rename, so the editor never opens and
        // isEditingName stays false.
        if (!isProjectFileExists) {
            return;
        }
        isEditingName = true;
        view.setProjectEditText(projectName);
        view.setVisibilityEditText(true);
        view.setFocusProjectEditText();
        view.showKeyboard();
        // Added last, once the field is shown and focused, so that a tap outside the field can end
        // the editing.
        view.addDispatchListener();
    }

    /**
     * Saving renames the project to the typed name; an empty name or cancelling puts the old name
     * back.
     */
    public void endEditName(boolean isSave, String name) {
        // A call after the editor has already closed does nothing.
        if (!isEditingName) {
            return;
        }
        isEditingName = false;
        view.removeDispatchListener();
        view.hideKeyboard();
        view.setVisibilityEditText(false);
        // Null and blank input both become empty. For example, "  Map 1 " saves as "Map 1", while
        // "   " puts the old name back.
        String newName = name == null ? "" : name.trim();
        if (isSave && !newName.isEmpty()) {
            view.renameProject(newName);
        } else {
            view.resetProjectEditText();
        }
    }

    public void onAddLayerButtonClick() {
        view.addNewLayer();
    }

    /**
     * The first draw of the map tells whether the button about the map applies.
     */
    public void onMapViewBeginDraw(MapViewStorage storage) {
        // Only the first storage ever passed runs the footer check. Later draws just replace the
        // stored storage.
        boolean isFirstDraw = mapViewStorage == null;
        mapViewStorage = storage;
        if (isFirstDraw) {
            onFooterInvalidated();
        }
    }

    public void onFooterInvalidated() {
        if (aboutMapInteractor != null) {
            aboutMapInteractor.execute();
        }
    }

    @Override
    public void onShowButton() {
        view.setAddMapButton(true);
    }

    @Override
    public void onHideButton() {
        view.setAddMapButton(false);
    }

    /**
     * A tap on a row shows or hides the layer.
     */
    public void onLayerClicked(LegendLayerImpl layer) {
        MapLayer mapLayer = layer.getMapLayer();
        // A row without a map layer, or with a disposed one, can't be toggled. The tap is ignored
        // and not logged.
        if (mapLayer == null || mapLayer.isDispose()) {
            return;
        }
        view.logItemClicked();
        // The flag flips before the manager is told, so the manager records the new visibility.
        // The map layer is redrawn after that.
        layer.setVisible(!layer.isVisible());
        layerVisibilityManager.onVisibilityChanged(layer);
        view.invalidateLayer(mapLayer);
    }

    /**
     * A loaded layer takes the visibility the project keeps for it; one that failed is reported.
     */
    public void onLayerLoaded(MapLayer layer, boolean successfully) {
        if (!successfully) {
            view.showMessage(new Message(R.string.header_attention, R.string.msg_layer_not_loaded));
            return;
        }
        // Without the interactor, the layer keeps the visibility it loaded with.
        if (legendLayerVisibilityInteractor != null) {
            legendLayerVisibilityInteractor.execute(layer);
        }
        // A newly loaded layer may change whether the button about the map applies.
        onFooterInvalidated();
    }

    /**
     * The new order, top first, becomes the drawing order of the layers.
     */
    public void onLayerMoved(List<LegendLayerImpl> newCollection) {
        view.invalidatePriority(newCollection);
    }

    public void onRemoveLayer(LegendLayerImpl layer) {
        view.onRemoveLayer(layer);
        // Removing a layer may change whether the button about the map applies.
        onFooterInvalidated();
    }

    /**
     * The layer leaves the map and its file is deleted off the main thread.
     */
    public void onDeleteLayerFromDevice(LegendLayerImpl layer) {
        // The layer always leaves the map. Only a source that can delete itself also loses its
        // file.
        onRemoveLayer(layer);
        final Source source = layer.getSource();
        if (source instanceof DeletedSource) {
            // Deleting touches storage, so it runs on the background thread after the layer is
            // already gone from the menu.
            BackgroundThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ((DeletedSource) source).delete();
                }
            });
        }
    }

    /**
     * Puts the layer back to the visibility the project keeps for it.
     */
    public void onResetLayerVisibility(LegendLayerImpl layer) {
        // The stored visibility is reset first, so the interactor applies the reset value to the
        // map layer.
        layerVisibilityManager.reset(layer);
        MapLayer mapLayer = layer.getMapLayer();
        if (mapLayer != null && legendLayerVisibilityInteractor != null) {
            legendLayerVisibilityInteractor.execute(mapLayer);
        }
    }

    /**
     * Shows the whole extent of the map and stops following the location.
     */
    public void onToFullExtentClick(MapView mapView) {
        MapState mapState = mapView.getMapState();
        // With no state or no full extent, the camera stays put and the pan mode is left as it is.
        Envelope fullExtent = mapState == null ? null : mapState.getFullExtent();
        if (fullExtent == null) {
            return;
        }
        mapView.setMapCamera(new MapCamera(fullExtent).animate(), true);
        // Otherwise following the location would move the camera off the extent again.
        mapView.getLocationManager().setPanMode(LocationManager.PanMode.NOTHING);
    }

    /**
     * A name being edited when the menu pauses is dropped.
     */
    public void onPause() {
        // The same teardown as endEditName without saving, so the old name shows again.
        if (isEditingName) {
            isEditingName = false;
            view.removeDispatchListener();
            view.hideKeyboard();
            view.setVisibilityEditText(false);
            view.resetProjectEditText();
        }
    }
}
