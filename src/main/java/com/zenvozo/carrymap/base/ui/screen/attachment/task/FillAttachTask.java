/*
 * Builds the photo, video and file attachment groups for one detected feature as a background
 * Task. The constructor creates the three groups at fixed list positions and fills them first with
 * items from AttachmentsStorageProvider. onBackground then appends the feature's stored
 * attachments by content type and, when editing is allowed, an AddNewAttach entry at the end of
 * the photo group. The same list instance is returned on every path, so early exits still yield
 * the provider items.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment.task;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachGroup;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.ui.screen.attachment.AddNewAttach;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.attachment.AttachmentsStorageProvider;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geodatabase.Attachments;
import com.zenvozo.carrymap.sdk.geodatabase.Cursor;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Row;
import com.zenvozo.carrymap.sdk.geodatabase.row.attach.AttachRow;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import java.util.ArrayList;
import java.util.List;

public class FillAttachTask extends Task<Void, Void, List<AttachGroup>> {

    /**
     * Positions of the groups in the returned list, matching the order in which the constructor
     * adds them.
     */
    public static final int PHOTO_INDEX = 0;
    public static final int VIDEO_INDEX = 1;
    public static final int FILE_INDEX = 2;

    private List<AttachGroup> result = new ArrayList<>();
    private AttachGroup mediaGroup, videoGroup, fileGroup;
    private DetectRow detectRow;
    private boolean isEditable;

    public FillAttachTask(DetectRow detectRow, boolean isEditable, DisposeHelper disposeHelper) {
        super(disposeHelper);
        this.detectRow = detectRow;
        this.isEditable = isEditable;

        mediaGroup = new AttachGroup(ADE.getString(R.string.act_attachment_photo), AttachGroup.Type.PHOTO);
        videoGroup = new AttachGroup(ADE.getString(R.string.act_attachment_video), AttachGroup.Type.VIDEO);
        fileGroup = new AttachGroup(ADE.getString(R.string.act_attachment_files), AttachGroup.Type.FILE);

        result.add(PHOTO_INDEX, mediaGroup);
        result.add(VIDEO_INDEX, videoGroup);
        result.add(FILE_INDEX, fileGroup);

        AttachmentsStorageProvider attachmentsProvider = new AttachmentsStorageProvider();
        AttachmentsStorageProvider.AttachmentGroups attachmentGroups = attachmentsProvider.getAttachItems();

        mediaGroup.addAll(attachmentGroups.photos);
        videoGroup.addAll(attachmentGroups.video);
        fileGroup.addAll(attachmentGroups.files);
    }

    @Override
    protected List<AttachGroup> onBackground(Void... voids) throws InterruptedException {
        if (detectRow == null) {
            return result;
        }
        // The layer and the detectable are cast to FeatureLayer and MapLayer. The three early
        // returns here leave out the AddNewAttach entry even when editable.
        FeatureClass fc = ((FeatureLayer) detectRow.getLayer()).getFeatureClass();
        if (fc == null) {
            return result;
        }
        if (!((MapLayer) detectRow.getDetectable()).isLoad()) {
            return result;
        }

        Attachments geoAttachments = new Attachments(fc, null);
        Cursor cursor = geoAttachments.getAttachments(detectRow.getOid(), true);
        // The Attachments helper is disposed as soon as the cursor is obtained. The cursor itself
        // is disposed separately on both the empty and the full path.
        geoAttachments.dispose();
        if (cursor == null || cursor.isEmpty()) {
            if (cursor != null) {
                cursor.dispose();
            }
            if (isEditable) {
                mediaGroup.add(new AddNewAttach());
            }
            return result;
        }

        for (Row row : cursor) {
            // Rows without a content type are skipped. The video test runs first and uses
            // contains, so "video/mp4" goes to videos, "image/jpeg" to photos and
            // "application/pdf" to files.
            String contentType = (String) row.getValue(AttachRow.Fields.CONTENT_TYPE);
            if (contentType == null) {
                continue;
            }
            AttachItem attachItem = new AttachItem(detectRow, row);
            if (contentType.contains("video")) {
                videoGroup.add(attachItem);
            } else {
                if (contentType.contains("image")) {
                    mediaGroup.add(attachItem);
                } else {
                    fileGroup.add(attachItem);
                }
            }
        }
        cursor.dispose();

        // Added after all rows so that the add entry follows every stored photo.
        if (isEditable) {
            mediaGroup.add(new AddNewAttach());
        }

        return result;
    }
}
