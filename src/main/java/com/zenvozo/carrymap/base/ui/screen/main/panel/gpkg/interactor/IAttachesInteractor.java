package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.interactor;

/**
 * Reads the attachments of a feature and hands them to the handler.
 */
public interface IAttachesInteractor {

    /**
     * Set the handler before loadAttaches, or the result has nowhere to go.
     */
    void setHandler(Handler handler);

    void loadAttaches();
}
