/*
 * Exports a GeoPackage dataset as shapefile output at the given file, then zips that output into
 * the temporary folder and returns the zip file. Progress is shown before the work and hidden
 * afterwards. Unlike the KMZ export, this task has no cancel hook into the exporter.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.zip.ZipUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.ProgressFragment;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource;
import com.zenvozo.carrymap.sdk.shapeFile.ShapeFile;
import com.zenvozo.web_utils.util.code.Reduction;

import java.io.File;
import java.io.IOException;

public class ExportToShapeTask extends Task<Void, Void, Result<File>> {

    private final ProgressFragment fragment;
    private final GpkgSource source;

    private final File file;

    public ExportToShapeTask(ProgressFragment fragment, GpkgSource source, File file) {
        super(fragment.getDisposeHelper());
        this.fragment = fragment;
        this.source = source;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        try {
            fragment.showProgress(ADE.getString(R.string.msg_exporting), this);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected Result<File> onBackground(Void... params) throws InterruptedException {
        try {
            File gpkgFile = source.getFile();

            // The false flag is passed through to ShapeFile unchanged.
            ShapeFile.exportToShape(gpkgFile, file, false, source.getDataSetName());

            // The zip is named after the output plus ".zip". For example, an output named roads
            // gives roads.zip under LocalManager.temporaryPath.
            File zipFile = new File(LocalManager.temporaryPath,
                    Reduction.join(".", file.getName(), "zip"));

            ZipUtils.zip(file, zipFile);

            return new Result<>(zipFile);
        } catch (IOException ignore) {
            return new Result<>(new Message(R.string.header_sorry, R.string.msg_read_failed));
        } catch (Exception ignore) {
            return new Result<>(new Message(R.string.header_sorry, R.string.msg_export_failed));
        }
    }

    @Override
    protected void onFinished(Result<File> result) {
        fragment.hideProgressDialog();
    }
}
