package com.zenvozo.carrymap.base.core.manager.project;

import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.project.model.Workspace;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import java.io.File;

/**
 * The file of a project: the project's workspace written as XML, in a folder named after the
 * project. The workspace read or built for it can be kept with the source; it is not serialised
 * with it.
 */
public class ProjectSource extends FileSource {

    /**
     * Java serialisation never writes the workspace, so after a round trip it is null and has to
     * be read from the file again.
     */
    private static final long serialVersionUID = 5105575102226303536L;

    private transient Workspace workspace;

    public ProjectSource(Source source) {
        // Any source's pointer becomes the file. The kept workspace only comes across when the
        // source is already a ProjectSource.
        super(new File(source.getPointer()), ProjectItem.TYPE);
        if (source instanceof ProjectSource) {
            workspace = ((ProjectSource) source).workspace;
        }
    }

    /** The workspace kept with the source; null when it has to be read from the file. */
    public Workspace getWorkspace() {
        return workspace;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /** The project goes with its folder, which holds the project's data. */
    @Override
    public boolean delete() {
        File dir = getFile().getParentFile();
        // The folder goes only when its name equals the file name without its extension, such as
        // "Trip" holding "Trip" plus an extension; otherwise only the file is deleted.
        boolean ownFolder = dir != null && dir.getName().equals(FileUtils.removeExtension(getFile().getName()));
        return ownFolder ? FileUtils.deleteFile(dir) : super.delete();
    }
}
