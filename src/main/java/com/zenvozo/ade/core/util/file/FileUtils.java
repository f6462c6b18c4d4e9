package com.zenvozo.ade.core.util.file;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.file.data.FileData;
import com.zenvozo.ade.core.util.stream.StreamUtils;
import com.zenvozo.web_utils.stream.Percent;
import com.zenvozo.web_utils.stream.ProgressHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File names, free names and copying data into files.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * The extension of the name's last segment as written (case kept), e.g. "gpkg" for
     * "dir/a.b.gpkg"; null when it has none.
     */
    public static String getExtension(String name) {
        String fileName = getFileName(name);
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0 starts no extension, so ".nomedia" gives null; a trailing dot, as in
        // "a.", gives an empty string, not null.
        return dot <= 0 ? null : fileName.substring(dot + 1);
    }

    /**
     * The last segment of a path; null for a null or empty path.
     */
    public static String getFileName(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Only '/' separates segments; a path ending in '/' gives an empty name.
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /**
     * The display name the provider gives for the uri, else its last path segment; null for a
     * null uri.
     */
    public static String getFileName(Uri uri) {
        if (uri == null) {
            return null;
        }
        // File uris have no provider to ask, so they go straight to the path segment.
        if (!"file".equals(uri.getScheme())) {
            // Any failure of the query, such as a denied permission, falls through to the last
            // path segment.
            try (Cursor cursor = ADE.getContext().getContentResolver()
                    .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The path without the extension of its last segment, e.g. "dir/map" for "dir/map.cmf".
     */
    public static String removeExtension(String name) {
        if (name == null) {
            return null;
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        // Only a dot after the last slash that does not start its segment counts: "dir.v2/map" and
        // "dir/.hidden" stay as they are, and "a.b.gpkg" becomes "a.b".
        return dot > slash + 1 ? name.substring(0, dot) : name;
    }

    /**
     * The file itself when nothing stands at its path, else the first free "name(n).ext" beside
     * it, e.g. "data(1)" for a taken folder "data".
     */
    public static File alternative(File file) {
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        String extension = getExtension(name);
        // The counter goes between base and extension: "map.cmf" becomes "map(1).cmf"; ".nomedia"
        // has no extension and becomes ".nomedia(1)".
        String base = extension == null ? name : name.substring(0, name.length() - extension.length() - 1);
        String suffix = extension == null ? "" : "." + extension;
        File candidate;
        int i = 1;
        do {
            // Numbering starts at 1 and stops at the first free name, so a gap left by a deleted
            // copy is used again.
            candidate = new File(file.getParentFile(), base + "(" + i++ + ")" + suffix);
        } while (candidate.exists());
        return candidate;
    }

    /**
     * A name in the file's folder that is not taken yet; see {@link #alternative(File)}.
     */
    public static File getFreeName(File file) {
        return alternative(file);
    }

    /**
     * Deletes the file, or the folder with everything in it; true when nothing is left at the
     * path.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles is null for a plain file or an unreadable folder, so those skip the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Results for the children are not checked; a child left behind makes the folder's
                // delete fail, which the final check reports.
                deleteFile(child);
            }
        }
        // Also true when the path vanished by other means meanwhile.
        return file.delete() || !file.exists();
    }

    /**
     * Writes the data into the file, replacing it, in blocks of the given size.
     */
    public static void write(FileData data, File file, int bufferSize) throws IOException {
        try {
            write(data, file, bufferSize, null);
        } catch (InterruptedException e) {
            // no handler, so nothing can cancel the copy
            throw new IOException(e);
        }
    }

    /**
     * Writes the data into the file, reporting the share written to the handler after each block.
     * A cancelled handler stops the copy with InterruptedException.
     */
    public static void write(FileData data, File file, int bufferSize, ProgressHandler<Percent> handler)
            throws IOException, InterruptedException {
        // The total is read once, before the copy; an unknown size (-1) reaches Percent unchanged.
        long total = data.getSize();
        InputStream input = data.open();
        // Failing here, before the output is opened, leaves an existing file untouched.
        if (input == null) {
            throw new IOException("No data to write into " + file);
        }
        OutputStream output = null;
        try {
            // Opening truncates an existing file, so any failure from here on leaves it empty or
            // partial.
            output = new FileOutputStream(file);
            // At least one byte: with a zero-length buffer read returns 0 and the loop would never
            // end.
            byte[] buffer = new byte[Math.max(bufferSize, 1)];
            long written = 0;
            int read;
            while ((read = input.read(buffer)) != -1) {
                // Checked after each read and before the block is written, so a cancelled copy
                // stops with only the earlier blocks written.
                if (handler != null && handler.isCancelled()) {
                    throw new InterruptedException();
                }
                output.write(buffer, 0, read);
                written += read;
                if (handler != null) {
                    handler.publishProgress(new Percent(written, total));
                }
            }
            output.flush();
        } finally {
            // The input is closed too, so data backed by one stream, like StreamData, can be
            // written only once.
            StreamUtils.close(output);
            StreamUtils.close(input);
        }
    }
}
