package com.zenvozo.carrymap.base.ui.screen.main.repo;

import com.zenvozo.carrymap.base.core.manager.project.model.Workspace;

/**
 * Gives the workspace of the project file, when one exists.
 */
public interface IWorkspaceRepository {
    /**
     * Meaningful only while isProjectFileExists answers true.
     */
    Workspace getProjectWorkspace();

    boolean isProjectFileExists();
}
