/*
 * Exports one GeoPackage dataset to a KMZ file in the background, showing a progress message
 * before the work and hiding it afterwards. The background step passes the destination path, the
 * source GeoPackage path, the dataset name and a per-task TrackCancel to Kml.exportToKmz, and
 * wraps the returned count in a Result. cancel() trips that same TrackCancel so the export can
 * stop early.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.ProgressFragment;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.kml.Kml;

import java.io.File;
import java.io.IOException;

public class ExportToKmzTask extends Task<Void, Void, Result<Integer>> {

    private final ProgressFragment fragment;
    private final GpkgSource source;

    private final File file;
    /**
     * Created once per task and shared with the exporter; only cancel() trips it.
     */
    private final TrackCancel trackCancel;

    public ExportToKmzTask(ProgressFragment fragment, GpkgSource source, File file) {
        super(fragment.getDisposeHelper());
        this.fragment = fragment;
        this.source = source;
        this.file = file;
        this.trackCancel = new TrackCancel();
    }

    @Override
    protected void onPreExecute() {
        // Any exception from showing progress is swallowed, so the export still runs.
        try {
            fragment.showProgress(ADE.getString(R.string.msg_exporting), this);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected com.zenvozo.ade.core.Result<Integer> onBackground(Void... params) throws InterruptedException {
        try {
            // The destination path comes first and the source GeoPackage second; count is whatever
            // number the exporter returns.
            int count = Kml.exportToKmz(file.getAbsolutePath(),
                    source.getFile().getAbsolutePath(), trackCancel, source.getDataSetName());
            return new com.zenvozo.ade.core.Result<>(count);
        } catch (IOException ignore) {
            return new com.zenvozo.ade.core.Result<>(new Message(R.string.header_sorry, R.string.msg_read_failed));
        }
    }

    @Override
    protected void onFinished(Result<Integer> result) {
        fragment.hideProgressDialog();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The exporter is signalled only on the first cancel that allows interruption; a
        // cancel(false) call leaves the export running and goes only to the superclass.
        if (!isCancelled() && mayInterruptIfRunning) {
            trackCancel.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
