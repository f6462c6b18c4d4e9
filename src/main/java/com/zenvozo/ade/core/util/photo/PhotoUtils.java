package com.zenvozo.ade.core.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.util.stream.StreamUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photos taken with the camera: where a new one is stored, and turning a picture upright as its
 * EXIF orientation says.
 */
public class PhotoUtils {

    private final Context context;

    public PhotoUtils(Context context) {
        this.context = context;
    }

    /**
     * A new, not yet existing file for a photo in the app's pictures folder, named after the
     * current time with the act_photo_name_format and act_photo_date_format strings.
     */
    public File getPhotoFile() {
        // Null when shared storage is not available; the internal files folder is used then.
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // The result is not checked: mkdirs is false for an existing folder too.
        directory.mkdirs();
        // Locale.US keeps digits ASCII whatever the device language, so names look the same on
        // every device.
        String date = new SimpleDateFormat(context.getString(R.string.act_photo_date_format), Locale.US).format(new Date());
        String name = String.format(Locale.US, context.getString(R.string.act_photo_name_format), date);
        File file = new File(directory, name);
        int i = 1;
        while (file.exists()) {
            // A taken name gets a counter in front: "1_" + name, then "2_" + name, and so on.
            file = new File(directory, i++ + "_" + name);
        }
        return file;
    }

    /**
     * The transformation that turns the image upright, read from its EXIF orientation; null when
     * it is upright already or has no orientation. The descriptor is read from its start and left
     * open.
     */
    public static Matrix getRotation(FileDescriptor fileDescriptor) throws IOException {
        // The stream is never closed: closing it would close the caller's descriptor too.
        FileInputStream stream = new FileInputStream(fileDescriptor);
        // The descriptor shares its position with the caller, who may have read from it already,
        // e.g. to decode the bitmap.
        stream.getChannel().position(0);
        // A missing tag counts as normal and ends in the default branch.
        int orientation = new ExifInterface(stream)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Rotating by 90 and then mirroring takes (x, y) to (y, x), a mirror across the
                // main diagonal.
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Rotating by 270 and then mirroring takes (x, y) to (-y, -x), a mirror across the
                // other diagonal.
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                // Normal, undefined and unknown values need no change; null lets callers skip
                // rotate and its bitmap copy.
                return null;
        }
        return matrix;
    }

    /**
     * A new bitmap with the transformation applied; null for a null bitmap.
     */
    public static Bitmap rotate(Bitmap bitmap, Matrix matrix) {
        if (bitmap == null) {
            return null;
        }
        // Width and height swap for 90 and 270 degree turns; mirrors and 180 keep them.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap into the file as JPEG; false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // Quality 95 of 100; compress returns false when the bitmap could not be encoded.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            return false;
        } finally {
            // Closed on every path, also after a failed compress.
            StreamUtils.close(stream);
        }
    }
}
