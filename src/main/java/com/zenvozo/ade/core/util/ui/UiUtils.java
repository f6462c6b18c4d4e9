package com.zenvozo.ade.core.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenvozo.ade.core.ADE;

/**
 * Small helpers for views: visibility, backgrounds, sizes and resource lookups.
 */
public class UiUtils {

    private UiUtils() {
    }

    /**
     * Shows the first view and gives the second one the visibility, e.g. the list over its
     * progress bar once loading ends.
     */
    public static void switchVisibility(Visibility visibility, View show, View hide) {
        // Either view may be null; the other one is still changed.
        if (show != null) {
            show.setVisibility(View.VISIBLE);
        }
        if (hide != null) {
            hide.setVisibility(visibility.value);
        }
    }

    /**
     * The views are visible when the condition holds, else gone.
     */
    public static void setVisibility(boolean visible, View... views) {
        // Null views are skipped, so optional views can be passed as they are.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static void setBackground(Drawable drawable, View view) {
        view.setBackground(drawable);
    }

    public static float dipToPixel(Context context, float dip) {
        // E.g. 16 dip is 32 pixels on a screen of density 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The content view of the activity, the root under its decor.
     */
    public static View getRootView(Activity activity) {
        // android.R.id.content is the frame that holds the layout given to setContentView.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * The height of the system status bar in pixels; 0 when the system does not tell it.
     */
    public static int getStatusBarHeight() {
        // A system dimension looked up by name; id 0 means this system has none by that name.
        int id = ADE.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : ADE.getResources().getDimensionPixelSize(id);
    }

    /**
     * The id of the resource named by the pair (name, type) in the application package; 0 when
     * there is none.
     */
    public static int deserializeResource(Context context, Pair<String, String> resource) {
        // resource.first is the name and resource.second the type, e.g. ("icon", "drawable").
        return context.getResources().getIdentifier(resource.first, resource.second, context.getPackageName());
    }
}
