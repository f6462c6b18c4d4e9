/*
 * Runs map downloads through the system DownloadManager and tracks them in DownloadRepository,
 * keyed by download id. onStartCommand enqueues a source into a temp file unless it is already
 * tracked. On creation the service first settles ids saved in the repository, then listens for
 * completion broadcasts and polls every tracked id on a fixed delay. Success validates the temp
 * file as a map, renames it to the source's file and marks it synchronized, while failure deletes
 * the temp file. Each outcome shows a toast, broadcasts CANCEL locally and drops the task, and the
 * service stops itself once no tasks remain.
 */
package com.zenvozo.carrymap.base.core.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GallerySource;
import com.zenvozo.carrymap.controls.core.explorer2.VersionManager;
import com.zenvozo.carrymap.controls.core.explorer2.source.CloudSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadMapService extends Service {
    private static final String TAG = "DownloadMapService";

    /**
     * Extra keys and action for local broadcasts to progress listeners: the action extra holds an
     * ACTION value, the source extra the CloudSource, and the size extras byte counts as longs.
     */
    public static final String KEY_INTENT_SOURCE = TAG + ".key_intent_source";
    public static final String ACTION_DOWNLOAD = TAG + ".key_download_action";
    public static final String KEY_INTENT_ACTION = TAG + ".key_intent_action";
    public static final String KEY_INTENT_DOWNLOAD_TOTAL_SIZE = TAG + ".key_intent_download_total_size";
    public static final String KEY_INTENT_DOWNLOADED_SIZE = TAG + ".key_intent_downloaded_size";

    private LocalBroadcastManager broadcastManager;
    private DownloadManager downloadManager;
    private DownloadRepository downloadRepository;
    private BroadcastReceiver broadcastReceiver;
    private ScheduledExecutorService scheduledExecutor;

    /**
     * UPDATE_PROGRESS goes out on every poll for every tracked download; CANCEL goes out when a
     * download ends for any reason, success included.
     */
    public enum ACTION {
        UPDATE_PROGRESS, CANCEL
    }

    /**
     * Returned by onBind so bound clients can reach this instance and call isSourceDownloading,
     * cancelDownloading or onFailed directly.
     */
    public class DownloadMapBinder extends Binder {
        public DownloadMapBinder() {
        }

        public DownloadMapService getService() {
            return DownloadMapService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The repository must exist before onFirstLoad replays saved ids and before the scheduler
        // starts reading it.
        downloadRepository = DownloadRepository.getInstance(this);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        onFirstLoad();
        registerBroadcast();
        startScheduler();
    }

    /**
     * Checks each saved download once at startup, so one that finished or failed while the service
     * was not running still gets finalized.
     */
    private void onFirstLoad() {
        List<Long> downloadIds = downloadRepository.getEnqueues();

        for (Long enqueue : downloadIds) {
            handleEnqueue(enqueue);
        }
    }

    private void startScheduler() {
        // A single thread means polls never overlap; status handling is posted to the main looper,
        // where onLoaded and onFailed show their toasts.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Each poll walks all tracked downloads; after a 10 ms initial delay and with a 30
                // ms gap between runs, that is up to about 33 polls a second.
                List<Pair<Long, CloudSource>> sourceList = downloadRepository.getAllSources();

                for (Pair<Long, CloudSource> taskItem : sourceList) {
                    // Sizes default to "0", so an id DownloadManager no longer reports still
                    // broadcasts zero progress.
                    String totalSize = "0";
                    String currentSize = "0";

                    DownloadManager.Query query = new DownloadManager.Query();

                    Long downloadId = taskItem.first;
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);

                    if (cursor.moveToNext()) {
                        // current is read as a number for the stalled-pending check below, while
                        // the sizes are read as strings and parsed after the cursor closes.
                        long current = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        currentSize = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        totalSize = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                switch (status) {
                                    case DownloadManager.STATUS_FAILED:
                                        onFailed(downloadId);
                                        // fall through
                                    case DownloadManager.STATUS_PENDING:
                                        // Pending with bytes already received is treated as a
                                        // stalled download and dropped. One that has not started
                                        // yet is left waiting.
                                        if (current > 0) {
                                            onFailed(downloadId);
                                        }
                                        break;
                                    // Paused and running downloads are left alone here; only
                                    // handleEnqueue treats a paused download as failed.
                                    case DownloadManager.STATUS_PAUSED:
                                    case DownloadManager.STATUS_RUNNING:
                                        break;
                                    case DownloadManager.STATUS_SUCCESSFUL:
                                        onLoaded(downloadId);
                                        break;
                                }
                            }
                        });
                    } else {
                        // An id DownloadManager no longer reports is treated as failed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onFailed(downloadId);
                            }
                        });
                    }

                    cursor.close();

                    // Progress is broadcast even for a download just found failed or finished,
                    // because its handling was only queued on the main thread and runs later.
                    updateProgress(Long.parseLong(totalSize), Long.parseLong(currentSize),
                            taskItem.second);
                }
            }

            private void updateProgress(long totalSize, long currentSize, CloudSource source) {
                Intent progressIntent = new Intent(ACTION_DOWNLOAD);
                progressIntent.putExtra(KEY_INTENT_ACTION, ACTION.UPDATE_PROGRESS);
                progressIntent.putExtra(KEY_INTENT_DOWNLOAD_TOTAL_SIZE, totalSize);
                progressIntent.putExtra(KEY_INTENT_DOWNLOADED_SIZE, currentSize);
                progressIntent.putExtra(KEY_INTENT_SOURCE, source);
                broadcastManager.sendBroadcast(progressIntent);
            }
        }, 10, 30, TimeUnit.MILLISECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadMapBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service; tracking then
        // continues from the repository alone.
        if (intent == null)
            return Service.START_STICKY;

        Serializable obj = intent.getSerializableExtra(KEY_INTENT_SOURCE);
        // The extra is cast to GallerySource, so callers must send that type.
        CloudSource source = (GallerySource) obj;
        if (source == null) {
            return Service.START_STICKY;
        }

        // A source that is already tracked is not enqueued again, so repeated start requests for
        // one map give one download.
        if (!isSourceDownloading(source)) {
            startDownload(source);
        }
        return Service.START_STICKY;
    }

    private void startDownload(final CloudSource source) {
        Uri uri = Uri.parse(source.getRemotePath());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The data lands in the temp directory under the final file's name and is moved into place
        // only after onLoaded validates it.
        Uri outPath = Uri.fromFile(getTempFile(source));
        request.setDestinationUri(outPath);
        long downloadId = downloadManager.enqueue(request);
        // Recording the id is what lets the poller, the completion receiver and
        // isSourceDownloading see this download.
        downloadRepository.addSource(source, downloadId);
    }

    private void registerBroadcast() {
        // Keeps the same receiver from being registered twice.
        if (broadcastReceiver != null)
            return;

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }

        };

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterBroadcast() {
        if (broadcastReceiver == null) {
            return;
        }
        unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
    }

    private void handleEvent(final Intent intent) {
        // -1 stands in for a missing id extra; any id the repository does not track is ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (!downloadRepository.contains(downloadId))
            return;


        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            handleEnqueue(downloadId);
        }
    }

    /**
     * This one-shot check treats both paused and pending as failures; running downloads are left
     * for the poller to follow.
     */
    private void handleEnqueue(long reference) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(reference);

        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                    onFailed(reference);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    onLoaded(reference);
                    break;
                case DownloadManager.STATUS_FAILED:
                    onFailed(reference);
                    break;
            }
        }
        cursor.close();

    }

    private void onLoaded(long enqueue) {
        Pair<CloudSource, Boolean> sourcePair = downloadRepository.getDownloadingPair(enqueue);
        // Returns with no toast or broadcast when the repository has no entry for this id.
        if (sourcePair == null)
            return;

        CloudSource source = sourcePair.first;
        // The flag picks the uploading messages instead of the download ones.
        boolean isUploading = sourcePair.second;

        String sourceName = source.getName();
        File tempFile = getTempFile(source);

        try {
            if (tempFile.exists()) {
                // The temp file is opened as a cmf2 map and must pass isValidCmf before the
                // rename; a failed check or failed rename both delete the temp file and show the
                // error toast.
                FileSource fileSource = new FileSource(tempFile, "cmf2");
                CMItem item = new CMItem.Builder().build(fileSource);
                if (!item.isValidCmf() || !tempFile.renameTo(source.getFile())) {
                    removeTempFile(tempFile, source);
                    showError(isUploading, sourceName);
                } else {
                    // The source is marked synchronized only once the file sits at its final path.
                    VersionManager versionManager = new VersionManager(source);
                    versionManager.onSynchronized();
                    showSuccess(isUploading, sourceName);
                }
            } else {
                showError(isUploading, sourceName);
            }
        } catch (Exception ignored) {
            removeTempFile(tempFile, source);
            showError(isUploading, sourceName);
        }

        // Runs on every outcome, so the task is dropped and listeners get CANCEL whether or not
        // the map was saved.
        cancel(enqueue, source);
    }

    private void showError(boolean isUploading, String name) {
        String errMsg;

        if (isUploading) {
            errMsg = getString(R.string.msg_map_uploading_failed, name);
        } else {
            errMsg = getString(R.string.msg_map_failed, name);
        }

        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
    }


    private void showSuccess(boolean isUploading, String name) {
        String successMsg;
        if (isUploading) {
            successMsg = getString(R.string.msg_map_uploaded, name);
        } else {
            successMsg = getString(R.string.msg_map_downloaded, name);
        }
        Toast.makeText(this, successMsg, Toast.LENGTH_LONG).show();
    }

    private void removeTempFile(File tempFile, CloudSource source) {
        try {
            // The equality check keeps the source's own file from being deleted when both paths
            // point at the same file.
            if (tempFile.exists() && !tempFile.equals(source.getFile())) {
                tempFile.delete();
            }
        } catch (Exception ignored) {
        }
    }

    @NonNull
    private File getTempFile(CloudSource source) {
        // The temp name equals the final file name, so each map has one fixed temp path: a source
        // file named a.map goes to a.map inside .GalleryTemp under the app's external files
        // directory.
        final String name = source.getFile().getName();

        File tempFileDir = getExternalFilesDir(".GalleryTemp");
        try {
            tempFileDir.mkdirs();
        } catch (Exception ignored) {
        }

        return new File(tempFileDir, name);
    }

    /**
     * Public so bound clients can force a failure; it shows the error toast, deletes the temp file
     * and drops the task.
     */
    public void onFailed(long enqueue) {
        Pair<CloudSource, Boolean> sourcePair = downloadRepository.getDownloadingPair(enqueue);
        if (sourcePair == null)
            return;

        CloudSource source = sourcePair.first;

        boolean isUploading = sourcePair.second;
        String sourceName = source.getName();
        File tempFile = getTempFile(source);

        showError(isUploading, sourceName);
        removeTempFile(tempFile, source);
        cancel(enqueue, source);
    }

    /**
     * CANCEL is sent before the task is removed; when the last task goes, the repository is
     * cleared and the service stops itself.
     */
    private void cancel(Long enqueue, CloudSource source) {
        Intent progressIntent = new Intent(ACTION_DOWNLOAD);
        progressIntent.putExtra(KEY_INTENT_ACTION, ACTION.CANCEL);
        progressIntent.putExtra(KEY_INTENT_SOURCE, source);
        broadcastManager.sendBroadcast(progressIntent);


        downloadRepository.remove(enqueue);
        if (!downloadRepository.hasTasks()) {
            downloadRepository.clear();
            stopSelf();
        }
    }

    public boolean isSourceDownloading(CloudSource source) {
        return downloadRepository.isSourceExists(source);
    }

    /**
     * Runs on a new thread; the id is removed from DownloadManager first, then cancel drops the
     * task, which can stop the service.
     */
    public void cancelDownloading(final CloudSource source) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Does nothing for a source that has no download id in the repository.
                Long downloadId = downloadRepository.getDownloadTask(source);
                if (downloadId != null) {
                    downloadManager.remove(downloadId);
                    cancel(downloadId, source);
                    Intent progressIntent = new Intent(ACTION_DOWNLOAD);
                    progressIntent.putExtra(KEY_INTENT_ACTION, ACTION.CANCEL);
                    progressIntent.putExtra(KEY_INTENT_SOURCE, source);
                    broadcastManager.sendBroadcast(progressIntent);
                    downloadRepository.remove(downloadId);
                }
            }
        });
        t.start();
    }

    @Override
    public void onDestroy() {
        unregisterBroadcast();
        // Stops future polls; handling already posted to the main thread may still run.
        scheduledExecutor.shutdown();
        super.onDestroy();
    }
}
