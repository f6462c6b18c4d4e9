/*
 * MapContentPresenter calls showMessage after a failed save and openLibrary after the save before
 * leaving for the library. The layer, legend, drawing and rename calls come from the extended
 * listeners.
 */
package com.zenvozo.carrymap.base.ui.screen.main;

import android.content.Intent;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.screen.main.listener.DrawMapListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.MenuListener;
import com.zenvozo.carrymap.base.ui.screen.main.listener.ProjectRenameListener;

/**
 * The map screen's host as its MapContentPresenter drives it.
 */
public interface MapContentView extends MenuListener, DrawMapListener, ProjectRenameListener {
    void showMessage(Message message);

    Intent getActivityIntent();

    Activity mapContentActivity();

    void openLibrary();
}
