package com.zenvozo.carrymap.base.ui.screen.explorer;

import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;

/**
 * Opens a project that the library found or imported.
 */
public interface OpenProjectListener {

    /**
     * ImportFilesView calls this only through its activity, and only when the activity implements
     * it.
     */
    void openProject(ProjectItem projectItem);
}
