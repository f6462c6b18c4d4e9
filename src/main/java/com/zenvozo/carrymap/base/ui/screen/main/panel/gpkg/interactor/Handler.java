package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.interactor;

import android.util.Pair;

import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.FilesBlockModel;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.ImagesModel;

/**
 * Receives the attachments of a feature: the images first, the other files second.
 */
public interface Handler {

    /**
     * attaches.first is the image block and attaches.second the block of other files.
     */
    void onLoaded(Pair<ImagesModel, FilesBlockModel> attaches);
}
