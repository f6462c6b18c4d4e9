/*
 * Deletes one attachment of a feature on the given executor and reports the outcome through a
 * three-method callback. execute resets the cancel flag and queues work that either reports
 * cancellation or removes the attachment and stamps the owning feature's modification-date field
 * with the current UTC time. Every outcome is handed to MainThread.getInstance().post rather than
 * called directly on the executor thread.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment.task;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.geodatabase.Attachments;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.threading.MainThread;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

public class DeleteAttachTask {

    private final AttachItem attachItem;
    private final Executor executor;

    /**
     * Read only once, at the start of the queued work, so a cancel after removal has begun has no
     * effect; calling execute again clears it.
     */
    private boolean isCancelled;

    private final Callback callback;

    public interface Callback {
        void onLoaded();
        void onFailed();
        void onCancelled();
    }

    public DeleteAttachTask(AttachItem attachItem, Executor executor, Callback callback) {
        this.attachItem = attachItem;
        this.executor = executor;
        this.callback = callback;
    }

    public void execute() {
        isCancelled = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isCancelled) {
                    onCancelled();
                    return;
                }
                removeAttachment();
            }
        });
    }

    public void cancel() {
        isCancelled = true;
    }

    private void removeAttachment() {
        // A missing feature layer or feature class ends in onFailed. Removal itself reports no
        // failure, so onLoaded follows whenever both exist.
        FeatureLayer featureLayer = attachItem.getFeatureLayer();
        if (featureLayer == null) {
            onFailed();
            return;
        }
        FeatureClass fc = featureLayer.getFeatureClass();
        if (fc == null) {
            onFailed();
            return;
        }

        Attachments geoAttachments = new Attachments(fc, null);
        geoAttachments.remove(attachItem.getFeatureOID(), attachItem.getOid());
        geoAttachments.dispose();

        // The field name comes from a string resource. If the feature class has no such field, the
        // timestamp step is skipped but the task still succeeds.
        Field editDateField = fc.getField(ADE.getString(R.string.modification_date));
        if (editDateField != null) {
            fc.update(attachItem.getFeatureOID(), editDateField,
                    Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        }

        onLoaded();
    }

    private void onLoaded() {
        MainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded();
            }
        });
    }

    private void onFailed() {
        MainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }

    private void onCancelled() {
        MainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        });
    }
}
