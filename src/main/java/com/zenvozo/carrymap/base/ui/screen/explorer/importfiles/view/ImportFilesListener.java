package com.zenvozo.carrymap.base.ui.screen.explorer.importfiles.view;

import com.zenvozo.ade.core.message.Message;

/**
 * The screen that an import of files runs on: it shows the progress and opens the library when
 * the import ends there.
 */
public interface ImportFilesListener {

    void showProgress(Message message);

    void hideProgress();

    /**
     * Called once a map package is unpacked, and when opening a map yields an action.
     */
    void onOpenLibrary();
}
