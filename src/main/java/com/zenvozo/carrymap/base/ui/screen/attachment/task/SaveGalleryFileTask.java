/*
 * Turns a gallery Uri into an attachment of a detected feature. The MIME type, looked up from the
 * gallery file path, picks the route. Images are copied via CameraEntity.GetGalleryFileTask,
 * passed through FixRotationTask and then saved, while videos are copied and saved directly.
 * Saving goes through SaveAttachmentsInteractor, and the saved item is reported as an image or a
 * video by its content-type prefix.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment.task;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.util.Pair;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.camera.domain.CameraEntity;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.ui.screen.attachment.FileRepository;
import com.zenvozo.carrymap.base.ui.screen.attachment.SaveAttachmentsInteractor;
import com.zenvozo.carrymap.base.ui.screen.attachment.image.FixRotationTask;
import com.zenvozo.carrymap.sdk.detected.DetectRow;

import java.io.File;

public class SaveGalleryFileTask {

    private static final String IMAGE = "image";
    private static final String VIDEO = "video";

    public interface Callback {
        void onImageLoaded(AttachItem attachItem);
        void onVideoLoaded(AttachItem attachItem);
        void onLoadFailed(Message message);
    }

    /**
     * A null callback is checked for here and in the two copy-failure handlers; the later photo
     * and save steps call it without a null check.
     */
    public void execute(Uri uri, DetectRow detectRow, Callback callback) {
        String mimeType = FileRepository
                .getMimeType(FileRepository.getGalleryFile(uri).getPath());
        if (mimeType == null) {
            if (callback != null) {
                callback.onLoadFailed(new Message(R.string.header_sorry, R.string.msg_failed_load_media));
            }
            return;
        }
        // Both tests run, but a type cannot start with both prefixes. A type starting with
        // neither, such as "application/pdf", ends with no callback at all.
        if (mimeType.startsWith(IMAGE)) {
            handleGalleryPhoto(uri, detectRow, callback);
        }
        if (mimeType.startsWith(VIDEO)) {
            handleGalleryMediaFile(uri, detectRow, callback);
        }
    }

    private void handleGalleryMediaFile(Uri uri, DetectRow detectRow, Callback callback) {
        CameraEntity.GetGalleryFileTask getGalleryFileTask = new CameraEntity.GetGalleryFileTask();
        getGalleryFileTask.execute(uri, new CameraEntity.GetGalleryFileTask.Callback() {
            @Override
            public void onLoaded(File file) {
                addMediaFile(file, detectRow, callback);
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onLoadFailed(new Message(R.string.header_sorry, R.string.msg_failed_load_media));
                }
            }
        });
    }


    private void handleGalleryPhoto(Uri uri, DetectRow detectRow, Callback callback) {
        CameraEntity.GetGalleryFileTask getGalleryFileTask = new CameraEntity.GetGalleryFileTask();
        getGalleryFileTask.execute(uri, new CameraEntity.GetGalleryFileTask.Callback() {
            @Override
            public void onLoaded(File file) {
                // Only the path of the copied file is passed on. FixRotationTask reads it and
                // yields a file and a bitmap, of which only the file is saved.
                handlePhoto(file.getPath(), detectRow, callback);
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onLoadFailed(new Message(R.string.header_sorry, R.string.msg_failed_load_media));
                }
            }
        });
    }

    private void handlePhoto(String tempPhotoPath, DetectRow detectRow, Callback callback) {
        FixRotationTask fixRotationTask = new FixRotationTask(tempPhotoPath);
        fixRotationTask.execute(new FixRotationTask.Callback() {
            @Override
            public void onLoaded(Pair<File, Bitmap> pair) {
                // Exceptions thrown within this call are caught and dropped, so they produce no
                // onLoadFailed.
                try {
                    addMediaFile(pair.first, detectRow, callback);
                } catch (Exception ignored) {}
            }

            @Override
            public void onFailed(Message message) {
                try {
                    callback.onLoadFailed(message);
                } catch (Exception ignored) {}
            }
        });
    }

    private void addMediaFile(File file, DetectRow detectRow, Callback callback) {
        // Without a detected row there is nothing to attach to, and the method returns without
        // calling any callback method.
        if (detectRow == null) {
            return;
        }
        try {
            new SaveAttachmentsInteractor().addAttach(detectRow, file, new SaveAttachmentsInteractor.Callback() {
                @Override
                public void onLoaded(AttachItem item) {
                    // Unlike SaveFileTask, there is no file branch: a saved item whose type starts
                    // with neither prefix is reported to no callback method.
                    if (item.getContentType().startsWith("image")) {
                        callback.onImageLoaded(item);
                    } else if (item.getContentType().startsWith("video")) {
                        callback.onVideoLoaded(item);
                    }
                }

                @Override
                public void onFailed() {
                    callback.onLoadFailed(new Message(R.string.header_sorry, R.string.msg_failed_load_media));
                }
            });
        } catch (Exception ignored) {}
    }
}
