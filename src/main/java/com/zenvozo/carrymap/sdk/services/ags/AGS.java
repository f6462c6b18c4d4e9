package com.zenvozo.carrymap.sdk.services.ags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvozo.carrymap.sdk.services.ags.model.data.Data;
import com.zenvozo.carrymap.sdk.services.ags.model.data.ExportThumbnail;
import com.zenvozo.carrymap.sdk.services.ags.model.data.ExtentInfo;
import com.zenvozo.carrymap.sdk.services.ags.model.info.Info;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

/**
 * ArcGIS 服务 over its REST address: what the service tells about itself, its item info and a
 * preview picture. Requests block, so it is used off the main thread.
 */
public class AGS {
    /**
     * Applies separately to connecting and to reading, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * HTTP headers every request of an online layer carries.
     */
    public static class CustomHTTPHeaders extends HashMap<String, String> {
        private static final long serialVersionUID = 5127406453217684913L;
    }

    /**
     * A layer whose requests can carry custom HTTP headers.
     */
    public interface ICustomHeadersSupport {
        void setCustomHeaders(CustomHTTPHeaders customHeaders);
    }

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private final String url;
    private Data data;
    private Info info;

    public AGS(String url) {
        // A null url throws NullPointerException here.
        String address = url;
        // The query and trailing slashes are cut, so paths and "?f=json" can be appended;
        // "a/b/?x=1" becomes "a/b".
        int query = address.indexOf('?');
        if (query >= 0) {
            address = address.substring(0, query);
        }
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        this.url = address;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads what the service tells about itself.
     *
     * @return false when it does not answer as a service
     */
    public synchronized boolean connect() {
        try {
            Data read = gson.fromJson(readText(url + "?f=json"), Data.class);
            // A reply without currentVersion does not count as a service. Data from an earlier
            // connect is kept on failure.
            if (read == null || read.getCurrentVersion() == null) {
                return false;
            }
            data = read;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * What the service told on {@link #connect()}, null before.
     */
    public synchronized Data getData() {
        return data;
    }

    public synchronized boolean isLoadInfo() {
        return info != null;
    }

    /**
     * Reads the item info of the service.
     *
     * @return false when it could not be read
     */
    public synchronized boolean loadInfo() {
        try {
            info = gson.fromJson(readText(url + "/info/iteminfo?f=json"), Info.class);
        } catch (Exception e) {
            // Unlike data, info is cleared when a read fails.
            info = null;
        }
        return info != null;
    }

    public synchronized Info getInfo() {
        return info;
    }

    /**
     * A picture of the service's whole extent.
     *
     * @throws InterruptedException when the thread was interrupted between the requests
     */
    public Bitmap getPreview(int width, int height) throws IOException, InterruptedException {
        // Not synchronized itself. Two threads can both find no data and both connect.
        Data current = getData();
        if (current == null) {
            if (!connect()) {
                throw new IOException("Service does not answer: " + url);
            }
            current = getData();
        }
        ExtentInfo extent = current.getFullExtent();
        if (extent == null) {
            throw new IOException("Service has no extent: " + url);
        }
        // Locale.US keeps a dot in decimals; a comma would break the comma-separated bbox. %f
        // writes six decimals.
        String request = String.format(Locale.US, "%s/export?bbox=%f,%f,%f,%f&size=%d,%d&format=png&transparent=true&f=json",
                url, extent.getMinX(), extent.getMinY(), extent.getMaxX(), extent.getMaxY(), width, height);
        ExportThumbnail thumbnail = gson.fromJson(readText(request), ExportThumbnail.class);
        if (thumbnail == null || thumbnail.getHref() == null) {
            throw new IOException("Service gave no picture: " + url);
        }
        // Thread.interrupted clears the flag before throwing.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        byte[] bytes = read(thumbnail.getHref());
        // BitmapFactory returns null when the bytes are not a picture it can decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String readText(String address) throws IOException {
        return new String(read(address), StandardCharsets.UTF_8);
    }

    private static byte[] read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // For error codes, getInputStream throws before the check. The check catches other codes
        // that are not 200.
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // In finally, so the connection is released when reading throws as well.
            connection.disconnect();
        }
    }
}
