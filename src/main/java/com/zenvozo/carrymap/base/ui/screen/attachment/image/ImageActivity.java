/*
 * Full-screen viewer for one photo attachment, fed by intent extras: the item, the detect row
 * inside a Keeper, a caption and a deletable flag. onActivityCreate reads these into fields, and
 * onFindViews builds the layout in code: a toolbar above a frame in which a spinner is centred
 * over the image. onLoad relies on both, since it reads the fields and the views. It runs a
 * FileTask that fetches the attachment as a file and decodes a scaled-down bitmap in onBackground.
 * onFinished then hides the spinner and shows either the bitmap or the result's message.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.zenvozo.ade.core.Result;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.core.manager.attachment.task.FileTask;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.sdk.detected.DetectRow;

import java.io.File;

/**
 * Shows a photo attachment over the whole screen. When the attachment may be deleted, the delete
 * command closes the screen with {@link #RESULT_CODE_DELETE} and the attachment under
 * {@link #KEY_INTENT_ATTACHMENT}, so that the opener removes it.
 */
public class ImageActivity extends Activity {

    /**
     * The class name prefixes every intent key, keeping these extras apart from those of other
     * screens.
     */
    private static final String TAG = ImageActivity.class.getName();

    public static final String KEY_INTENT_CAPTION = TAG + ".key_intent_caption";
    public static final String KEY_INTENT_ATTACHMENT_ITEM = TAG + ".key_intent_attachment_item";
    /**
     * The detect row travels wrapped in a serializable Keeper instead of as an extra of its own;
     * onActivityCreate takes it out with poll.
     */
    public static final String KEY_INTENT_KEEPER_DETECT_ROW = TAG + ".key_intent_keeper_detect_row";
    public static final String KEY_INTENT_IS_DELETABLE = TAG + ".key_intent_is_deletable";
    public static final String KEY_INTENT_ATTACHMENT = TAG + ".key_intent_attachment";

    /**
     * Result code asking the opener to remove the shown attachment; the attachment screen opens
     * this one with the same value as request code.
     */
    public static final int RESULT_CODE_DELETE = 0x01;

    /**
     * Item id of the added delete command, matched in onOptionsItemSelected; it differs from
     * android.R.id.home, which that method checks first.
     */
    private static final int MENU_DELETE = 1;

    private ImageView imageView;
    private ProgressBar progressBar;
    private AttachItem attachItem;
    private DetectRow detectRow;
    private boolean isDeletable;

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
        Intent intent = getIntent();
        attachItem = (AttachItem) intent.getSerializableExtra(KEY_INTENT_ATTACHMENT_ITEM);
        Keeper<DetectRow> keeper = (Keeper<DetectRow>) intent.getSerializableExtra(KEY_INTENT_KEEPER_DETECT_ROW);
        detectRow = keeper == null ? null : keeper.poll();
        // The flag defaults to false, so the delete command appears only when the opener asks for
        // it.
        isDeletable = intent.getBooleanExtra(KEY_INTENT_IS_DELETABLE, false);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        content.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A height of 0 with weight 1 gives the frame all the height left under the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // With the toolbar as action bar, the home arrow, title and delete command all land on it.
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getIntent().getStringExtra(KEY_INTENT_CAPTION));
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        // Without the item or its row there is nothing to fetch: the spinner is hidden, the image
        // stays empty and no message is shown.
        if (attachItem == null || detectRow == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The longer screen side bounds the decode, so one bitmap suits either orientation; on a
        // 1080x2340 screen maxSide is 2340.
        final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        new FileTask(getDisposeHelper(), attachItem, detectRow.getLayer()) {

            // The bitmap is written in onBackground and read in onFinished.
            private Bitmap bitmap;

            @Override
            protected Result<File> onBackground(Void... params) throws InterruptedException {
                Result<File> result = super.onBackground(params);
                // Decoding also happens off the main thread, and only for a valid result that
                // carries a file.
                if (result.isValid() && result.getData() != null) {
                    bitmap = decode(result.getData(), maxSide);
                }
                return result;
            }

            @Override
            protected void onFinished(Result<File> result) {
                super.onFinished(result);
                progressBar.setVisibility(View.GONE);
                // A valid result whose decode gave null and that has no message leaves the screen
                // blank, with only the spinner gone.
                if (result.isValid() && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (result.getMessage() != null) {
                    showInfo(result.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Decodes the photo halved as often as it stays larger than the screen's longer side.
     */
    private static Bitmap decode(File file, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This bounds pass reads only the sizes; a file that cannot be decoded leaves them at -1,
        // so the loop keeps 1 and the decode below returns null.
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int sampleSize = 1;
        // Sample sizes are powers of two. For an 8000x6000 photo and maxSide 2340: 8000/2 = 4000
        // >= 2340 gives 2, then 8000/4 = 2000 < 2340 stops, so the photo is decoded at 4000x3000.
        // For a 4000x3000 photo it stays 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isDeletable) {
            MenuItem item = menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.action_delete);
            item.setIcon(SimpleIconName.img_action_delete.system_bar());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closing by the home arrow sets no result, so the opener receives RESULT_CANCELED and
            // removes nothing.
            finish();
            return true;
        }
        if (item.getItemId() == MENU_DELETE) {
            Intent data = new Intent();
            // The item itself goes back so that the opener knows which attachment to remove.
            data.putExtra(KEY_INTENT_ATTACHMENT, attachItem);
            setResult(RESULT_CODE_DELETE, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
