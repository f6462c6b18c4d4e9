/*
 * Exports a single feature of a layer to a KMZ file in the background. It copies the layer, limits
 * the copy to one object ID with a definition query, wraps it in a new Map and hands that to
 * Kml.exportToKmz. A progress message is shown before the export and hidden after it. Cancelling
 * with interruption signals the TrackCancel that the export was given.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.ProgressFragment;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.kml.Kml;

import java.io.File;

/**
 * 导出Kmz格式的任务
 */
public class ExportToKmzFeatureTask extends
        Task<Void, Void, com.zenvozo.ade.core.Result<Integer>> {

    private final ProgressFragment fragment;
    private final File file;
    private final FeatureLayer featureLayer;
    /**
     * This is passed to the export, so cancel() can stop a run that is already in progress.
     */
    private final TrackCancel trackCancel;

    private final long oid;
    private final Map map = new Map();

    public ExportToKmzFeatureTask(ProgressFragment fragment, FeatureLayer featureLayer, File file, long oid) {
        super(fragment.getDisposeHelper());

        this.fragment = fragment;
        this.featureLayer = featureLayer;
        this.file = file;
        this.oid = oid;
        this.trackCancel = new TrackCancel();
    }

    @Override
    protected void onPreExecute() {
        try{
            fragment.showProgress(ADE.getString(R.string.msg_exporting));
        } catch (Exception e){
            // ignore
        }
    }

    @Override
    protected com.zenvozo.ade.core.Result<Integer> onBackground(Void... params) throws InterruptedException {
        try {
            // The query is set on a copy, so the caller's layer keeps its own definition query.
            FeatureLayer layerCopy = featureLayer.copyObject();
            layerCopy.getName();

            // The workspace's first and second special characters quote the OID field name; e.g.
            // quotes '"' and '"', field OBJECTID and oid 5 give "OBJECTID" = 5.
            byte[] quoteChars = layerCopy.getFeatureClass().getWorkspace().getSpecialCharacters();
            String prefix = new String(new byte[]{quoteChars[0]}, "ASCII");
            String suffix = new String(new byte[]{quoteChars[1]}, "ASCII");
             /*设定查询条件*/
            layerCopy.setDefinitionQuery(prefix +  layerCopy.getFeatureClass().getFieldOID().getName() + suffix + " = " +oid);
            featureLayer.getDefinitionQuery();
            layerCopy.getDefinitionQuery();

            map.getProperties().set("UID",layerCopy.getUid());
            map.setName(layerCopy.getName());
            map.getLayers().add(layerCopy);
            // The Result carries the exporter's integer return value; any exception is returned as
            // an error Result instead of being thrown.
            return new com.zenvozo.ade.core.Result<>(Kml.exportToKmz(file.getAbsolutePath(), map, trackCancel));
        } catch (Exception e) {
            return new com.zenvozo.ade.core.Result<>(e);
        }
    }

    @Override
    protected void onFinished(com.zenvozo.ade.core.Result<Integer> result) {
        fragment.hideProgressDialog();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (!isCancelled() && mayInterruptIfRunning) {
            trackCancel.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
