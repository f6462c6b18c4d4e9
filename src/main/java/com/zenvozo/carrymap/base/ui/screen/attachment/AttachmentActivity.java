/*
 * Shows the attachments of a detected row as grouped, expandable lists and lets the user add
 * camera photos, camera videos, gallery media and picked files, or view, open, share and delete
 * existing ones. onActivityCreate reads the intent extras and builds the dialogs, the layer loader
 * and the presenter. onLoad waits for the row's map layer before it creates the adapter and then
 * either restores the saved groups or runs FillAttachTask. Results from the camera, gallery, file
 * picker and image screen come back through onActivityResult, which waits for the layer again
 * before passing files to the presenter. The activity binds itself to the presenter as its
 * AttachmentView, and the add and remove methods of that view edit adapter groups 0, 1 and 2.
 * progressMessage and infoMessage hold the text of the open dialog so it can be shown again.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.AndroidUtils;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.ade.core.util.collection.GroupUtils;
import com.zenvozo.ade.core.util.file.data.FileData;
import com.zenvozo.ade.core.util.photo.PhotoUtils;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.core.util.ui.Visibility;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.ProgressDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.attachment.action.OpenAction;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachGroup;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.core.manager.attachment.model.IAttachmentItem;
import com.zenvozo.carrymap.base.core.manager.attachment.task.FileTask;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.screen.attachment.image.ImageActivity;
import com.zenvozo.carrymap.base.ui.screen.attachment.task.FillAttachTask;
import com.zenvozo.carrymap.controls.LayerLoader;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.model.CameraAction;
import com.zenvozo.carrymap.controls.core.action.model.DeleteAction;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.action.model.ShowAttachmentsAction;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.web_utils.stream.Percent;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * The annotation names the layout, options menu and toolbar resources for this screen. The handler
 * interfaces let attachment actions call back into this screen through onActionClick.
 */
@Layout(layoutName = "act_attachment", optionsMenuName = "act_attachment", toolbarName = "tool_bar")
public class AttachmentActivity extends Activity implements
        ActionListener<IAttachmentItem>,
        ShowAttachmentsAction.Handler<AttachItem>,
        ShareAction.Handler<AttachItem>,
        OpenAction.Handler<AttachItem>,
        DeleteAction.Handler<AttachItem>,
        CameraAction.Handler<AddNewAttach>, AttachmentView {
    /**
     * TAG is the fully qualified class name, so every intent and bundle key below is prefixed with
     * it and does not clash with keys used by other screens.
     */
    private static final String TAG = AttachmentActivity.class.getName();
    public static final String KEY_INTENT_DETECT_ROW = TAG + ".key_intent_detect_row";
    public static final String KEY_INTENT_USER_ROW = TAG + ".key_intent_user_row";
    public static final String KEY_INTENT_IS_EDITABLE = TAG + ".key_intent_is_editable";
    /**
     * Action of the intent that finish both returns as the activity result and sends as a
     * broadcast.
     */
    public static final String ACTION_ATTACHMENT = TAG + "action_add_attachment";

    /**
     * Bundle keys for the adapter's groups and the list's first visible position, written in
     * onSaveInstanceState.
     */
    private static final String KEY_BUNDLE_ADAPTER_COLLECTION = TAG + ".key_bundle_adapter_collection";
    private static final String KEY_BUNDLE_LIST_POSITION = TAG + ".key_bundle_list_position";
    /**
     * Request codes passed to startActivityForResult and matched in handleActivityResult.
     * RESULT_CODE_SHOW_IMAGE is also compared against the result code that ImageActivity returns
     * when the shown item is to be removed.
     */
    private static final int RESULT_CODE_SHOW_IMAGE = 0x01;
    private static final int REQUEST_CODE_ADD_IMAGE = 0x02;
    private static final int REQUEST_CODE_ADD_FILE = 0x03;
    private static final int REQUEST_MEDIA_GALLERY = 0x0B;
    private static final int REQUEST_VIDEO_CAPTURE = 0x0D;
    /**
     * Result code set in finish for the calling screen.
     */
    private static final int RESULT_CODE_ADD_ATTACHMENT = 0x04;
    /**
     * Permission request codes. onRequestPermissionsResult uses them to resume the picture, video
     * or gallery flow once the system dialog closes.
     */
    private static final int REQUEST_CODE_FROM_GALLERY_PERMISSION = 4568;
    private static final int REQUEST_CODE_MAKE_PICTURE_PERMISSION = 2525;
    private static final int REQUEST_CODE_MAKE_VIDEO_PERMISSION = 2526;
    /**
     * Target file that the camera app writes into through EXTRA_OUTPUT. makePicture sets it,
     * getFromGallery clears it, and handleActivityResult reads it when a photo result comes back.
     */
    private File photoFile;

    private AttachmentPresenter presenter;

    private ExpandableListView contentListView;
    private ProgressBar contentProgressBar;
    private AttachmentAdapter contentAdapter;
    private InfoDialog infoDialog;
    private Message infoMessage;
    private ProgressDialog progressDialog;
    private Message progressMessage;
    private LayerLoader layerLoader;
    /**
     * Groups restored from saved state. The field is null on a first launch, which makes onLoad
     * run fillAttach instead of reusing the saved data.
     */
    private List<AttachGroup> contentCollection;
    /**
     * Комплект привязанной запни
     */
    private DetectRow detectRow;
    /**
     * Возможно ли редактирование.
     */
    private boolean isEditable;

    /**
     * readArguments must run before presenter.setDetectRow, because it is the step that sets
     * detectRow.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);
        readArguments(savedInstanceState);
        progressDialog = new ProgressDialog(AttachmentActivity.this);
        infoDialog = new InfoDialog(AttachmentActivity.this);

        layerLoader = new LayerLoader(
                getActivityDisposeHelper()
        );
        presenter = new AttachmentPresenter();
        presenter.setDetectRow(detectRow);
    }

    /**
     * The row is read from the KEY_INTENT_USER_ROW extra. isEditable defaults to false, so when
     * the extra is missing every add item in the options menu stays hidden.
     */
    private void readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        detectRow = (DetectRow) intent.getSerializableExtra(KEY_INTENT_USER_ROW);
        isEditable = intent.getBooleanExtra(KEY_INTENT_IS_EDITABLE, false);
        if (savedInstanceState != null) {
            // The cast is unchecked; it relies on onSaveInstanceState having stored the adapter's
            // group list under this key.
            contentCollection = (List<AttachGroup>) savedInstanceState.getSerializable(KEY_BUNDLE_ADAPTER_COLLECTION);
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        contentProgressBar = (ProgressBar) findViewById(R.id.act_attachment_prb_content);
        contentListView = (ExpandableListView) findViewById(R.id.act_attachment_lst_content);
    }

    /**
     * Turns on the up button. Its android.R.id.home click is handled in onOptionsItemSelected by
     * calling finish.
     */
    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        // Clearing infoMessage when the dialog closes stops onPostSetListeners from showing the
        // same message again.
        infoDialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(Dialog sender) {
                infoMessage = null;
                return true;
            }
        });

        // Returning true consumes every group click, so the user cannot collapse a group; updateUI
        // expands all of them instead.
        contentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, final long id) {
                return true;
            }
        });


    }

    /**
     * A progress or info message that is still set at this point is shown again in its dialog, so
     * an operation started before recreation keeps its visible state.
     */
    @Override
    protected void onPostSetListeners(Bundle savedInstanceState) {
        super.onPostSetListeners(savedInstanceState);
        if (progressMessage != null) {
            progressDialog.show(progressMessage);
        }
        if (infoMessage != null) {
            infoDialog.show(infoMessage);
        }

    }

    /**
     * The adapter is only created once the row's map layer has loaded, because the adapter is
     * built with that layer.
     */
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);

        layerLoader.waitLoad(getMapLayer(), new LayerLoader.Callback() {
            @Override
            public void onLoad(MapLayer mapLayer) {
                contentAdapter = new AttachmentAdapter(AttachmentActivity.this, detectRow.getLayer(), AttachmentActivity.this);
                // Saved groups are copied into the adapter only when they are non-empty. An empty
                // restored list still skips fillAttach and just switches visibility.
                if (contentCollection != null && !contentCollection.isEmpty()) {
                    contentAdapter.setAll(contentCollection);
                }
                contentAdapter.notifyDataSetChanged();
                contentListView.setAdapter(contentAdapter);
                // Example: on a first launch contentCollection is null, so FillAttachTask loads
                // the groups. After rotation the saved list exists, so no reload happens.
                if (contentCollection == null) {
                    fillAttach();
                } else {
                    UiUtils.switchVisibility(Visibility.GONE, contentListView, contentProgressBar);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.bindView(this);
    }

    /**
     * Assumes the row's detectable is a MapLayer; the cast throws ClassCastException otherwise.
     */
    private MapLayer getMapLayer() {
        return (MapLayer) detectRow.getDetectable();
    }

    /**
     * Loads the groups in a background task tied to the activity's dispose helper. onFinished
     * fills the adapter, expands the groups and applies the same visibility switch used after a
     * restore.
     */
    private void fillAttach() {
        new FillAttachTask(detectRow, isEditable, getActivityDisposeHelper()) {
            @Override
            protected void onFinished(List<AttachGroup> result) {
                super.onFinished(result);
                contentAdapter.setAll(result);
                updateUI();
                UiUtils.switchVisibility(Visibility.GONE, contentListView, contentProgressBar);
            }
        }.execute();
    }

    /**
     * Expands every group, because group clicks are consumed and the user could not expand them
     * otherwise. It then refreshes the adapter and redraws the visible rows.
     */
    private void updateUI() {
        for (int i = 0; i < contentAdapter.getGroupCount(); i++) {
            contentListView.expandGroup(i);
        }
        contentAdapter.notifyDataSetChanged();
        contentListView.invalidateViews();
    }

    /**
     * Creates the target file and turns it into a content URI under the authority of the package
     * name plus ".provider". It grants read and write access on that URI to every activity that
     * can handle the capture intent, so whichever camera app the user picks can write the photo.
     * The result arrives with REQUEST_CODE_ADD_IMAGE.
     */
    public void makePicture() {
        // Cleared first, so a stale file from an earlier capture is not used if creating the new
        // file throws.
        photoFile = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = new PhotoUtils(this).getPhotoFile();
        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", photoFile);
        List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, photoURI,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE, com.zenvozo.ade.R.anim.act_slide_in_left,
                com.zenvozo.ade.R.anim.act_slide_out_left);
    }

    /**
     * No EXTRA_OUTPUT is set here, so the camera app chooses where to save the video and returns
     * its URI in the result data. handleActivityResult turns that URI into a file path.
     */
    public void makeVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
    }

    /**
     * Stores the adapter's groups only when the adapter exists; it is created late, in the layer
     * callback. The cast to Serializable throws if the collection type does not implement it.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (contentAdapter != null) {
            savedInstanceState.putSerializable(KEY_BUNDLE_ADAPTER_COLLECTION, (Serializable) contentAdapter.getCollection());
        }
        savedInstanceState.putInt(KEY_BUNDLE_LIST_POSITION, contentListView.getFirstVisiblePosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns true only when storage write permission is already granted. Otherwise it requests
     * the permission with the given code and returns false, so the caller skips its action and
     * onRequestPermissionsResult resumes it.
     */
    private boolean checkMemoryPermission(int code) {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    code);

            return false;
        }
        return true;
    }

    /**
     * Requires both camera and storage permission. If either one is missing, both are requested
     * together under the given code.
     */
    private boolean checkPermission(int code) {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    code);

            return false;
        }
        return true;
    }


    /**
     * The four add items are shown only when the screen is editable; the other menu items keep
     * their resource defaults.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_attachment, menu);
        MenuItem menuBtnAddFile = menu.findItem(R.id.menu_btn_add_of_galery);
        MenuItem menuBtnMakeVideo = menu.findItem(R.id.menu_btn_add_video_to_camera);
        MenuItem menuBtnAddPhoto = menu.findItem(R.id.menu_btn_add_photo_to_camera);
        MenuItem menuBtnAddAttach = menu.findItem(R.id.menu_btn_add_file);
        menuBtnAddFile.setVisible(this.isEditable);
        menuBtnMakeVideo.setVisible(this.isEditable);
        menuBtnAddPhoto.setVisible(this.isEditable);
        menuBtnAddAttach.setVisible(this.isEditable);
        return true;
    }

    /**
     * The permission checks sit inside the branch conditions. Example: tapping the photo item
     * without camera permission requests it, checkPermission returns false, the later branches do
     * not match that id, and super handles the click. The photo is then taken from
     * onRequestPermissionsResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_btn_add_file) {
            this.addFileInAttach();
            return true;
        } else if (item.getItemId() == R.id.menu_btn_add_photo_to_camera
                && this.checkPermission(REQUEST_CODE_MAKE_PICTURE_PERMISSION)) {
            this.makePicture();
            return true;
        } else if (item.getItemId() == R.id.menu_btn_add_of_galery
                && this.checkMemoryPermission(REQUEST_CODE_FROM_GALLERY_PERMISSION)) {
            this.getFromGallery();
            return true;
        } else if (item.getItemId() == R.id.menu_btn_add_video_to_camera
                && this.checkPermission(REQUEST_CODE_MAKE_VIDEO_PERMISSION)) {
            this.makeVideo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * выборка файла из галереи
     */
    public void getFromGallery() {
        // Clears photoFile so a later photo result cannot pick up an old camera file. ACTION_PICK
        // opens the media store's external images collection with a type string that lists both
        // images and videos.
        photoFile = null;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/* video/*");
        startActivityForResult(intent, REQUEST_MEDIA_GALLERY, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
    }

    /**
     * Opens the file picker for a single existing file without folder creation, starting at the
     * external storage root. The chosen file comes back with REQUEST_CODE_ADD_FILE.
     */
    private void addFileInAttach() {
        Intent intent = new Intent(AttachmentActivity.this, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        intent.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        intent.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
        intent.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(intent, REQUEST_CODE_ADD_FILE, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
    }

    /**
     * The action receives this activity as its handler, which is why the activity implements the
     * action Handler interfaces that lead to onShowImage, onOpen, onShare, onDelete and
     * onCameraImage.
     */
    @Override
    public void onActionClick(IAttachmentItem item, Action action) {
        action.perform(this, item);
    }

    /**
     * Passes the item, its name as the caption and a Keeper wrapping the row to ImageActivity. The
     * deletable flag is set when the item has a local file path or the screen is editable;
     * otherwise the extra is left absent.
     */
    @Override
    public void onShowImage(AttachItem item) {
        Intent intent = new Intent(AttachmentActivity.this, ImageActivity.class);
        intent.putExtra(ImageActivity.KEY_INTENT_CAPTION, item.getName());
        intent.putExtra(ImageActivity.KEY_INTENT_ATTACHMENT_ITEM, item);
        intent.putExtra(ImageActivity.KEY_INTENT_KEEPER_DETECT_ROW, new Keeper(detectRow));
        if (item.getFilePath() != null)
            intent.putExtra(ImageActivity.KEY_INTENT_IS_DELETABLE, true);
        else{
            if (isEditable)
                intent.putExtra(ImageActivity.KEY_INTENT_IS_DELETABLE, true);
        }
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, RESULT_CODE_SHOW_IMAGE, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
    }

    /**
     * FileTask produces a local File for the item from the row's layer and reports progress while
     * it runs. On success the file is offered to a viewer through a chooser; on error its message
     * goes to the info dialog.
     */
    @Override
    public void onOpen(final AttachItem item) {

        Log.e("AA", "OPEN");
        new FileTask(getDisposeHelper(), item, detectRow.getLayer()) {
            @Override
            protected void onPreExecute() {
                // Stored in the field, not only shown, so onPostSetListeners can restore the
                // dialog.
                progressMessage = new Message(null, R.string.msg_saving);
                if (!progressDialog.isDispose())
                    progressDialog.show(progressMessage, true);
            }

            @Override
            protected void onProgressUpdate(Percent... progress) {
                // Updates that arrive after cancellation are ignored; only the first Percent value
                // is formatted into the message.
                if (!isCancelled()) {
                    String value = progress[0].toString(AttachmentActivity.this);
                    progressMessage = new Message(null, getString(R.string.msg_copying_percent, value));
                    if (!progressDialog.isDispose())
                        progressDialog.setMessage(progressMessage);
                }
            }

            @Override
            protected void onFinished(Result<File> result) {
                // The dialog is dismissed only while it is not disposed, and the message is
                // cleared in the same case.
                if (!progressDialog.isDispose()) {
                    progressDialog.dismiss();
                    progressMessage = null; //do not restore after configuration changed
                }
                if (result.isError()) {
                    infoMessage = result.getMessage();
                    if (!infoDialog.isDispose())
                        infoDialog.show(infoMessage);
                } else {
                    Intent photoIntent = new Intent(Intent.ACTION_VIEW);
                    String contentType = item.getContentType();
                    // After normalising, the literal "Unknown" is also mapped to "multipart/", so
                    // the viewer intent gets that generic type instead.
                    contentType = Reduction.getCorrectString(contentType, "multipart/");
                    if ("Unknown".equals(contentType))
                        contentType = "multipart/";
                    // The URI comes from uriFromFile, and the read and write grant flags let the
                    // chosen app open the file through the provider.
                    photoIntent.setDataAndType(uriFromFile(result.getData(), AttachmentActivity.this), contentType);
                    photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(Intent.createChooser(photoIntent, getString(R.string.msg_choose_application)));
                }
            }
        }.execute();
    }

    /**
     * Uses the same provider authority as makePicture, the package name plus ".provider", so the
     * file must lie in a location that provider serves.
     */
    public static Uri uriFromFile(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * Same FileTask and progress handling as onOpen, but the outgoing intent is built by
     * AndroidUtils.open. A failure to build that intent is reported in the info dialog like a file
     * error.
     */
    @Override
    public void onShare(final AttachItem item) {
        new FileTask(getDisposeHelper(), item, detectRow.getLayer()) {
            @Override
            protected void onPreExecute() {
                progressMessage = new Message(null, R.string.msg_saving);
                if (!progressDialog.isDispose())
                    progressDialog.show(progressMessage, true);
            }

            @Override
            protected void onProgressUpdate(Percent... progress) {
                if (!isCancelled()) {
                    String value = progress[0].toString(AttachmentActivity.this);
                    progressMessage = new Message(null, getString(R.string.msg_copying_percent, value));
                    if (!progressDialog.isDispose())
                        progressDialog.setMessage(progressMessage);
                }
            }

            @Override
            protected void onFinished(Result<File> result) {
                if (!progressDialog.isDispose()) {
                    progressDialog.dismiss();
                    progressMessage = null; //do not restore after configuration changed
                }
                if (result.isError()) {
                    infoMessage = result.getMessage();
                    if (!infoDialog.isDispose())
                        infoDialog.show(infoMessage);
                } else {
                    String contentType = item.getContentType();
                    contentType = Reduction.getCorrectString(contentType, "multipart/");
                    if ("Unknown".equals(contentType))
                        contentType = "multipart/";
                    Result<Intent> intentResult = AndroidUtils.open(
                            result.getData(),
                            contentType,
                            AttachmentActivity.this);
                    if (intentResult.isError()) {
                        infoMessage = intentResult.getMessage();
                        if (!infoDialog.isDispose())
                            infoDialog.show(infoMessage);
                    } else
                        startActivity(Intent.createChooser(
                                intentResult.getData(),
                                getString(R.string.msg_choose_application)));
                }
            }
        }.execute();
    }


    /**
     * Android delivers activity results before onResume, so the presenter is bound here as well.
     * The layer wait makes sure the adapter exists, since it is created in the layer callback.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.bindView(this);
        // глупая проверка на готовность аадптера к обработке
        layerLoader.waitLoad(getMapLayer(), new LayerLoader.Callback() {
            @Override
            public void onLoad(MapLayer mapLayer) {
                // The result is handled only when the adapter is not empty; otherwise it is
                // dropped.
                if (!contentAdapter.isEmpty()) {
                    handleActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * Routes each returned request to the presenter, which calls back into the add and remove view
     * methods below. A canceled result code matches no branch and is ignored.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_IMAGE && resultCode == Activity.RESULT_OK) {
            // The camera may return RESULT_OK without writing the file, so the photo is processed
            // only when the file exists. It is media-scanned before it reaches the presenter.
            if (photoFile != null && photoFile.exists()) {
                logEvent("identify_feature_add_attach_photo");
                this.scanCameraFile(photoFile);
                presenter.onPhotoResultReceived(photoFile);
            }
        } else if (requestCode == REQUEST_MEDIA_GALLERY && resultCode == Activity.RESULT_OK) {
            // A gallery result without data carries no selection and is ignored.
            if (data == null) {
                return;
            }
            logEvent("identify_feature_add_attach_photo");
            presenter.onGaleryResultReceived(data);
        } else if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // The returned content URI is resolved to a filesystem path through FileData. Any
            // exception on this path ends the handling without adding a video.
            try {
                Uri contentUri = data.getData();
                String realPathFromURI = FileData.getRealPathFromURI(ADE.getContext(), contentUri);
                File file = new File(realPathFromURI);
                presenter.onVideoResultReceived(file);
            } catch (Exception ex) {

            }
        } else {
            // The picker's URI path is used directly as a file path. A missing URI or any
            // exception ends the handling without adding a file.
            if (requestCode == REQUEST_CODE_ADD_FILE && resultCode == Activity.RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    if (uri == null) return;
                    File fileFromFileIntent = new File(uri.getPath());
                    presenter.onAddFile(fileFromFileIntent);
                } catch (Exception ex) {

                }
            } else if (requestCode == RESULT_CODE_SHOW_IMAGE && resultCode == RESULT_CODE_SHOW_IMAGE) {
                AttachItem item = (AttachItem) data.getSerializableExtra(ImageActivity.KEY_INTENT_ATTACHMENT);
                presenter.onRemoveAttach(item);
            }
        }
    }

    /**
     * The current permission state is checked again instead of reading grantResults. Camera is
     * checked first, so if both permissions were denied only the camera message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_MAKE_PICTURE_PERMISSION || requestCode == REQUEST_CODE_MAKE_VIDEO_PERMISSION) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.msg_no_camera_permission), Toast.LENGTH_LONG).show();
                return;
            } else if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.msg_no_storage_permission), Toast.LENGTH_LONG).show();
                return;
            }

            // A successful grant continues with the picture or video flow for this request code.
            if (requestCode == REQUEST_CODE_MAKE_VIDEO_PERMISSION) {
                this.makeVideo();
            } else {
                this.makePicture();
            }
        } else if (requestCode == REQUEST_CODE_FROM_GALLERY_PERMISSION) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.msg_no_storage_permission), Toast.LENGTH_LONG).show();
                return;
            }
            this.getFromGallery();
        }
    }

    /**
     * The presenter decides the removal; the list itself changes in removeItem.
     */
    @Override
    public void onDelete(AttachItem item) {
        presenter.onRemoveAttach(item);
    }

    /**
     * Removes the item from whichever group holds it and refreshes the list. An exception skips
     * the refresh.
     */
    @Override
    public void removeItem(IAttachmentItem item) {
        try {
            GroupUtils.remove(contentAdapter.getCollection(), item, false);
            updateUI();
        } catch (Exception ex) {

        }
    }

    /**
     * Group 0 receives photos. A new item goes in just before the current last entry, so that
     * entry stays at the end. Example: with 3 entries the photo is inserted at index 2; an empty
     * group gets it at index 0.
     */
    @Override
    public void addPhotoFile(IAttachmentItem mediaFile) {
        AttachGroup attachGroup = contentAdapter.getGroup(0);
        if (attachGroup.size() == 0) {
            attachGroup.add(0, mediaFile);
        } else {
            attachGroup.add(attachGroup.size() - 1, mediaFile);
        }
        updateUI();
        UiUtils.switchVisibility(Visibility.GONE, contentListView, contentProgressBar);
    }

    /**
     * Group 1 receives videos, appended at the end.
     */
    @Override
    public void addVideoFile(IAttachmentItem mediaFile) {
        AttachGroup attachGroup = contentAdapter.getGroup(1);
        attachGroup.add(mediaFile);
        updateUI();
        UiUtils.switchVisibility(Visibility.GONE, contentListView, contentProgressBar);
    }

    /**
     * Group 2 receives picked files, appended at the end.
     */
    @Override
    public void addFile(IAttachmentItem attchItem) {
        AttachGroup attachGroup = contentAdapter.getGroup(2);
        attachGroup.add(attchItem);
        updateUI();
        UiUtils.switchVisibility(Visibility.GONE, contentListView, contentProgressBar);
    }

    /**
     * Uses the same permission gate as the photo menu item. If permission is missing, makePicture
     * runs later from onRequestPermissionsResult.
     */
    @Override
    public void onCameraImage(AddNewAttach media) {
        if (checkPermission(REQUEST_CODE_MAKE_PICTURE_PERMISSION))
            makePicture();
    }

    /**
     * Every exit path, including the home button, sets the RESULT_CODE_ADD_ATTACHMENT result and
     * broadcasts the same ACTION_ATTACHMENT intent before finishing, so both the caller and any
     * receivers are told this screen closed.
     */
    @Override
    public void finish() {
        Bundle conData = new Bundle();
        Intent intentres = new Intent(AttachmentActivity.ACTION_ATTACHMENT);
        intentres.putExtras(conData);
        setResult(RESULT_CODE_ADD_ATTACHMENT, intentres);
        sendBroadcast(intentres);
        super.finish();
    }
}
