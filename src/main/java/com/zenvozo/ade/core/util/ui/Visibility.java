package com.zenvozo.ade.core.util.ui;

import android.view.View;

/**
 * A view visibility chosen by a condition.
 */
public class Visibility {

    /**
     * The constructor is private, so these three are the only instances and can be compared with
     * ==.
     */
    public static final Visibility VISIBLE = new Visibility(View.VISIBLE);
    public static final Visibility INVISIBLE = new Visibility(View.INVISIBLE);
    public static final Visibility GONE = new Visibility(View.GONE);

    /**
     * One of the View visibility constants, passed to setVisibility as is.
     */
    public final int value;

    private Visibility(int value) {
        this.value = value;
    }

    /** Visible when the condition holds, else gone. */
    public static Visibility visibleOrGone(boolean visible) {
        return visible ? VISIBLE : GONE;
    }

    /** Visible when the condition holds, else invisible. */
    public static Visibility visibleOrInvisible(boolean visible) {
        return visible ? VISIBLE : INVISIBLE;
    }
}
