package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain;

import com.zenvozo.carrymap.sdk.common.TrackCancel;

import java.io.File;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Something the user can share as a file: its name in the choice of formats, the title of the
 * progress while the file is made, and the making itself.
 */
public interface IShareSource {

    /**
     * The text shown for this source in the choice of formats.
     */
    String getShareSourceCaption();

    /**
     * A string resource id for the title of the progress.
     */
    int getShareSourceProgressTitleRID();

    /**
     * Stops the making of the file; null when it cannot be stopped.
     */
    TrackCancel getShareSourceTrackCancel();

    /**
     * Makes the file; completion gets it, or the failure.
     */
    void shareSourceLoad(Function1<? super Result<? extends File>, Unit> completion);
}
