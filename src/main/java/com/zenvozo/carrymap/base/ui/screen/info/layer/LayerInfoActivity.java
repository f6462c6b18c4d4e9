/*
 * Shows the properties screen for one map layer, described by a Source passed in the launching
 * Intent along with an optional caption. After the views are found, a retained task binder is tied
 * to the progress bar and the preview image. Once the preview image is first about to draw, and so
 * has its size, a background task builds an Item from the Source. If the item carries Info, the
 * task publishes it to fill the text rows, and rows with empty values are hidden. The task then
 * loads a logo or preview image sized to that view. If no Source arrives, the screen closes at
 * once.
 */
package com.zenvozo.carrymap.base.ui.screen.info.layer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.bind.Binder;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.task.bindable.TaskBindable;
import com.zenvozo.ade.core.task.bindable.TaskViews;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Info;
import com.zenvozo.carrymap.controls.core.explorer2.item.InfoItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LogoItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.web_utils.util.WebUtils;

/**
 * 图层属性页面<p>
 */
@Layout(layoutName = "act_layer_info", toolbarName = "tool_bar")
public class LayerInfoActivity extends Activity {

    /**
     * Using the class name as a prefix keeps the extra and binder keys below apart from those of
     * other screens.
     */
    private static final String TAG = LayerInfoActivity.class.getName();

    /**
     * Optional extra: the title is applied only when present, and it is also the fallback layer
     * name in setInfo.
     */
    public static final String KEY_INTENT_CAPTION = TAG + ".key_intent_caption";
    /**
     * Extra holding a Serializable Source; when it is missing, onLoad finishes the activity.
     */
    public static final String KEY_INTENT_SOURCE = TAG + ".key_intent_source";

    /**
     * Key passed to obtainBinder so the preview task binder is looked up under a fixed name.
     */
    private static final String KEY_RETAIN_INSTANCE_BINDER = TAG + ".key_retain_instance_binder";

    // Views
    private ProgressBar previewProgressBar;
    private ImageView previewImageView;
    private TextView nameTextView;
    private TextView publisherTextView;
    private TextView companyTextView;
    private TextView emailTextView;
    private TextView urlTextView;
    private TextView additionalInfoTextView;
    private TextView copyrightTextView;
    private RelativeLayout publisherLayout;
    private RelativeLayout companyLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout urlLayout;
    private RelativeLayout additionalInfoLayout;
    private RelativeLayout copyrightLayout;
    private TextView publisherCaptionTextView;
    private TextView companyCaptionTextView;
    private TextView emailCaptionTextView;
    private TextView urlCaptionTextView;
    private TextView additionalInfoCaptionTextView;
    private TextView copyrightCaptionTextView;
    // Members
    private ItemFactory itemFactory;
    /**
     * Stays null when the intent has no caption.
     */
    private String title;
    /**
     * Null when the intent lacks the extra or the intent itself is null, which makes onLoad close
     * the screen.
     */
    private Source source;
    /**
     * Joins the running LoadInfoTask with the TaskViews built in onPostFindViews.
     */
    private Binder<TaskViews> previewTaskBinder;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);

        itemFactory = Factories.global();

        // The binder is obtained here, before views exist, and only bound to views in
        // onPostFindViews.
        previewTaskBinder = obtainBinder(KEY_RETAIN_INSTANCE_BINDER, new TaskBindable());

        // Must run before onLoad, which relies on source to decide whether to continue.
        readArguments();
    }

    private void readArguments() {
        Intent intent = getIntent();
        // With no intent, both title and source remain null, so onLoad finishes the activity.
        if (intent != null) {
            title = intent.getStringExtra(KEY_INTENT_CAPTION);
            // getSerializableExtra returns null for an absent key, which leads to the same finish
            // path.
            source = (Source) intent.getSerializableExtra(KEY_INTENT_SOURCE);
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        // 获取所有的View
        previewProgressBar = (ProgressBar) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_prb_review);
        previewImageView = (ImageView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_img_preview);
        nameTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_name);
        publisherTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_publisher);
        companyTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_company);
        emailTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_email);
        urlTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_url);
        additionalInfoTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_additional);
        copyrightTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_copyright);
        publisherLayout = (RelativeLayout) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_rel_publisher);
        companyLayout = (RelativeLayout) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_rel_company);
        emailLayout = (RelativeLayout) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_rel_email);
        urlLayout = (RelativeLayout) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_rel_url);
        additionalInfoLayout = (RelativeLayout) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_rel_additional);
        copyrightLayout = (RelativeLayout) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_rel_copyright);
        publisherCaptionTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_publisher_caption);
        companyCaptionTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_company_caption);
        emailCaptionTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_email_caption);
        urlCaptionTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_url_caption);
        additionalInfoCaptionTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_additional_caption);
        copyrightCaptionTextView = (TextView) findViewById(com.zenvozo.carrymap.base.R.id.act_layer_info_txt_copyright_caption);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);

        // Enables the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected
        // by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Gives the binder the root view, with the progress bar passed to setShow and the preview
        // image to setHide.
        previewTaskBinder.bind(
                new TaskViews(UiUtils.getRootView(this))
                        .setShow(previewProgressBar)
                        .setHide(previewImageView));
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);

        // Returning here keeps the pre-draw listener from being registered, so no load task starts
        // for a closing screen.
        if (source == null) {
            finish();
            return;
        }

        if (title != null) {
            setTitle(title);
        }

        // Waiting for the first pre-draw means layout has run, so previewImageView's width and
        // height are set before the task reads them to size the preview.
        previewImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the load run only once, not on every later
                // frame.
                previewImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                onLoadInfo();
                // Returning false cancels this one draw pass; later frames draw as usual.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; only the home item is claimed here.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                // Other menu items are reported as not handled.
                return false;
        }
    }

    private void onLoadInfo() {
        // The local task class reads the activity's itemFactory, source and previewImageView
        // directly.
        class LoadInfoTask extends Task<Void, Info, Preview> {

            LoadInfoTask(DisposeHelper disposeHelper) {
                super(disposeHelper);
            }

            @Override
            protected Preview onBackground(Void... params) throws InterruptedException {
                Item item = itemFactory.build(source);

                if (item instanceof InfoItem) {
                    // getInfo can yield null when loading fails, and setInfo treats null as
                    // missing info.
                    publishProgress(getInfo((InfoItem) item));
                }

                // A LogoItem shows its logo instead of a preview; any other item falls back to
                // loadPreview at the same size.
                if (item instanceof LogoItem) {
                    return ((LogoItem) item).loadLogo(previewImageView.getWidth(), previewImageView.getHeight());
                } else {
                    return item.loadPreview(previewImageView.getWidth(), previewImageView.getHeight());
                }
            }

            @Override
            protected void onProgressUpdate(Info... values) {
                super.onProgressUpdate(values);
                // Only the first value is used, matching the single Info passed to each
                // publishProgress call above.
                setInfo(values[0]);
            }

            @Override
            protected void onFinished(Preview result) {
                super.onFinished(result);
                // Both a null result and a thumbnail get the placeholder image; only a non-null,
                // non-thumbnail preview has its bitmap shown.
                if (result != null && !result.isThumbnail()) {
                    previewImageView.setImageBitmap(result.getBitmap());
                } else {
                    previewImageView.setImageResource(com.zenvozo.carrymap.base.R.drawable.img_layer_properties_no_images_available);
                }
            }
        }

        ((TaskBindable) previewTaskBinder.getBindable())
                .bindTask(new LoadInfoTask(getDisposeHelper()))
                .execute();
    }

    /**
     * 获取图层信息
     *
     * @param item 信息项目
     * @return 信息
     */
    private Info getInfo(InfoItem item) {
        // Every exception from loadInfo is turned into a null return, so a failed load looks the
        // same as a missing one.
        try {
            return item.loadInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /***
     * 设置属性文本和标题
     *
     * @param captionTextView 标题
     * @param textView 信息
     * @param relativeLayout 所在容器
     * @param str 需要显示的信息
     */
    private void setText(TextView captionTextView, TextView textView, RelativeLayout relativeLayout, String str){
        // An empty value hides both the caption and its row. This method never makes a hidden row
        // visible again, and str must not be null.
        if (!str.isEmpty()) {
            textView.setText(str);
        } else {
            captionTextView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置图层属性信息
     *
     * @param info 图层信息
     */
    private void setInfo(Info info) {
        // The caption is shown first and is replaced only by a non-empty name from the info.
        nameTextView.setText(title);
        if (info != null) {
            String name = getCorrectString(info.getName());
            if (!name.isEmpty()) {
                nameTextView.setText(name);
            }

            String publisher = getCorrectString(info.getPublisher());
            setText(publisherCaptionTextView, publisherTextView, publisherLayout, publisher);
            String company = getCorrectString(info.getCompany());
            setText(companyCaptionTextView, companyTextView, companyLayout, company);
            String email = getCorrectString(info.getEmail());
            setText(emailCaptionTextView, emailTextView, emailLayout, email);
            String url = getCorrectString(info.getUrl());
            setText(urlCaptionTextView, urlTextView, urlLayout, url);
            String additionalInfo;
            // On API 24 and above the flags overload is used, and older versions use the
            // one-argument form. Newlines become <br/> before parsing because HTML parsing
            // collapses raw line breaks, and toString drops the markup; for example "a\nb" becomes
            // "a<br/>b" and then reads as "a" and "b" on two lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                additionalInfo = Html.fromHtml(getCorrectString(info.getAdditionalInfo()).replaceAll("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                additionalInfo = Html.fromHtml(getCorrectString(info.getAdditionalInfo()).replaceAll("\n", "<br/>")).toString();
            }
            setText(additionalInfoCaptionTextView, additionalInfoTextView, additionalInfoLayout, additionalInfo);
            String copyright = getCorrectString(info.getCopyrightText());
            setText(copyrightCaptionTextView, copyrightTextView, copyrightLayout, copyright);
        } else if (source instanceof AGSource && !WebUtils.isOnline(this)) {
            new InfoDialog(this).show(new Message(
                    com.zenvozo.carrymap.base.R.string.header_attention,
                    com.zenvozo.carrymap.base.R.string.msg_load_info_failed));
        }
    }

}
