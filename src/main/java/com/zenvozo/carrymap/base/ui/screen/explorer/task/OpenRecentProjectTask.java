package com.zenvozo.carrymap.base.ui.screen.explorer.task;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;

import java.io.File;

/**
 * Finds the item that was open last: the saved project of that name (among the user's projects,
 * then the autosaved ones), or the map file at that path. The result is null when nothing is
 * left of it.
 */
public class OpenRecentProjectTask extends Task<Void, Void, Item> {

    private final String recent;

    public OpenRecentProjectTask(String recent, DisposeHelper disposeHelper) {
        super(disposeHelper);
        this.recent = recent;
    }

    @Override
    protected Item onBackground(Void... params) {
        if (recent == null || recent.isEmpty()) {
            return null;
        }
        // The user's projects come before the autosaved ones, so a name found in both opens the
        // user's.
        for (String folder : new String[]{LocalManager.myProjectPath, LocalManager.autosavedProjectPath}) {
            // A folder path that is not set is skipped.
            if (folder == null) {
                continue;
            }
            // A project lives in a folder named after it, in a file of the same name.
            File projectFile = new File(new File(folder, recent), recent + "." + ProjectItem.TYPE);
            if (projectFile.isFile()) {
                Item item = Factories.myProjects().build(new FileSource(projectFile));
                if (item != null) {
                    return item;
                }
            }
        }
        // Otherwise recent is taken as a path; a name that is neither project nor existing path
        // gives null.
        File file = new File(recent);
        if (file.exists()) {
            // An existing file of no known kind may still give null.
            return Factories.global().build(new FileSource(file));
        }
        return null;
    }
}
