package com.zenvozo.ade.core.util.file.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Content to be written into a file: where it is read from and how long it is (-1 when unknown).
 */
public abstract class FileData {

    /**
     * Whoever calls this closes the stream it gets.
     */
    public abstract InputStream open() throws IOException;

    public abstract long getSize();

    /**
     * The file path behind a content or file uri, from the media store's data column; null when
     * the provider gives none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File uris carry the path themselves; no provider is asked.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Providers that lack the data column, or fail the query, give null.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    // The column itself may hold null when the row has no path.
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
