/*
 * A view pager whose swipe paging can be turned off from layout XML or from code, while code can
 * still change pages. With swiping off, it neither intercepts touches nor handles them, so the
 * touches go to its pages' views or back to its parents.
 */
package com.zenvozo.ade.ui.view.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenvozo.ade.R;

/**
 * A view pager whose paging by swipe can be switched off (attribute "swipeable", on by default);
 * pages still change from code.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    private boolean enableSwipe = true;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewPager);
        try {
            // Swiping stays on when the layout leaves the attribute out.
            enableSwipe = array.getBoolean(R.styleable.ViewPager_swipeable, true);
        } finally {
            // The typed array is recycled in finally, so it is freed even when the read throws.
            array.recycle();
        }
    }

    public void setEnableSwipe(boolean enableSwipe) {
        // The new value applies from the next touch event, even in the middle of a drag.
        this.enableSwipe = enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves every touch to the child views, so a horizontal drag never
        // starts paging.
        return enableSwipe && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enableSwipe && super.onTouchEvent(event);
    }
}
