/*
 * Looks a picture up by its key in a cache folder, downloads it there under a temporary name when
 * it is missing, and decodes it scaled down by a power of two. Downloads are serialized on the
 * class, and the final name appears only once the whole picture is written, so a file under that
 * name is a finished download.
 */
package com.zenvozo.carrymap.base.core.manager.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.BrendData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures of gallery maps: each is downloaded once from the gallery and kept in the cache folder.
 */
public final class PreviewManager {

    private static final String FOLDER = "gallery_previews";
    private static final int TIMEOUT = 15000;

    private PreviewManager() {
    }

    /**
     * The picture, scaled down near the given size; null when there is no id, or it is neither
     * kept nor can be downloaded.
     *
     * @param key     name the picture is kept under
     * @param imageId id of the picture, an address absolute or relative to the gallery address
     */
    public static Bitmap obtainImage(Context context, String key, String imageId, int width, int height) {
        if (key == null || imageId == null) {
            return null;
        }
        File folder = new File(context.getCacheDir(), FOLDER);
        // The file name is the key's hash code in hex; for example, a hash of -1 gives ffffffff.
        File file = new File(folder, Integer.toHexString(key.hashCode()));
        if (!file.exists() && !download(context, imageId, folder, file)) {
            return null;
        }
        return decode(file, width, height);
    }

    private static synchronized boolean download(Context context, String imageId, File folder, File file) {
        // Checked again under the lock, so a caller that waited while another downloaded the same
        // picture finds the file and does not fetch it twice.
        if (file.exists()) {
            return true;
        }
        HttpURLConnection connection = null;
        File part = new File(folder, file.getName() + ".part");
        try {
            BrendData.Gallery gallery = context.getApplicationContext() instanceof Application
                    ? ((Application) context.getApplicationContext()).getBrendData().getGallery() : null;
            // A relative id is resolved against the gallery address, while an absolute one ignores
            // it. Without the app's gallery details, the id must itself be an absolute address.
            URL url = gallery == null ? new URL(imageId) : new URL(new URL(gallery.getUrl()), imageId);
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Writing into the .part file and renaming it afterwards keeps a broken download from
            // being taken for a cached picture; on any error the part is deleted.
            return part.renameTo(file);
        } catch (Exception e) {
            //noinspection ResultOfMethodCallIgnored
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        // Doubles the sample while halving again still covers the requested size in both
        // directions. For example, 1000x800 asked for at 200x200 stops at 4 (250x200), since 8
        // would give 125 wide. A width or height of 0 or less decodes at full size.
        while (width > 0 && height > 0
                && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
