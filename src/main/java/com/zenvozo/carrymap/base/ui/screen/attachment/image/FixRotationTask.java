package com.zenvozo.carrymap.base.ui.screen.attachment.image;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.camera.domain.DEFixRotationTask;
import com.zenvozo.camera.domain.OutOfMemoryException;
import com.zenvozo.carrymap.base.R;

import java.io.File;

import kotlin.Unit;

/**
 * Turns a photo upright by the rotation its camera stored, off the main thread; the callback gets
 * the upright file (a rotated copy, or the photo itself when it needed no turn) and its bitmap.
 */
public class FixRotationTask {

    public interface Callback {

        void onLoaded(Pair<File, Bitmap> result);

        void onFailed(Message message);
    }

    private final String photoPath;

    public FixRotationTask(String photoPath) {
        this.photoPath = photoPath;
    }

    public void execute(final Callback callback) {
        new DEFixRotationTask().execute(new File(photoPath), (file, bitmap, error) -> {
            // With a null callback the rotation still runs but its result is dropped.
            if (callback != null) {
                if (error == null) {
                    callback.onLoaded(new Pair<>(file, bitmap));
                } else if (error instanceof OutOfMemoryException) {
                    callback.onFailed(new Message(R.string.header_sorry, R.string.msg_no_available_memory_to_load_photo));
                } else {
                    callback.onFailed(new Message(R.string.header_sorry, R.string.msg_failed_load_media));
                }
            }
            // The lambda implements a Kotlin function type, so Java code must return Unit.
            return Unit.INSTANCE;
        });
    }
}
