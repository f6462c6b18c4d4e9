package com.zenvozo.carrymap.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenvozo.carrymap.sdk.SDK;

/**
 * Sizes on the screen and small helpers the SDK's views share.
 */
public final class SDKUtils {
    private static final double MM_PER_INCH = 25.4;
    private static final double PT_PER_INCH = 72;

    private SDKUtils() {
    }

    /**
     * Millimetres as whole pixels of this screen.
     */
    public static int mmToPx(double mm) {
        // At 160 dpi, 25.4 mm is 160 px and 10 mm rounds 62.99 to 63 px.
        return (int) Math.round(mm * SDK.getDensityDpi() / MM_PER_INCH);
    }

    /**
     * Typographic points (1/72 inch) as millimetres.
     */
    public static double ptToMm(double pt) {
        // 72 pt is 25.4 mm, and 12 pt is about 4.23 mm.
        return pt * MM_PER_INCH / PT_PER_INCH;
    }

    /**
     * Millimetres as whole typographic points.
     */
    public static int mmToPt(double mm) {
        // 10 mm is 28.35 pt, rounded to 28.
        return (int) Math.round(mm * PT_PER_INCH / MM_PER_INCH);
    }

    public static float dipToPixel(float dip) {
        // Needs the SDK context to be set.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                SDK.getContext().getResources().getDisplayMetrics());
    }

    /**
     * The turn from one direction to another, in degrees from -180 to 180.
     */
    public static double getDegreeDiff(double from, double to) {
        // Java's % keeps the sign of the dividend, so diff is first between -360 and 360. From 350
        // to 10, -340 becomes 20; from 10 to 350, 340 becomes -20. Exactly 180 or -180 stays as it
        // is.
        double diff = (to - from) % 360;
        if (diff > 180) {
            diff -= 360;
        } else if (diff < -180) {
            diff += 360;
        }
        return diff;
    }

    /**
     * Compares two texts, a null one before any other.
     */
    public static int safeCompare(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            // Two nulls are equal, and a null comes before any text.
            return lhs == null ? (rhs == null ? 0 : -1) : 1;
        }
        return lhs.compareTo(rhs);
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
