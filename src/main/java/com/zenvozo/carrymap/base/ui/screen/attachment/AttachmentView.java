/*
 * Screen callbacks the attachment presenter uses: add a saved item to the photo, video or file
 * list, or remove one; progress and message display are inherited.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment;

import com.zenvozo.carrymap.base.core.manager.attachment.model.IAttachmentItem;
import com.zenvozo.carrymap.base.ui.IProgressView;
import com.zenvozo.carrymap.base.ui.IView;

/**
 * View приаттаченными.
 *
 */
public interface AttachmentView extends IView, IProgressView {

    void addPhotoFile(IAttachmentItem mediaFile);

    void addVideoFile(IAttachmentItem mediaFile);

    void addFile(IAttachmentItem file);

    void removeItem(IAttachmentItem attachItem);
}
