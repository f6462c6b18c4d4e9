/*
 * Opens a readable stream for a file or content uri and closes streams without raising errors.
 * Uris with the "file" scheme are read straight from their path, and any other uri goes through
 * the context's content resolver.
 */
package com.zenvozo.ade.core.util.stream;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opening and closing streams.
 */
public class StreamUtils {

    private StreamUtils() {
    }

    /**
     * A stream over the content of a file or content uri.
     */
    public static InputStream createStream(Context context, Uri uri) throws IOException {
        // A file uri with no path is not read here and falls through to the content resolver.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream stream = context.getContentResolver().openInputStream(uri);
        // The resolver can return null instead of throwing, so that case becomes
        // FileNotFoundException and callers get either a stream or an exception.
        if (stream == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return stream;
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failure while closing is dropped, so this can be used in finally blocks
                // without hiding the first error.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
