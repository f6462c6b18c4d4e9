/*
 * Asked to show the rename snackbar for a project name.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener;

public interface ProjectRenameListener {
    void showProjectRenameSnackBar(String name);
}
