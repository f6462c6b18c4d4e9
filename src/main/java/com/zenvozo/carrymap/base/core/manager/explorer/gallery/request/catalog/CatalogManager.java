package com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog;

import android.content.Context;

import com.google.gson.Gson;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.Catalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the last gallery catalog the server sent, so the gallery shows without a connection.
 */
public class CatalogManager {

    private static final String FILE_NAME = "gallery_catalog.json";

    private final File file;

    /**
     * Reads and writes lock on this instance only, so managers created separately for the same
     * file do not exclude each other.
     */
    public CatalogManager(Context context) {
        this.file = new File(context.getFilesDir(), FILE_NAME);
    }

    /** The kept catalog; null when none was kept or it cannot be read. */
    public synchronized Catalog readCatalog() {
        if (!file.exists()) {
            return null;
        }
        // A damaged or half-written file ends up in the catch and reads as null. An empty file
        // also gives null.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Catalog.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps the catalog in place of the one kept before. */
    public synchronized boolean writeCatalog(Catalog catalog) {
        // Opening the stream truncates the old file first, so a failed write loses the previous
        // catalog as well.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(catalog, writer);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
