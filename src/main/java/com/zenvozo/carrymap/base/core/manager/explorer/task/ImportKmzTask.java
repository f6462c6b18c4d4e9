/*
 * Imports a KMZ into a GeoPackage in the background, with cancel support through a shared
 * TrackCancel. When the lite flag is set and a default GeoPackage path was given, it then opens
 * the newly imported GeoPackage and the default one. It copies rows, field by field by name, from
 * every dataset whose geometry type matches the "My_points1" dataset. Any exception, including one
 * from the copy step, becomes an import-failed message, even if the KMZ import itself already
 * succeeded.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FeatureClassUtilsKt;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.Row;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.kml.Kml;
import com.zenvozo.carrymap.sdk.kml.KmlImportResult;

import java.io.File;
import java.util.HashMap;

public class ImportKmzTask extends Task<Void, Void, Result<KmlImportResult>> {

    private final ExplorerFragment fragment;

    private final File kmzFile;
    private final File gpkgFile;
    private final TrackCancel trackCancel;

    private final File defaultGpkgFile;

    public ImportKmzTask(ExplorerFragment fragment, File kmzFile, File gpkgFile, String defaultFile) {
        super(fragment.getDisposeHelper());
        this.fragment = fragment;
        this.kmzFile = kmzFile;
        this.gpkgFile = gpkgFile;
        // A null default path turns off the lite copy step later on.
        this.defaultGpkgFile = defaultFile != null ? new File(defaultFile) : null;
        this.trackCancel = new TrackCancel();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The importer is signalled only on the first cancel that allows interruption;
        // cancel(false) goes only to the superclass.
        if (!isCancelled() && mayInterruptIfRunning) {
            trackCancel.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected void onPreExecute() {
        try {
            // A failure to show progress is swallowed so the import still runs.
            fragment.showProgress(ADE.getString(R.string.msg_importing), this);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected Result<KmlImportResult> onBackground(Void... params) throws InterruptedException {
        try {
            KmlImportResult result = Kml.importFromKmz(kmzFile.getAbsolutePath(),
                    gpkgFile.getAbsolutePath(), trackCancel);

            // Lite build: copy the imported features into the default points layer
            if (ADE.getBool(R.bool.is_lite_carrymap) && defaultGpkgFile != null) {
                // Both workspaces are opened with the same three false flags. A null from either
                // one stops with import-failed before any row is copied.
                GPKGWorkspace toWs = GPKGWorkspace.createOrNull(defaultGpkgFile, false, false, false);
                if (toWs == null) return new Result<>(new Message(R.string.header_sorry, R.string.msg_import_failed));

                GPKGWorkspace fromWs = GPKGWorkspace.createOrNull(gpkgFile, false, false, false);
                if (fromWs == null) return new Result<>(new Message(R.string.header_sorry, R.string.msg_import_failed));

                FeatureClass toFc = (FeatureClass) toWs.openDataSet("My_points1");

                for (String name : fromWs.getDataSetNames()) {
                    FeatureClass fromFc = (FeatureClass) fromWs.openDataSet(name);
                    // A dataset whose geometry type differs from the target is skipped as a whole,
                    // so, for example, a line dataset is never copied into a point target.
                    if (!fromFc.getGeometryType().equals(toFc.getGeometryType())) continue;

                    HashMap<Field, Object> values;
                    for (Row row : fromFc.getRows()) {
                        // A fresh map for each row keeps values from one row out of the next.
                        values = new HashMap<>();
                        for (Field field : fromFc.getAllFields()) {
                            Field destField = toFc.getField(field.getName());
                            // Only fields that exist by name in the target are copied, and OID and
                            // DATE fields are left out of the map passed to commit.
                            if (destField != null && !destField.getType().equals(Field.Type.OID) && !destField.getType().equals(Field.Type.DATE)) {
                                Object value = row.getValue(destField);
                                if (value instanceof Geometry) {
                                    // Geometry values are adjusted to the target's Z setting
                                    // before they are stored.
                                    value = ((Geometry) value).hasZsUpdate(toFc.getHasZs());
                                }
                                values.put(destField, value);
                            }
                        }
                        // Each row is committed on its own, with null as the third argument.
                        FeatureClassUtilsKt.commit(toFc, values, null);
                    }
                }
            }


            // The KMZ import result is returned unchanged; rows copied in the lite step are not
            // counted in it.
            return new Result<>(result);
        } catch (Exception ignore) {
            return new Result<>(new Message(R.string.header_sorry, R.string.msg_import_failed));
        }
    }

    @Override
    protected void onFinished(Result<KmlImportResult> result) {
        fragment.hideProgressDialog();
    }
}
