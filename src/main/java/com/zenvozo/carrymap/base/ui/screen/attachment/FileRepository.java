package com.zenvozo.carrymap.base.ui.screen.attachment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.zenvozo.ade.core.ADE;

import java.io.File;
import java.util.Locale;

/**
 * Where the files that the user picks for attachments live, and what type they are.
 */
public final class FileRepository {

    /**
     * Static helpers only; no instances.
     */
    private FileRepository() {
    }

    /**
     * The file behind a gallery item: its path in the media store when there is one, else a file
     * under the item's display name, else the path of the uri itself.
     */
    public static File getGalleryFile(Uri uri) {
        String path = null;
        ContentResolver resolver = ADE.getContentResolver();
        // Only content uris are queried; other schemes and a missing resolver fall through to the
        // uri's own path.
        if (resolver != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = queryColumn(resolver, uri, MediaStore.MediaColumns.DATA);
            if (path == null) {
                // The display name is a bare file name, so the File then has no directory.
                path = queryColumn(resolver, uri, OpenableColumns.DISPLAY_NAME);
            }
        }
        if (path == null) {
            path = uri.getPath();
        }
        // Never returns null.
        return new File(path == null ? "" : path);
    }

    /**
     * The MIME type that the file's extension stands for; null when it has none or it is unknown.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        // Searched in the name only, so dots in directories don't count; "a.tar.gz" gives "gz".
        int dot = name.lastIndexOf('.');
        // No dot, or a trailing one as in "photo.", means no extension.
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        // Lowercased so "JPG" matches as "jpg"; Locale.US keeps the result independent of the
        // device language.
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private static String queryColumn(ContentResolver resolver, Uri uri, String column) {
        // The cursor is closed on every path.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex gives -1 when the provider lacks the column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
