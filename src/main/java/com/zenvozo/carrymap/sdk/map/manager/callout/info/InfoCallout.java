/*
 * Shows a map callout balloon with an optional caption and description, an info button and a close
 * button, and reports clicks to an InfoCalloutListener. The view is inflated and its children are
 * looked up first. onLoadStyle then reads the style attributes to choose the background, paddings,
 * text styles, which buttons are visible, the maximum text width and the horizontal offset.
 * onCalloutCreated wires the click handlers and fills the texts from the argument Bundle under
 * KEY_BUNDLE_CAPTION and KEY_BUNDLE_DESCRIPTION. setListeners reads the button visibility that
 * onLoadStyle sets, so styling has to happen before onCalloutCreated.
 */
package com.zenvozo.carrymap.sdk.map.manager.callout.info;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvozo.carrymap.sdk.R;
import com.zenvozo.carrymap.sdk.map.manager.callout.Callout;
import com.zenvozo.carrymap.sdk.map.manager.callout.CalloutManager;
import com.zenvozo.carrymap.sdk.util.SDKAttrs;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

/**
 * 信息标注气球，支持显示标题，文字内容。
 */
public class InfoCallout extends Callout {

    /** Log 标签。 */
    private static final String TAG = InfoCallout.class.getName();

    /** Bundle 中标题 key。 */
    public static final String KEY_BUNDLE_CAPTION = TAG + ".key_bundle_caption";

    /** Bundle 中文字内容 key。 */
    public static final String KEY_BUNDLE_DESCRIPTION = TAG + ".key_bundle_description";

    /**
     * 信息气球点击回调。
     */
    public interface InfoCalloutListener {
        /**
         * 点击信息气球时回调。
         * 
         * @param bundle
         *        气球的参数 Bundle
         */
        void onInfoCalloutClick(Bundle bundle);

        /**
         * 点击信息气球信息提示按钮时回调。
         * 
         * @param bundle
         *        气球的参数 Bundle
         */
        void onInfoButtonClick(Bundle bundle);
    }

    /**
     * X 方向偏移量。px
     */
    private int offsetX;

    /** 气球容器布局。 */
    private LinearLayout contentLinearLayout;

    /** 标题 TextView。 */
    private TextView captionTextView;

    /** 文字内容的 TextView。 */
    private TextView descriptionTextView;

    /** 信息按钮。 */
    private ImageButton infoImageButton;

    /** 关闭按钮。 */
    private ImageButton closeImageButton;

    /** 信息气球点击回调接口。 */
    private InfoCalloutListener infoCalloutListener;

    @Override
    protected void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host Activity becomes the listener only if it implements InfoCalloutListener;
        // otherwise the field keeps its value, and setInfoCalloutListener can replace it at any
        // time.
        if (activity instanceof InfoCalloutListener) {
            this.infoCalloutListener = (InfoCalloutListener) activity;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {
        // Inflated with no parent ViewGroup, so the container argument is not used and the view is
        // returned unattached.
        return inflater.inflate(R.layout.callout_info, null);
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Caches the child views that onLoadStyle, setListeners and loadData all use; those
        // methods would fail on null fields if this had not run first.
        findViews();
    }

    @Override
    protected void onLoadStyle(int styleId) {
        super.onLoadStyle(styleId);
        TypedArray ta = null;
        try {
            // Attributes come from the given style resource; each lookup below falls back to an
            // SDK dimension, color or drawable when the style leaves the attribute out.
            ta = getContext().obtainStyledAttributes(styleId, R.styleable.InfoCallout);
            // Width of the whole device display from the system resources, used only to cap
            // maxWidth in calculateMaxWidth.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int maxWidth = ta.getDimensionPixelSize(R.styleable.InfoCallout_android_maxWidth,
                getResources().getDimensionPixelSize(R.dimen.callout_info_max_w));
            int minWidth = ta.getDimensionPixelSize(R.styleable.InfoCallout_android_minWidth,
                getResources().getDimensionPixelSize(R.dimen.callout_info_min_w));
            // 气球背景
            int arrowHeight = ta.getDimensionPixelSize(R.styleable.InfoCallout_arrowHeight,
                getResources().getDimensionPixelSize(R.dimen.callout_info_bg_arrow_h));
            // Stays 0 unless the balloon drawable is built below, so a custom drawable background
            // adds no stroke padding.
            int strokeWidth = 0;
            // SDKAttrs.setBackground applies the style's background to the container and reports
            // its kind; only when it is none or a plain color is the balloon shape built here,
            // using that color as the fill.
            int backgroundKind = SDKAttrs.setBackground(ta,
                R.styleable.InfoCallout_android_background,
                contentLinearLayout);
            if (backgroundKind == SDKAttrs.BACKGROUND_NONE
                || backgroundKind == SDKAttrs.BACKGROUND_COLOR) {
                int arrowWidth = ta.getDimensionPixelSize(R.styleable.InfoCallout_arrowWidth,
                    getResources().getDimensionPixelSize(R.dimen.callout_info_bg_arrow_w));
                int backgroundColor = ta.getColor(R.styleable.InfoCallout_android_background,
                    getResources().getColor(R.color.callout_info_background));
                int strokeColor = ta.getColor(R.styleable.InfoCallout_strokeColor,
                    getResources().getColor(R.color.callout_info_stroke));
                strokeWidth = ta.getDimensionPixelSize(R.styleable.InfoCallout_strokeWidth,
                    getResources().getDimensionPixelSize(R.dimen.callout_info_bg_stroke_w));
                int cornerDiameter = getResources().getDimensionPixelSize(R.dimen.callout_info_bg_corner_d);
                SDKUtils.setBackground(contentLinearLayout, new BalloonDrawable(arrowWidth,
                    arrowHeight,
                    backgroundColor,
                    strokeColor,
                    strokeWidth,
                    cornerDiameter));
            }

            // Offsets are added to whatever padding the view has at call time. The bottom grows by
            // the arrow height plus the stroke so text stays above the arrow: with padding 8,
            // stroke 2 and arrow 10 the bottom becomes 20.
            contentLinearLayout.setPadding(contentLinearLayout.getPaddingLeft() + strokeWidth,
                contentLinearLayout.getPaddingTop() + strokeWidth,
                contentLinearLayout.getPaddingRight() - strokeWidth,
                contentLinearLayout.getPaddingBottom() + arrowHeight + strokeWidth);
            // 标题
            int styleResid = ta.getResourceId(R.styleable.InfoCallout_captionTextAppearance, -1);
            // The resource id is -1 when the style sets no caption appearance; a false result
            // applies the SDK caption size, normal weight and color instead.
            boolean isSuccess = SDKAttrs.setTextAppearance(styleResid, captionTextView);
            if (!isSuccess) {
                captionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.font_size_p4));
                captionTextView.setTypeface(captionTextView.getTypeface(), Typeface.NORMAL);
                captionTextView.setTextColor(getResources().getColor(R.color.callout_info_txt_caption));
            }
            // The same minimum width goes to both text views, so the balloon is not narrower than
            // minWidth while either text is visible.
            captionTextView.setMinWidth(minWidth);

            // 文字内容
            styleResid = ta.getResourceId(R.styleable.InfoCallout_descriptionTextAppearance, -1);
            isSuccess = SDKAttrs.setTextAppearance(styleResid, descriptionTextView);
            if (!isSuccess) {
                descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.font_size_normal));
                descriptionTextView.setTypeface(descriptionTextView.getTypeface(), Typeface.NORMAL);
                descriptionTextView.setTextColor(getResources().getColor(R.color.callout_info_txt_description));
            }
            descriptionTextView.setMinWidth(minWidth);

            // 信息按钮
            boolean isShowInfoButton = ta.getBoolean(R.styleable.InfoCallout_isShowInfoButton, true);
            // A resId of 0 means the style named no image, so the SDK info selector drawable is
            // used.
            if (isShowInfoButton) {
                int resId = SDKAttrs.setImage(ta, R.styleable.InfoCallout_infoButton, infoImageButton);
                if (resId == 0) {
                    infoImageButton.setImageDrawable(SDKUtils.getDrawable(getContext(), R.drawable.selector_btn_info));
                }
            } else {
                // Hiding the info button also changes setListeners: clicks then go to the whole
                // content area instead.
                infoImageButton.setVisibility(View.GONE);
            }

            if (ta.getBoolean(R.styleable.InfoCallout_isShowCloseButton, true)) {
                int resId = SDKAttrs.setImage(ta, R.styleable.InfoCallout_closeButton, closeImageButton);
                if (resId == 0) {
                    closeImageButton.setImageDrawable(SDKUtils.getDrawable(getContext(), R.drawable.selector_btn_close));
                }
                // 布局重新设置
                int closeW = closeImageButton.getDrawable().getIntrinsicWidth();
                int closeH = closeImageButton.getDrawable().getIntrinsicHeight();
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) contentLinearLayout.getLayoutParams();
                // 上面空出关闭按钮模块高度的一半
                rllp.setMargins(rllp.leftMargin,
                    rllp.topMargin + closeH / 2,
                    rllp.rightMargin,
                    rllp.bottomMargin);
                contentLinearLayout.setLayoutParams(rllp);
                rllp = (RelativeLayout.LayoutParams) closeImageButton.getLayoutParams();
                // 关闭按钮左边距减去其宽度的一半，其余 margin 保持不变
                rllp.setMargins(rllp.leftMargin - closeW / 2,
                    rllp.topMargin,
                    rllp.rightMargin,
                    rllp.bottomMargin);
                closeImageButton.setLayoutParams(rllp);
                // Called after the padding change above, so calculateMaxWidth subtracts the
                // stroke-adjusted padding.
                maxWidth = calculateMaxWidth(maxWidth, screenWidth, closeW);
                // 偏移量是关闭按钮模块宽度的四分之一
                offsetX = closeW / 4;
                closeImageButton.setVisibility(View.VISIBLE);
            } else {
                // No close button, so nothing is subtracted for it, and offsetX keeps its previous
                // value, which is 0 if it was never set.
                maxWidth = calculateMaxWidth(maxWidth, screenWidth, 0);
                closeImageButton.setVisibility(View.GONE);
            }
            // The limit is applied to each text view, so it caps text width, not the container's
            // padding or buttons.
            captionTextView.setMaxWidth(maxWidth);
            descriptionTextView.setMaxWidth(maxWidth);
        } finally {
            // ta stays null if obtainStyledAttributes throws, so recycle is only called on an
            // array that was actually obtained.
            if (null != ta) {
                ta.recycle();
            }
        }
    }

    @Override
    protected void onCalloutCreated(CalloutManager calloutManager, Bundle bundle) {
        super.onCalloutCreated(calloutManager, bundle);
        // Listeners are set before the data is loaded; setListeners depends on the button
        // visibility decided in onLoadStyle.
        setListeners();
        loadData();
    }

    /**
     * 查找资源 id。
     */
    private void findViews() {
        // The casts assume the callout_info layout declares these ids with these view types; a
        // different type throws ClassCastException.
        this.contentLinearLayout = (LinearLayout) findViewById(R.id.callout_info_lin_content);
        this.captionTextView = (TextView) findViewById(R.id.callout_info_txt_caption);
        this.descriptionTextView = (TextView) findViewById(R.id.callout_info_txt_description);
        this.infoImageButton = (ImageButton) findViewById(R.id.callout_info_btn_info);
        this.closeImageButton = (ImageButton) findViewById(R.id.callout_info_btn_close);
    }

    /**
     * 设置监听器。
     */
    private void setListeners() {
        // 无信息提示按钮时仍可以点击气球
        if (infoImageButton.getVisibility() != View.VISIBLE) {
            // setOnClickListener below marks the view clickable again, so the net result is a
            // clickable container that cannot take focus.
            contentLinearLayout.setClickable(false);
            contentLinearLayout.setFocusable(false);
            contentLinearLayout.setFocusableInTouchMode(false);
            contentLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (infoCalloutListener != null) {
                        // getArguments() is passed on as is and may be null, unlike in loadData,
                        // which substitutes an empty Bundle.
                        infoCalloutListener.onInfoCalloutClick(getArguments());
                    }
                }
            });
        } else {
            // 点击信息按钮，回调
            infoImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (infoCalloutListener != null) {
                        infoCalloutListener.onInfoButtonClick(getArguments());
                    }
                }
            });
        }
        // 点击关闭按钮，关闭气球
        if (closeImageButton.getVisibility() == View.VISIBLE) {
            // The close handler is set only when the button is visible; a click hides the callout
            // through getCalloutManager().
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCalloutManager().hideCallout();
                }
            });
        }
    }

    /**
     * 加载数据。
     */
    private void loadData() {
        Bundle bundle = getArguments();
        // A missing argument Bundle is treated as empty, which hides both text views.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // 标题
        captionTextView.setText(bundle.getString(KEY_BUNDLE_CAPTION, ""));
        // Visibility follows key presence, not content: a caption stored as null or as an empty
        // string still shows the view, with no text.
        if (bundle.containsKey(KEY_BUNDLE_CAPTION)) {
            captionTextView.setVisibility(View.VISIBLE);
        } else {
            captionTextView.setVisibility(View.GONE);
        }

        // 文字内容
        descriptionTextView.setText(bundle.getString(KEY_BUNDLE_DESCRIPTION, ""));
        if (bundle.containsKey(KEY_BUNDLE_DESCRIPTION)) {
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 计算气球可用最大宽度。
     * 
     * @param maxWidth
     *        设置的最大宽度，px
     * @param screenWidth
     *        屏幕宽度，px
     * @param closeW
     *        关闭按钮宽度，px
     * @return 实际可用最大宽度
     */
    private int calculateMaxWidth(int maxWidth, int screenWidth, int closeW) {
        int resultMaxWidth = maxWidth;
        // The configured width is kept unless it reaches the screen width. Then the limit is the
        // screen width minus half the close button, the content's horizontal padding, the
        // caption's side margins and the info icon width, e.g. 1080 - 20 - 16 - 16 - 8 - 8 - 48 =
        // 964 for a 40 px close button, 16 px paddings, 8 px margins and a 48 px icon.
        if (maxWidth >= screenWidth) {
            RelativeLayout.LayoutParams captionRLLP =
                (RelativeLayout.LayoutParams) captionTextView.getLayoutParams();
            resultMaxWidth =
                screenWidth - closeW / 2 - contentLinearLayout.getPaddingLeft() -
                    contentLinearLayout.getPaddingRight() - captionRLLP.leftMargin -
                    captionRLLP.rightMargin - infoImageButton.getDrawable().getIntrinsicWidth();
        }
        return resultMaxWidth;
    }

    @Override
    public int getOffsetX() {
        // 0 until onLoadStyle shows the close button; after that it is a quarter of the button's
        // width, e.g. 10 for a 40 px button.
        return offsetX;
    }

    /**
     * 设置信息气球点击监听器。
     * 
     * @param infoCalloutListener
     *        信息气球点击监听器
     */
    public void setInfoCalloutListener(InfoCalloutListener infoCalloutListener) {
        // Replaces any listener taken from the Activity in onAttach; null stops click callbacks,
        // since each handler checks for null.
        this.infoCalloutListener = infoCalloutListener;
    }

}
