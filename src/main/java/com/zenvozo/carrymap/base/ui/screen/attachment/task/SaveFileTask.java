/*
 * Adds a file to a detected feature through SaveAttachmentsInteractor and routes the saved item to
 * one of three callback methods by its content type, or to onLoadFailed with a fixed sorry
 * message.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment.task;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.ui.screen.attachment.SaveAttachmentsInteractor;
import com.zenvozo.carrymap.sdk.detected.DetectRow;

import java.io.File;

public class SaveFileTask {

    public interface Callback {
        void onImageLoaded(AttachItem attachItem);
        void onVideoLoaded(AttachItem attachItem);
        void onFileLoaded(AttachItem attachItem);
        void onLoadFailed(Message message);
    }

    public SaveFileTask() {
    }

    public void execute(DetectRow detectRow, File file, final Callback callback) {
        new SaveAttachmentsInteractor().addAttach(detectRow, file, new SaveAttachmentsInteractor.Callback() {
            @Override
            public void onLoaded(AttachItem item) {
                // The content type must be non-null here. With the prefix checks, "image/png"
                // calls onImageLoaded, "video/3gp" calls onVideoLoaded, and anything else, such as
                // "text/plain", calls onFileLoaded.
                String contentType = item.getContentType();
                if (contentType.startsWith("image")){
                    callback.onImageLoaded(item);
                } else if (contentType.startsWith("video")){
                    callback.onVideoLoaded(item);
                } else {
                    callback.onFileLoaded(item);
                }
            }

            @Override
            public void onFailed() {
                // The failure carries no detail from the interactor; the message is the same
                // resource pair every time.
                callback.onLoadFailed(new Message(R.string.header_sorry, R.string.msg_failed_load_file));
            }
        });
    }
}
