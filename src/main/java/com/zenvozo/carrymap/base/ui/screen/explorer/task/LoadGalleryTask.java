/*
 * Downloads the gallery catalog as JSON with Gson, in the background, from the url in the
 * application's brand data. A good catalog is stored through CatalogManager and returned without
 * an error text. A non-OK answer, an empty parse or any exception returns the stored catalog,
 * which readCatalog supplies, with an error text. The session id header is sent only when one was
 * given, and the connection is closed on every path.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.task;

import android.content.Context;

import com.google.gson.Gson;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.BrendData;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.CatalogManager;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.ResponseData;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.Catalog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the gallery catalog from the brand's gallery address and keeps it for offline use. The
 * result is null when the brand has no gallery; a failed fetch gives the kept catalog, if any,
 * with the error text.
 */
public class LoadGalleryTask extends Task<Void, Void, ResponseData<Catalog>> {

    /**
     * Fifteen seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;
    private static final String HEADER_SESSION_ID = "X-Session-Id";

    private final Context context;
    private final String sessionId;

    public LoadGalleryTask(Context context, String sessionId, DisposeHelper disposeHelper) {
        super(disposeHelper);
        // The application context is kept; the gallery is found only when that context is the
        // app's Application subclass.
        this.context = context.getApplicationContext();
        this.sessionId = sessionId;
    }

    @Override
    protected ResponseData<Catalog> onBackground(Void... params) {
        // A context that is not the Application is treated the same as a brand without a gallery,
        // and the result is null.
        BrendData.Gallery gallery = context instanceof Application
                ? ((Application) context).getBrendData().getGallery() : null;
        if (gallery == null || gallery.getUrl() == null) {
            return null;
        }
        CatalogManager catalogManager = new CatalogManager(context);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(gallery.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (sessionId != null) {
                connection.setRequestProperty(HEADER_SESSION_ID, sessionId);
            }
            // A non-200 answer pairs the stored catalog with the server's own status text, which
            // may be null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ResponseData<>(catalogManager.readCatalog(), connection.getResponseMessage());
            }
            Catalog catalog;
            try (InputStream in = connection.getInputStream();
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // An empty body makes Gson return null, which the next check treats as a failed
                // download.
                catalog = new Gson().fromJson(reader, Catalog.class);
            }
            if (catalog == null) {
                return new ResponseData<>(catalogManager.readCatalog(), context.getString(R.string.msg_failed_download));
            }
            // Only a parsed catalog replaces the stored one, so failures never overwrite it.
            catalogManager.writeCatalog(catalog);
            return new ResponseData<>(catalog, null);
        } catch (Exception e) {
            // Any exception, including malformed JSON or a network error, falls back to the stored
            // catalog.
            return new ResponseData<>(catalogManager.readCatalog(), context.getString(R.string.msg_failed_download));
        } finally {
            // The finally block also runs on the early returns above, so every connection is
            // disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
