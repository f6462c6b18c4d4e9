package com.zenvozo.carrymap.base.core.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import com.zenvozo.carrymap.controls.core.explorer2.source.CloudSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads the map service runs through the system download manager: each download id with
 * its cloud source. They are kept in the preferences, so downloads that end while the service is
 * down are still settled when it starts again.
 */
public class DownloadRepository {

    private static final String PREFERENCES = "download_repository";
    private static final String KEY_TASKS = "tasks";
    private static final String FIELD_ID = "id";
    private static final String FIELD_SOURCE = "source";
    private static final String FIELD_UPLOADING = "uploading";

    private static DownloadRepository instance;

    private final SharedPreferences preferences;
    /** Download id to source and whether it is an upload, in the order the tasks were added. */
    private final Map<Long, Pair<CloudSource, Boolean>> tasks = new LinkedHashMap<>();

    /**
     * One repository per process, so every caller shares the same task map. The application
     * context keeps it from holding a screen.
     */
    public static synchronized DownloadRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadRepository(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadRepository(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The stored tasks are loaded before any caller can get the instance.
        read();
    }

    public synchronized void addSource(CloudSource source, long downloadId) {
        // Recorded as a download, not an upload. An id already kept gets the new source and keeps
        // its place in the order.
        tasks.put(downloadId, new Pair<>(source, false));
        write();
    }

    public synchronized boolean contains(long downloadId) {
        return tasks.containsKey(downloadId);
    }

    public synchronized List<Long> getEnqueues() {
        return new ArrayList<>(tasks.keySet());
    }

    public synchronized List<Pair<Long, CloudSource>> getAllSources() {
        List<Pair<Long, CloudSource>> result = new ArrayList<>();
        for (Map.Entry<Long, Pair<CloudSource, Boolean>> entry : tasks.entrySet()) {
            result.add(new Pair<>(entry.getKey(), entry.getValue().first));
        }
        return result;
    }

    /** The source of the download and whether it is an upload; null when the id is not kept. */
    public synchronized Pair<CloudSource, Boolean> getDownloadingPair(long downloadId) {
        return tasks.get(downloadId);
    }

    /** The id of the source's download; null when it is not downloading. */
    public synchronized Long getDownloadTask(CloudSource source) {
        for (Map.Entry<Long, Pair<CloudSource, Boolean>> entry : tasks.entrySet()) {
            // The first match in the order the tasks were added, compared with CloudSource.equals.
            if (entry.getValue().first.equals(source)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized boolean isSourceExists(CloudSource source) {
        return getDownloadTask(source) != null;
    }

    public synchronized void remove(long downloadId) {
        // Writes only when something was removed.
        if (tasks.remove(downloadId) != null) {
            write();
        }
    }

    public synchronized boolean hasTasks() {
        return !tasks.isEmpty();
    }

    public synchronized void clear() {
        tasks.clear();
        write();
    }

    private void read() {
        // Reading stops at the first bad entry. Entries before it stay in the map and later ones
        // are dropped.
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY_TASKS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Sources are stored as Java-serialized bytes in Base64 without line breaks, the
                // form write uses.
                byte[] bytes = Base64.decode(object.getString(FIELD_SOURCE), Base64.NO_WRAP);
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                    CloudSource source = (CloudSource) in.readObject();
                    // A missing uploading flag reads as false.
                    tasks.put(object.getLong(FIELD_ID), new Pair<>(source, object.optBoolean(FIELD_UPLOADING)));
                }
            }
        } catch (Exception e) {
            // Tasks that cannot be read back are dropped; their downloads are no longer followed.
        }
    }

    private void write() {
        JSONArray array = new JSONArray();
        for (Map.Entry<Long, Pair<CloudSource, Boolean>> entry : tasks.entrySet()) {
            // A source that fails to serialize is left out of the stored list but stays in memory
            // for this process.
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(entry.getValue().first);
                }
                array.put(new JSONObject()
                        .put(FIELD_ID, entry.getKey())
                        .put(FIELD_SOURCE, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                        .put(FIELD_UPLOADING, entry.getValue().second));
            } catch (Exception ignored) {
            }
        }
        // The whole list is rewritten on every change.
        preferences.edit().putString(KEY_TASKS, array.toString()).apply();
    }
}
