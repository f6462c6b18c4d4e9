package com.zenvozo.carrymap.sdk.util;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies the styled attributes of the SDK's views.
 */
public final class SDKAttrs {
    /**
     * Results of {@link #setBackground}.
     */
    public static final int BACKGROUND_NONE = 0;
    /**
     * Distinct values, so callers can switch on the result.
     */
    public static final int BACKGROUND_DRAWABLE = 1;
    public static final int BACKGROUND_COLOR = 2;

    private SDKAttrs() {
    }

    /**
     * Puts a drawable given in the attribute behind the view. A plain colour is not applied: the
     * caller draws its own shape in it.
     *
     * @return {@link #BACKGROUND_NONE} when the attribute is not given, {@link #BACKGROUND_COLOR}
     * for a colour, {@link #BACKGROUND_DRAWABLE} when the drawable was applied
     */
    public static int setBackground(TypedArray ta, int index, View view) {
        // A null array or view, or an attribute that is not set, counts as no background.
        if (ta == null || view == null || !ta.hasValue(index)) {
            return BACKGROUND_NONE;
        }
        TypedValue value = new TypedValue();
        ta.getValue(index, value);
        // Only inline colour values count as a colour; any other value goes to getDrawable.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return BACKGROUND_COLOR;
        }
        view.setBackground(ta.getDrawable(index));
        return BACKGROUND_DRAWABLE;
    }

    /**
     * @return false when no style is given (-1) or it can't be applied
     */
    public static boolean setTextAppearance(int styleResId, TextView textView) {
        // -1 stands for no style given.
        if (styleResId == -1 || textView == null) {
            return false;
        }
        // An exception while applying the style gives false instead of reaching the caller.
        try {
            textView.setTextAppearance(styleResId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Puts the drawable given in the attribute in the view.
     *
     * @return its resource id, 0 when none is given
     */
    public static int setImage(TypedArray ta, int index, ImageView imageView) {
        // 0 when the typed array is null or the attribute is not a resource.
        int resId = ta == null ? 0 : ta.getResourceId(index, 0);
        if (resId != 0 && imageView != null) {
            imageView.setImageResource(resId);
        }
        return resId;
    }
}
