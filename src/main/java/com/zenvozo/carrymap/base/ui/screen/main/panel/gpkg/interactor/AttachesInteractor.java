/*
 * Gathers every attachment of the current feature and reports them once to a handler, split into
 * images and other files. It first takes the groups from AttachmentsStorageProvider (photos become
 * images; audio, video and generic files become file entries). If the model holds a detected row
 * whose layer has a feature class, it then reads the stored attachments for that row's oid through
 * a geodatabase cursor. Every exit path stores the combined count in the model and, if a handler
 * is set, sends the pair built by getAttaches. setHandler must therefore be called before
 * loadAttaches for the result to be delivered.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.interactor;

import android.util.Pair;

import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.attachment.AttachmentsStorageProvider;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.data.AttachFeatureModel;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.FilesBlockModel;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgAttachFile;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgAttachImage;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgFileDownloader;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgImageDownloader;
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.ImagesModel;
import com.zenvozo.carrymap.files.interactor.FileDownloader;
import com.zenvozo.carrymap.images.model.ImageItem;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geodatabase.Attachments;
import com.zenvozo.carrymap.sdk.geodatabase.Cursor;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Row;

import java.util.ArrayList;
import java.util.List;

public class AttachesInteractor implements IAttachesInteractor {
    private AttachFeatureModel model;
    /**
     * Receives the loaded result; when null, loading still runs and updates the model's attachment
     * count.
     */
    private Handler handler;

    public AttachesInteractor(AttachFeatureModel model) {
        this.model = model;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void loadAttaches() {
        List<ImageItem> imageItems = new ArrayList<>();
        List<GpkgAttachFile> attachFiles = new ArrayList<>();


        try {
            AttachmentsStorageProvider attachmentsStorageProvider = new AttachmentsStorageProvider();
            AttachmentsStorageProvider.AttachmentGroups attachItems = attachmentsStorageProvider.getAttachItems();

            if (!attachItems.photos.isEmpty()) {
                for (AttachItem attachItem : attachItems.photos) {
                    // The index given to each item is its position in its own list at the moment
                    // it is added. For example, two photos get 0 and 1, and an image read later
                    // from the cursor gets 2.
                    int size = imageItems.size();
                    imageItems.add(new GpkgAttachImage(attachItem, size));

                }
            }
            // Audio, video and generic files all go into the same file list, in that order, so
            // their indexes continue across the three loops.
            for (AttachItem attachItem : attachItems.audio) {
                FileDownloader fileDownloader = new FileDownloader(attachItem.getFileInput());
                int size = attachFiles.size();
                attachFiles.add(new GpkgAttachFile(attachItem, size, fileDownloader));
            }
            for (AttachItem attachItem : attachItems.video) {
                FileDownloader fileDownloader = new FileDownloader(attachItem.getFileInput());
                int size = attachFiles.size();
                attachFiles.add(new GpkgAttachFile(attachItem, size, fileDownloader));
            }
            for (AttachItem attachItem : attachItems.files) {
                FileDownloader fileDownloader = new FileDownloader(attachItem.getFileInput());
                int size = attachFiles.size();
                attachFiles.add(new GpkgAttachFile(attachItem, size, fileDownloader));
            }

            // Without a detected row there is nothing to read from the geodatabase, so only the
            // storage-provider items are reported.
            DetectRow detectRow = model.getDetectRow();
            if (detectRow == null) {
                model.setAttachmentsSize(imageItems.size() + attachFiles.size());
                if (handler != null) {
                    handler.onLoaded(getAttaches(imageItems, attachFiles));
                }
                return;
            }
            // The cast assumes the row's layer is a FeatureLayer; any other layer type throws,
            // which the catch below absorbs, and the items collected so far are still reported.
            FeatureLayer featureLayer = (FeatureLayer) detectRow.getLayer();
            FeatureClass featureClass = featureLayer.getFeatureClass();
            if (featureClass == null) {
                model.setAttachmentsSize(imageItems.size() + attachFiles.size());
                if (handler != null) {
                    handler.onLoaded(getAttaches(imageItems, attachFiles));
                }
                return;
            }
            Attachments attachments = new Attachments(featureClass, null);
            Cursor cursor = attachments.getAttachments(detectRow.getOid(), true);
            attachments.dispose();
            // An empty cursor is released here before returning, because the loop and its dispose
            // below are skipped on this path.
            if (cursor == null || cursor.isEmpty()) {
                if (cursor != null) {
                    cursor.dispose();
                }
                model.setAttachmentsSize(imageItems.size() + attachFiles.size());
                if (handler != null) {
                    handler.onLoaded(getAttaches(imageItems, attachFiles));
                }
                return;
            }

            // A row goes to the image list only when its content type is non-null and contains
            // "image". A null or any other type, for example "application/pdf", becomes a file
            // entry with a downloader tied to this row.
            for (Row row : cursor) {
                AttachItem attachItem = new AttachItem(detectRow, row);
                if (attachItem.getContentType() != null && attachItem.getContentType().contains("image")) {
                    int size = imageItems.size();
                    imageItems.add(new GpkgAttachImage(attachItem, new GpkgImageDownloader(row.getOid(), detectRow), size));
                } else {
                    int size = attachFiles.size();
                    attachFiles.add(new GpkgAttachFile(attachItem, size, new GpkgFileDownloader(detectRow, attachItem)));
                }
            }
            cursor.dispose();
        } catch (Exception e) {

        }


        // This is reached after a full cursor pass or after an exception. The count saved in the
        // model is always the sum of both lists.
        model.setAttachmentsSize(imageItems.size() + attachFiles.size());
        if (handler != null) {
            handler.onLoaded(getAttaches(imageItems, attachFiles));
        }
    }

    /**
     * Wraps the two lists into their block models with the same two boolean options, images first
     * and files second in the Pair.
     */
    private Pair<ImagesModel, FilesBlockModel> getAttaches(List<ImageItem> imageItems, List<GpkgAttachFile> attachFiles) {
        ImagesModel imagesModel = new ImagesModel(imageItems, false, true);
        FilesBlockModel filesBlockModel = new FilesBlockModel(attachFiles, false, true);

        return new Pair<>(imagesModel, filesBlockModel);
    }
}
