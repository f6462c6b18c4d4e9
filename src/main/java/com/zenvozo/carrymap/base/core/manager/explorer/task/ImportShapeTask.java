/*
 * Unzips a shapefile archive into a temporary folder named after the zip. It then imports that
 * folder into a new GeoPackage in the local folder, under a name that does not clash with existing
 * files, and returns that file. gpkgFile holds the output path only while the import is in
 * progress, so cancel() and the error path can delete a partial file. It is cleared before a
 * successful return.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.ade.core.util.zip.ZipUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.shapeFile.ShapeFile;

import java.io.File;

public class ImportShapeTask extends Task<Void, Void, Result<File>> {

    private final File zipFile;
    private final TrackCancel trackCancel;

    /**
     * Written by onBackground and read by cancel(). It is non-null only between choosing the
     * output name and a successful finish.
     */
    private volatile File gpkgFile = null;

    public ImportShapeTask(DisposeHelper disposeHelper, File zipFile) {
        super(disposeHelper);
        this.zipFile = zipFile;
        this.trackCancel = new TrackCancel();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Unlike the other tasks here, cancel always trips the importer and deletes any partial
        // output, whatever mayInterruptIfRunning is.
        trackCancel.cancel();
        if (gpkgFile != null) {
            //noinspection ResultOfMethodCallIgnored
            gpkgFile.delete();
        }
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected Result<File> onBackground(Void... voids) throws InterruptedException {
        String name = FileUtils.removeExtension(zipFile.getName());

        File dirFile = new File(LocalManager.temporaryPath, name);

        // Because of operator precedence this reads (exists and delete failed) or mkdirs failed. A
        // stale folder is removed first, and failing that or the fresh mkdirs aborts with
        // import-failed.
        if (dirFile.exists() && !FileUtils.deleteFile(dirFile) || !dirFile.mkdirs()) {
            return new Result<>(new Message(R.string.header_sorry, R.string.msg_import_failed));
        }

        try {
            ZipUtils.unzip(zipFile, dirFile);

            int i = 1;
            File outFile = new File(LocalManager.localPath, Reduction.join(".", name, "gpkg"));

            if (isCancelled()) return null;
            // Numbered suffixes prevent overwriting: if roads.gpkg exists the next try is
            // roads(1).gpkg, then roads(2).gpkg, and so on.
            while (outFile.exists()) {
                outFile = new File(LocalManager.localPath, Reduction.join(".", name + "(" + i++ + ")", "gpkg"));
            }
            gpkgFile = outFile;

            ShapeFile.importShape(dirFile, gpkgFile, trackCancel);

            if (isCancelled()) return null;
            // The path is kept in a local before the field is cleared, so a later cancel does not
            // delete the finished file.
            File file = new File(gpkgFile.getPath());
            gpkgFile = null;
            return new Result<>(file);
        } catch (Exception e) {
            if (gpkgFile != null) {
                //noinspection ResultOfMethodCallIgnored
                gpkgFile.delete();
            }
            // The exception itself is returned in the Result rather than a user message.
            return new Result<>(e);
        } finally {
            //noinspection ResultOfMethodCallIgnored
            dirFile.deleteOnExit();
        }
    }
}
