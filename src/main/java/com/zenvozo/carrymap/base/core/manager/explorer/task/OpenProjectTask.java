/*
 * Opens a project's layers on a background thread and hands the result to a callback on the main
 * thread. open reads the project's layers through a ProjectManager and builds an item for each
 * through Factories.global(). It keeps the items that are locked and in an UnlockAction state,
 * each paired with its project Layer, and then loads all layers. Any exception makes open return
 * null, which execute reports as onFailed. The OpenResult later takes the layers of each map the
 * user unlocks through unlockItem.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager;
import com.zenvozo.carrymap.base.core.manager.project.model.Layer;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.LockedItem;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.threading.BackgroundThread;
import com.zenvozo.threading.MainThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the layers of a project off the main thread. Layers of maps locked by a password are
 * reported apart, so their passwords can be asked for before the map opens.
 */
public class OpenProjectTask {

    /**
     * Both methods are posted to MainThread, and each execute call gets exactly one of them.
     */
    public interface Callback {
        void onLoaded(OpenResult result);

        void onFailed();
    }

    /**
     * The opened layers of a project and the locked maps among its layers.
     */
    public static class OpenResult implements Serializable {

        private static final long serialVersionUID = -4623432211689358787L;

        /**
         * The lists are copied into ArrayLists, which the result keeps and unlockItem later
         * appends to.
         */
        private final ArrayList<LegendLayerImpl> allLayers;
        /**
         * Same length and order as lockedLayers: the entry at index i pairs with the project layer
         * at index i.
         */
        private final ArrayList<LayerItem> lockedFiles;
        /** The project layer of each locked map, at the same index. */
        private final ArrayList<Layer> lockedLayers;

        OpenResult(List<LegendLayerImpl> allLayers, List<LayerItem> lockedFiles, List<Layer> lockedLayers) {
            this.allLayers = new ArrayList<>(allLayers);
            this.lockedFiles = new ArrayList<>(lockedFiles);
            this.lockedLayers = new ArrayList<>(lockedLayers);
        }

        /**
         * True when at least one layer of the project needs a password before it can open.
         */
        public boolean isLocked() {
            return !lockedFiles.isEmpty();
        }

        public List<LayerItem> getLockedFiles() {
            return lockedFiles;
        }

        public List<LegendLayerImpl> getAllLayers() {
            return allLayers;
        }

        /**
         * Opens the layers of a locked map the user has just unlocked and adds them, shown or
         * hidden as the project saved them. A map that still does not open adds nothing.
         */
        public void unlockItem(LayerItem item) {
            // indexOf compares by equals. For an item not in the list, layer stays null and its
            // layers are added without the saved visibility or priority.
            int index = lockedFiles.indexOf(item);
            Layer layer = index < 0 ? null : lockedLayers.get(index);
            // An exception stops the loop and is swallowed. Layers added before it stay in
            // allLayers, and the rest of the map adds nothing.
            try {
                for (LegendLayer legendLayer : item.createLayers()) {
                    // Every created layer is cast to LegendLayerImpl, since its MapLayer is
                    // needed.
                    LegendLayerImpl impl = (LegendLayerImpl) legendLayer;
                    MapLayer mapLayer = impl.getMapLayer();
                    if (layer != null && mapLayer != null) {
                        mapLayer.setVisible(layer.isVisible());
                        // A negative saved priority leaves the layer's own priority; a saved
                        // priority of 3, for example, is set on the map layer.
                        if (layer.getPriority() >= 0) {
                            mapLayer.setPriority(layer.getPriority());
                        }
                    }
                    allLayers.add(impl);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns at once. The work runs on BackgroundThread and the callback runs on MainThread.
     */
    public void execute(final ProjectItem item, final Callback callback) {
        BackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Null means opening failed, since open turns every exception into null.
                final OpenResult result = open(item);
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onFailed();
                        } else {
                            callback.onLoaded(result);
                        }
                    }
                });
            }
        });
    }

    private static OpenResult open(ProjectItem item) {
        try {
            ProjectManager manager = new ProjectManager(item.getSource());
            List<LayerItem> locked = new ArrayList<>();
            List<Layer> lockedLayers = new ArrayList<>();
            for (Layer layer : manager.getWorkspace().getLayers()) {
                Item layerItem = Factories.global().build(layer.getSource(manager.getSource()));
                // An item counts as locked only when it is both a LockedItem and a LayerItem and
                // its state is an UnlockAction; other layers are not collected.
                if (layerItem instanceof LockedItem && layerItem instanceof LayerItem
                        && layerItem.getState() instanceof UnlockAction) {
                    locked.add((LayerItem) layerItem);
                    lockedLayers.add(layer);
                }
            }
            // The locked items and their layers are collected first, then manager.loadLayers is
            // called for the project's layers.
            return new OpenResult(manager.loadLayers(), locked, lockedLayers);
        } catch (Exception e) {
            return null;
        }
    }
}
