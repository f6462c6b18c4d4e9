package com.zenvozo.ade.core.util.bitmap;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.task.Task;

/**
 * An image to load into an ImageView: the task that makes the bitmap, the drawable shown while it
 * runs and the one shown when it yields none (0 for none).
 */
public class BitmapSource {

    public final int placeholderRes;
    public final int errorRes;
    public final Task<?, ?, Bitmap> task;

    /**
     * Nothing is checked here; a null task and 0 resources are kept as given.
     */
    public BitmapSource(int placeholderRes, int errorRes, Task<?, ?, Bitmap> task) {
        this.placeholderRes = placeholderRes;
        this.errorRes = errorRes;
        this.task = task;
    }
}
