package com.zenvozo.ade.ui.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.bitmap.BitmapSource;

/**
 * An image view that loads its picture from a task: the placeholder shows while the task runs,
 * then its bitmap, or the error drawable when it yields none. A new load (or cancelLoadImage)
 * cancels the one before, so a recycled row never gets a late picture of its previous item.
 */
public class ImageView extends AppCompatImageView implements Task.Listener {

    private BitmapSource source;

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the placeholder and runs the source's task, unless it already runs or has ended.
     */
    public void loadImage(BitmapSource source) {
        // The old load is cancelled first, so a result of the previous load can no longer reach
        // this view.
        cancelLoadImage();
        if (source.placeholderRes != 0) {
            setImageResource(source.placeholderRes);
        } else {
            // Without a placeholder the old picture is cleared, so a recycled row never shows its
            // previous item.
            setImageDrawable(null);
        }
        Task<?, ?, Bitmap> task = source.task;
        if (task == null) {
            // Without a task, the placeholder (or nothing) stays shown, and no load is followed.
            return;
        }
        this.source = source;
        task.addListener(this);
        // A task that is already running, perhaps for another view, is only listened to and never
        // run twice.
        if (!task.isRunning() && !task.isFinished()) {
            // Image tasks take no parameters (Void...): typed so, the empty array is a Void[].
            @SuppressWarnings("unchecked")
            Task<Void, ?, Bitmap> loader = (Task<Void, ?, Bitmap>) (Task<?, ?, ?>) task;
            loader.execute();
        }
    }

    /**
     * Stops following (and cancels) the task of the current load.
     */
    public void cancelLoadImage() {
        BitmapSource current = source;
        source = null;
        if (current != null) {
            current.task.removeListener(this);
            Task.cancel(current.task);
        }
    }

    @Override
    public void onTaskStarted(Task<?, ?, ?> task) {
    }

    @Override
    public void onTaskFinished(Task<?, ?, ?> task, Object result) {
        BitmapSource current = source;
        // Results of a task this view no longer follows are dropped.
        if (current == null || current.task != task) {
            return;
        }
        source = null;
        task.removeListener(this);
        if (result instanceof Bitmap) {
            setImageBitmap((Bitmap) result);
        } else if (!task.isCancelled() && current.errorRes != 0) {
            setImageResource(current.errorRes);
        }
    }
}
