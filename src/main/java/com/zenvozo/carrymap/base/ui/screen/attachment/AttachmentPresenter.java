/*
 * Takes results from camera, video capture, gallery and file picking, saves them against the
 * selected row through background tasks, and reports each outcome to a weakly held view. On
 * success the view hides its progress dialog and adds the item; on failure it hides the dialog and
 * shows a message. A view must be bound, and for most paths a row set, before work starts;
 * otherwise the entry points return without doing anything. Deleting drops unsaved items at once
 * and runs a cancellable task for saved ones. All fields are transient, so after deserialization
 * the view and row must be set again.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.util.Pair;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.photo.PhotoUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.ui.IProgressView;
import com.zenvozo.carrymap.base.ui.screen.attachment.image.FixRotationTask;
import com.zenvozo.carrymap.base.ui.screen.attachment.task.DeleteAttachTask;
import com.zenvozo.carrymap.base.ui.screen.attachment.task.SaveFileTask;
import com.zenvozo.carrymap.base.ui.screen.attachment.task.SaveGalleryFileTask;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.attachment.AttachmentsStorageProvider;
import com.zenvozo.carrymap.sdk.detected.DetectRow;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Presenter приаттаченными.
 *
 */

public class AttachmentPresenter implements Serializable {

    private static final long serialVersionUID = -8275903166748192217L;

    /**
     * View приаттаченными.
     */
    private transient WeakReference<AttachmentView> view;

    /**
     * Класс, для работы с фотофкпмерой.
     */
    private transient PhotoUtils photoUtils;

    /**
     * Класс, с информацией о выбранной строке для работы с аттачами.
     */
    private transient DetectRow detectRow;

    /**
     * Работа с вложениями в геопакете.
     */
    private transient AttachmentsStorageProvider attachmentsStorageProvider;

    /**
     * Builds the photo helper with the application context from ADE.
     */
    public AttachmentPresenter() {
        photoUtils = getPhotoUtils();
    }

    public void setDetectRow(DetectRow detectRow) {
        this.detectRow = detectRow;
    }

    /**
     * Created on first use, which also covers the case after deserialization, when the transient
     * field is null.
     */
    private AttachmentsStorageProvider getAttachmentsStorageProvider() {
        if (attachmentsStorageProvider == null) {
            attachmentsStorageProvider = new AttachmentsStorageProvider();
        }
        return attachmentsStorageProvider;
    }

    protected void bindView(AttachmentView view) {
        // A weak reference keeps the presenter from holding on to a destroyed screen. view()
        // returns null before binding or once the view has been collected, and callers treat that
        // as "do nothing".
        this.view = new WeakReference<>(view);
    }

    protected AttachmentView view() {
        return view == null ? null : view.get();
    }

    private PhotoUtils getPhotoUtils() {
        if (photoUtils == null) {
            photoUtils = new PhotoUtils(ADE.getContext());
        }
        return photoUtils;
    }

    /**
     * A video file needs no rotation step, so it goes straight to addMediaFile, which checks the
     * view and row again.
     */
    public void onVideoResultReceived(File file) {
        AttachmentView view = view();
        if (view == null) {
            return;
        }

        addMediaFile(file);
    }

    /**
     * Непосредственно, обрабатываем результат фотофиксации.
     *
     * @param file файл с изображением.
     */
    public void onPhotoResultReceived(File file) {
        // No view check here; handlePhoto does it before showing progress.
        handlePhoto(file.getPath());
    }

    /**
     * Непосредственно, обрабатываем результат импорта данных из галереи.
     *
     * @param data данные из галереи в URI-формате.
     */
    public void onGaleryResultReceived(Intent data) {
        AttachmentView view = view();
        if (view == null) {
            return;
        }

        // The dialog cannot be cancelled. These callbacks use the view captured here instead of
        // re-reading view() as onAddFile does.
        view.showProgress(ADE.getString(R.string.msg_loading), false, null);
        new SaveGalleryFileTask()
                .execute(data.getData(), detectRow, new SaveGalleryFileTask.Callback() {
                    @Override
                    public void onImageLoaded(AttachItem attachItem) {
                        view.hideProgress();
                        view.addPhotoFile(attachItem);
                    }

                    @Override
                    public void onVideoLoaded(AttachItem attachItem) {
                        view.hideProgress();
                        view.addVideoFile(attachItem);
                    }

                    @Override
                    public void onLoadFailed(Message error) {
                        view.hideProgress();
                        view.showInfo(error);
                    }
                });
    }

    /**
     * Непосредственно, добавление файла.
     *
     * @param file - файл.
     */
    public void onAddFile(File file) {
        AttachmentView view = view();
        if (view == null || detectRow == null) {
            return;
        }

        view.showProgress(ADE.getString(R.string.msg_loading), false, null);
        // SaveFileTask decides what kind of file was saved. Each callback sends the item to the
        // matching list (photo, video or plain file) or shows the error.
        new SaveFileTask()
                .execute(detectRow, file, new SaveFileTask.Callback() {
                    @Override
                    public void onImageLoaded(AttachItem attachItem) {
                        // Reads the weak reference again, because the task ends later and the
                        // screen may be gone by then.
                        AttachmentView view = view();
                        if (view == null) {
                            return;
                        }

                        view.hideProgress();
                        view.addPhotoFile(attachItem);
                    }

                    @Override
                    public void onVideoLoaded(AttachItem attachItem) {
                        AttachmentView view = view();
                        if (view == null) {
                            return;
                        }

                        view.hideProgress();
                        view.addVideoFile(attachItem);
                    }

                    @Override
                    public void onFileLoaded(AttachItem attachItem) {
                        AttachmentView view = view();
                        if (view == null) {
                            return;
                        }

                        view.hideProgress();
                        view.addFile(attachItem);
                    }

                    @Override
                    public void onLoadFailed(Message error) {
                        AttachmentView view = view();
                        if (view == null) {
                            return;
                        }

                        view.hideProgress();
                        view.showInfo(error);
                    }
                });
    }

    /**
     * Обработка фотографии.
     *
     * @param photoSource фотография.
     */
    private void handlePhoto(String photoSource) {
        AttachmentView view = view();
        if (view == null) {
            return;
        }
        view.showProgress(ADE.getString(R.string.msg_loading), false, null);

        // On success only the File half of the result pair is used. addMediaFile then shows its
        // own progress dialog again while the file is saved.
        FixRotationTask fixRotationTask = new FixRotationTask(photoSource);
        fixRotationTask.execute(new FixRotationTask.Callback() {
            @Override
            public void onLoaded(Pair<File, Bitmap> result) {
                try {
                    AttachmentView view = view();
                    if (view == null) {
                        return;
                    }
                    view.hideProgress();
                    addMediaFile(result.first);
                }
                catch (Exception e) {
                }
            }

            @Override
            public void onFailed(Message error) {
                try {
                    AttachmentView view = view();
                    if (view == null) {
                        return;
                    }

                    view.hideProgress();
                    view.showInfo(error);
                }
                catch (Exception e) {
                }
            }
        });
    }

    /**
     * Непосредственно, заполнение ленты.
     */
    private void addMediaFile(File file) {
        try {
            AttachmentView view = view();
            if (view == null || detectRow == null) {
                return;
            }

            view.showProgress(ADE.getString(R.string.msg_loading), false, null);
            // The interactor stores the file against the row. The content type prefix picks the
            // list: "image/jpeg" goes to photos and "video/mp4" goes to videos, while any other
            // type only hides the progress.
            new SaveAttachmentsInteractor().addAttach(detectRow, file, new SaveAttachmentsInteractor.Callback() {
                @Override
                public void onLoaded(AttachItem attachItem) {
                    AttachmentView view = view();
                    if (view == null) {
                        return;
                    }

                    view.hideProgress();
                    if (attachItem.getContentType().startsWith("image")) {
                        view.addPhotoFile(attachItem);
                    } else if (attachItem.getContentType().startsWith("video")) {
                        view.addVideoFile(attachItem);
                    }
                }

                @Override
                public void onFailed() {
                    AttachmentView view = view();
                    if (view == null) {
                        return;
                    }

                    view.hideProgress();
                    // The interactor's failure callback carries no message, so a fixed one is
                    // shown.
                    view.showInfo(new Message(R.string.header_sorry, R.string.msg_failed_load_media));
                }
            });
        }
        catch (Exception e) {
        }
    }

    /**
     * Удаление аттача.
     * @param attachItem - аттач.
     */
    public void onRemoveAttach(AttachItem attachItem) {
        AttachmentView view = view();
        if (view == null) {
            return;
        }

        if (attachItem == null) {
            return;
        }

        if (attachItem.getOid() == -1) {
            // Если удаляемый файл еще не сохранен в геопакет, мы его сразу удалим из хранилища.
            getAttachmentsStorageProvider().removeAttachItem(attachItem);
            // No dialog is shown for this path, since the removal finishes synchronously.
            view.removeItem(attachItem);
        }
        else {
            try {
                // Each delete makes its own cached thread pool and hands it to the task.
                ExecutorService executor = Executors.newCachedThreadPool();
                DeleteAttachTask deleteAttachTask = new DeleteAttachTask(attachItem, executor, new DeleteAttachTask.Callback() {

                    @Override
                    public void onLoaded() {
                        // Uses the view captured at the start of the method, not a fresh read of
                        // the weak reference.
                        view.removeItem(attachItem);
                        view.hideProgress();
                    }

                    @Override
                    public void onFailed() {
                        view.hideProgress();
                    }

                    @Override
                    public void onCancelled() {
                        view.hideProgress();
                    }
                });

                // Показываем, диалоговое окно с возможностью отмены.
                view.showProgress(ADE.getString(R.string.msg_deleting), true, new IProgressView.Callback() {
                    @Override
                    public void onNegativeClicked() {
                        // Pressing the dialog's negative button cancels the task, which then
                        // reports through onCancelled.
                        deleteAttachTask.cancel();
                    }
                });

                // The task starts only after the dialog is shown, so its hideProgress calls always
                // come after showProgress.
                deleteAttachTask.execute();
            }
            catch (Exception e) {
            }
        }
    }
}
