package com.zenvozo.carrymap.base.core.manager.explorer.source;

import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadedAction;
import com.zenvozo.carrymap.controls.core.state.State;

import java.io.File;

/**
 * A file of the catalog that lives on a server. Until it is on the device its state offers the
 * download; afterwards it shows that the file is downloaded.
 */
public abstract class CloudSource extends com.zenvozo.carrymap.controls.core.explorer2.source.CloudSource {

    private static final long serialVersionUID = -5519935409040000711L;

    protected CloudSource(File file, String type) {
        super(file, type);
    }

    @Override
    public State getState() {
        // A new state object is made on every call. Which one it is follows whether the file is on
        // the device now.
        return isDownload() ? new DownloadedAction() : new DownloadAction();
    }
}
