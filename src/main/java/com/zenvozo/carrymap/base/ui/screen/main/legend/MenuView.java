/*
 * Lets the presenter drive the legend menu: the project name editor, the map's layers and the
 * button about the map. Opening the editor sets its text, shows it, focuses it, shows the keyboard
 * and adds the dispatch listener. Saving and pausing both close it by removing the listener,
 * hiding the keyboard and hiding the editor.
 */
package com.zenvozo.carrymap.base.ui.screen.main.legend;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer;
import com.zenvozo.carrymap.base.ui.screen.main.listener.IProjectSaveListener;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import java.util.List;

/**
 * The legend menu as its presenter drives it.
 */
public interface MenuView {

    void setProjectEditText(String name);

    /**
     * Puts the last name back when an edit is cancelled, left empty or dropped on pause.
     */
    void resetProjectEditText();

    void setVisibilityEditText(boolean isVisible);

    void setFocusProjectEditText();

    void showKeyboard();

    void hideKeyboard();

    /**
     * While the project name is edited, a tap elsewhere ends the editing.
     */
    void addDispatchListener();

    void removeDispatchListener();

    /**
     * Gets the typed name trimmed and never empty.
     */
    void renameProject(String newName);

    void saveProject(IProjectSaveListener.ProjectSavingState state);

    void stopAutoSaving();

    void addNewLayer();

    void onRemoveLayer(LegendLayerImpl layer);

    void invalidatePriority(List<? extends LegendLayerImpl> priorities);

    void invalidateLayer(MapLayer layer);

    void showLegend(MapLayer mapLayer);

    void openSubstrates();

    void openObjects(GPKGMapLayer gpkgMapLayer);

    void openGraphicNotes(GraphicNoteLayer graphicNoteLayer);

    void logItemClicked();

    void showMessage(Message message);

    /**
     * Shows or hides the button about the open map.
     */
    void setAddMapButton(boolean isVisible);
}
